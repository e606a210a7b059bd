/*
 * Converts Doubles to json4s values and back. Infinities and NaN become the strings "INF", "-INF"
 * and "NaN" because JSON numbers cannot hold them, and fromJValue maps those strings back.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.base

import org.json4s._

/**
 * Convert from Double to JValue
 */
private[c5] object Double2JValue {
  def toJValue(value: Double): JValue = {
    value match {
      case Double.PositiveInfinity => JString("INF")
      case Double.NegativeInfinity => JString("-INF")
      case v if v.isNaN => JString("NaN")
      case _ => JDouble(value)
    }
  }
  def fromJValue(jValue: JValue): Double = {
    implicit val formats = DefaultFormats
    jValue match {
      case JString("INF") => Double.PositiveInfinity
      case JString("-INF") => Double.NegativeInfinity
      case JString("NaN") => Double.NaN
      case _ => jValue.extract[Double]
    }
  }
}
