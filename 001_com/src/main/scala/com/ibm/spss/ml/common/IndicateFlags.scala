/*
 * Declares a string-array param listing flag columns, with a getter; implementers supply the
 * setter.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param._

private[spss] trait IndicateFlags extends Params {
  
  final val flags = new StringArrayParam(this, "flags", "flag columns")
  
  def setFlags(value: Array[String]): Params
  
  final def getFlags: Array[String] = $(flags)

}
