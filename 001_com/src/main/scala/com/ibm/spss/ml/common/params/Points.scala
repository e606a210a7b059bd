/*
 * Holds a list of string points as a PointsType value.
 */
package com.ibm.spss.ml.common.params

case class Points(points: List[String]) extends PointsType

object Points {
  /**
   * Varargs form: Points("a", "b") builds Points(List("a", "b")).
   */
  def apply(values: String*): Points = Points(values.toList)
}
