/*
 * Holds an ordered list of (name, value) string pairs, turns it into a struct parameter named
 * groupType with one string child per pair, and round-trips it through JSON under a "fields" key.
 */
package com.ibm.spss.ml.forecasting.params

import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.json4s._
import com.qualara.analyticframework.api.parameters.values.{ StructParamValue, StringParamValue }
import com.qualara.analyticframework.api.parameters.Parameter
import scala.collection.JavaConverters._

case class GroupType(fields: List[(String, String)]) {
  private[spss] def toAF = new Parameter("groupType", new StructParamValue(fields.map { case (n, v) => new Parameter(n, new StringParamValue(v)) }.asJava))
}

object GroupType {

  // Each (name, value) pair is written as a two-element JSON array.
  def jValueEncode(value: GroupType): JValue = {
    val json = "fields" -> value.fields.map { w => List(w._1, w._2) }
    render(json)
  }

  def jValueDecode(jValue: JValue): GroupType = {
    implicit val formats = DefaultFormats
    val fields = (jValue \ "fields").children.map { w =>
      // Only the first two elements of each inner array are read, so extra elements are dropped
      // and a shorter array throws; a missing "fields" key gives an empty list.
      val lt = w.children.map(_.extract[String])
      (lt(0), lt(1))
    }
    GroupType(fields)
  }
}
