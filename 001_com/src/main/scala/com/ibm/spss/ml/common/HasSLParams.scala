/*
 * Collects the SL scoring settings as Spark ML params with no defaults or validation; Scorer's
 * paramNameMap renames each to a selflearning-prefixed stream parameter, for example SLSort to
 * selflearningSort.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.DoubleParam
import org.apache.spark.ml.param.IntParam
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.param.Params
import org.apache.spark.ml.param.StringArrayParam

trait HasSLParams extends Params {
  val SLRandomization = new DoubleParam(this, "SLRandomization", "")
  def setSLRandomization(value: Double): this.type = set(SLRandomization, value)
  
  /**
   * Integer seed with no default; any Int, negatives included, is accepted.
   */
  val SLRandomSeed = new IntParam(this, "SLRandomSeed", "")
  def setSLRandomSeed(value: Int): this.type = set(SLRandomSeed, value)
  
  val SLSort = new Param[String](this, "SLSort", "")
  def setSLSort(value: String): this.type = set(SLSort, value)
  
  val SLTargetFields = new StringArrayParam(this, "SLTargetFields", "")
  def setSLTargetFields(value: Array[String]): this.type = set(SLTargetFields, value)
  
  val SLReliability = new BooleanParam(this, "SLReliability", "")
  def setSLReliability(value: Boolean): this.type = set(SLReliability, value)
  
}
