/*
 * Marker trait for point lists with JSON conversion for its Points case: encode writes {"points":
 * [...]}, and decode reads that key back as a list of strings.
 */
package com.ibm.spss.ml.survivalanalysis.params

import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._
import org.json4s._

trait PointsType {
}

object PointsType {
  def jValueEncode(value: PointsType): org.json4s.JValue = {
    value match {
      case Points(p) =>
        val json = ("points" -> p)
        render(json)
    }
  }

  def jValueDecode(jValue: org.json4s.JValue): PointsType = {
    implicit val formats = org.json4s.DefaultFormats
    Points((jValue \ "points").extract[List[String]])
  }
}
