package com.ibm.spss.ml.classificationandregression.tree

import org.apache.spark.ml.param.Params
import org.apache.spark.Logging
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.param.IntParam

/**
 * CART is a binary recursive partitioning tree classification or regression technique in which
 *  a sample of cases is recursively split into more and more homogeneous subgroups.
 *
 */
private[tree] trait CARTParams extends Params with Logging {

  /**
   * Specified the target field
   * default: none
   */
  final val target: Param[String] = new Param[String](this, "target", "Target field")

  final def getTarget: String = $(target)

  /**
   * Maximum Tree Depth specifies the maximum number of levels below the root node.
   * default: 5
   */
  final val maxTreeDepth = new IntParam(this, "maxTreeDepth", "Stop rule: Max tree depths")
  // With this default, getMaxTreeDepth returns 5 levels below the root when the param was never
  // set.
  setDefault(maxTreeDepth, 5)

  final def getMaxTreeDepth: Int = $(maxTreeDepth)
}
