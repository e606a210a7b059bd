/*
 * Two node-id output switches without defaults, mapped by Scorer's paramNameMap to isNodeID and
 * isOutputIntNodeId for the scoring stream.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Params

trait HasTreeParams extends Params {
  val outNodeID = new BooleanParam(this, "outNodeID", "")
  def setOutNodeID(value: Boolean): this.type = set(outNodeID, value)

  val outIntNodeId = new BooleanParam(this, "outIntNodeId", "")
  def setOutIntNodeId(value: Boolean): this.type = set(outIntNodeId, value)
}
