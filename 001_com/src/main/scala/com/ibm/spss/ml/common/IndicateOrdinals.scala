/*
 * Declares a string-array param listing ordinal columns, with a getter; each implementer supplies
 * its own setter.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param._

private[spss] trait IndicateOrdinals extends Params {
  
  final val ordinals = new StringArrayParam(this, "ordinals", "ordinal columns")
  
  def setOrdinals(value: Array[String]): Params
  
  final def getOrdinals: Array[String] = $(ordinals)

}
