/*
 * SeriesFilter holds an optional dimension plus four string lists and converts them to two forms:
 * an analytic-framework struct parameter through toAF, and JSON through the companion's encode and
 * decode pair. toAF leaves out an absent dimension and every empty list. The JSON encoder always
 * writes the four lists and writes the dimension only when it is set. The decoder reads missing
 * lists as empty and a missing dimension as None.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.values.{ ListParamValue, StringParamValue, StructParamValue }
import com.qualara.analyticframework.api.parameters.{ Parameter, ParamValue }
import org.json4s.JsonAST.{ JNothing, JString }
import org.json4s.{ DefaultFormats, Formats, JValue }
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

case class SeriesFilter(
    dimension: Option[String] = None,
    values: List[String] = Nil,
    excludes: List[String] = Nil,
    metrics: List[String] = Nil,
    excludeMetrics: List[String] = Nil) {
  private[spss] def toAF: ParamValue = {
    // Each part adds zero or one Parameter, so SeriesFilter(values = List("a")) gives a struct
    // holding only "values". The cast to Array[ParamValue] lets the StringParamValue array be
    // passed as varargs.
    val params = dimension.map(p => new Parameter("dimension", new StringParamValue(p))).toList ++
      (if (values.nonEmpty) List(new Parameter("values", new ListParamValue(values.map(new StringParamValue(_)).toArray.asInstanceOf[Array[ParamValue]]: _*))) else Nil) ++
      (if (excludes.nonEmpty) List(new Parameter("excludes", new ListParamValue(excludes.map(new StringParamValue(_)).toArray.asInstanceOf[Array[ParamValue]]: _*))) else Nil) ++
      (if (metrics.nonEmpty) List(new Parameter("metrics", new ListParamValue(metrics.map(new StringParamValue(_)).toArray.asInstanceOf[Array[ParamValue]]: _*))) else Nil) ++
      (if (excludeMetrics.nonEmpty) List(new Parameter("excludeMetrics", new ListParamValue(excludeMetrics.map(new StringParamValue(_)).toArray.asInstanceOf[Array[ParamValue]]: _*))) else Nil)
    new StructParamValue(params: _*)
  }

}

object SeriesFilter {

  /**
    * Encode the value to JSON
    *
    * @param value The value
    * @return A JValue
    */
  def jValueEncode(value: SeriesFilter): JValue = {
    val json = ("values" -> value.values) ~
      ("excludes" -> value.excludes) ~
      ("metrics" -> value.metrics) ~
      ("excludeMetrics" -> value.excludeMetrics) ~ {
        // With no dimension, the pair "" -> JNothing is appended, and render drops JNothing
        // fields, so no dimension key appears.
        if (value.dimension.isDefined) {
          "dimension" -> JString(value.dimension.get)
        } else {
          "" -> JNothing
        }
      }
    render(json)
  }

  /**
    * Decode from a JValue
    *
    * @param jValue A JValue representing the params
    * @return A SeriesFilter object
    */
  def jValueDecode(jValue: JValue): SeriesFilter = {
    implicit val formats: Formats = DefaultFormats
    // A missing field, or one that cannot be read as a string list, falls back to Nil.
    val values = (jValue \ "values").extractOrElse[List[String]](Nil)
    val excludes = (jValue \ "excludes").extractOrElse[List[String]](Nil)
    val metrics = (jValue \ "metrics").extractOrElse[List[String]](Nil)
    val excludeMetrics = (jValue \ "excludeMetrics").extractOrElse[List[String]](Nil)
    val dimension = (jValue \ "dimension").extractOpt[String]
    SeriesFilter(dimension, values, excludes, metrics, excludeMetrics)
  }

}
