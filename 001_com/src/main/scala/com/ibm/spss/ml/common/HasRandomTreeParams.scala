/*
 * A switch and a count for top-contributor output, sent to the scoring stream as
 * isTopContributions and numberOfTopContributors; neither has a default, and the count is not
 * range-checked.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.IntParam
import org.apache.spark.ml.param.Params

trait HasRandomTreeParams extends Params {
  val outTopContributions = new BooleanParam(this, "outTopContributions", "")
  def setOutTopContributions(value: Boolean): this.type = set(outTopContributions, value)
  
  val numTopContributors = new IntParam(this, "numTopContributors", "")
  def setNumTopContributors(value: Int): this.type = set(numTopContributors, value)
}
