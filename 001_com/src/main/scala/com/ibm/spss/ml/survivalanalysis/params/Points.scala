/*
 * Holds point values as a list of strings, usable as a PointsType.
 */
package com.ibm.spss.ml.survivalanalysis.params

case class Points(points: List[String]) extends PointsType 

object Points {
  /**
   * Varargs form, e.g. Points("1", "5") gives Points(List("1", "5")).
   */
  def apply(values: String*): Points = Points(values.toList) 
}
