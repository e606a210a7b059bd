/*
 * Converts doubles to and from json4s values, writing positive infinity, negative infinity and NaN
 * as the strings INF, -INF and NaN, because JSON numbers cannot hold them.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.common

import org.json4s.JValue
import org.json4s.JsonAST._

private[cart] object Double2JValue {

  def toJValue(value: Double): JValue = {
    value match {
      case Double.PositiveInfinity => 
        JString("INF")
      case Double.NegativeInfinity => 
        JString("-INF")
      case v if v.isNaN => 
        JString("NaN")
      case _ => JDouble(value)
    }
  }

  def fromJValue(jValue: JValue): Double = {
    implicit val formats = org.json4s.DefaultFormats
    jValue match {
      case JString("INF") =>
        Double.PositiveInfinity
      case JString("-INF") =>
        Double.NegativeInfinity
      case JString("NaN") =>
        Double.NaN
      // Every other value, numeric or not, goes to json4s extraction with the default formats.
      case _ => 
        jValue.extract[Double]
    }  
  }
}
