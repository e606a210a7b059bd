/*
 * Holds a filter on forecast series, made of an optional dimension and four string lists, and
 * converts it two ways: toAF builds a struct of named parameter values, and the companion object
 * encodes it to json4s JSON and decodes it back. Decoding fills absent fields with defaults, so
 * encoding and then decoding gives an equal filter.
 */
package com.ibm.spss.ml.forecasting.params

import org.json4s.{DefaultFormats, Formats, JNothing, JString, JValue}
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods.render

import com.qualara.analyticframework.api.parameters.values.{ListParamValue, StringParamValue, StructParamValue}
import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}

/**
 * schema: {
 *   dimension: string // optional
 *   values: [string]
 *   excludes: [string]
 *   metrics: [string]
 *   excludeMetrics: [string]
 * }
 */
case class SeriesFilter(
  dimension: Option[String] = None,
  values:List[String] = List(),
  excludes:List[String] = List(),
  metrics: List[String] = List(),
  excludeMetrics: List[String] = List()
) {

  /**
   * Adds parameters in the fixed order dimension, values, excludes, metrics, excludeMetrics, and
   * leaves out an undefined dimension and each empty list; for example, SeriesFilter(values =
   * List("a")) yields a struct holding only a "values" list with one string.
   */
  private[spss] def toAF: ParamValue = {
    val parameters = dimension.map{ d =>
      new Parameter("dimension", new StringParamValue(d))
    }.toList ++
    (if(values.isEmpty) {
      Nil
    } else {
      List(new Parameter("values", new ListParamValue(values.map(v => new StringParamValue(v)).toArray)))
    }) ++
    (if(excludes.isEmpty) {
      Nil
    } else {
      List(new Parameter("excludes", new ListParamValue(excludes.map(v => new StringParamValue(v)).toArray)))
    }) ++
    (if(metrics.isEmpty) {
      Nil
    } else {
      List(new Parameter("metrics", new ListParamValue(metrics.map(v => new StringParamValue(v)).toArray)))
    }) ++
    (if(excludeMetrics.isEmpty) {
      Nil
    } else {
      List(new Parameter("excludeMetrics", new ListParamValue(excludeMetrics.map(v => new StringParamValue(v)).toArray)))
    })

    new StructParamValue(parameters.toArray)
  }
}
object SeriesFilter {

  /**
   * Empty lists are still written, as [], but an undefined dimension becomes a JNothing field
   * under an empty name, which rendering drops.
   */
  def jValueEncode(value: SeriesFilter): JValue = {
    val json =
      ("values" -> value.values) ~
      ("excludes" -> value.excludes) ~
      ("metrics" -> value.metrics) ~
      ("excludeMetrics" -> value.excludeMetrics) ~ (
        if(value.dimension.isDefined) {
          "dimension" -> JString(value.dimension.get)
        } else {
          "" -> JNothing
        }
      )

    render(json)
  }

  /**
   * A missing key, or a value that can't be read as a string list, falls back to an empty list,
   * and a missing or non-string dimension becomes None.
   */
  def jValueDecode(jValue: JValue): SeriesFilter = {
    implicit val formats: Formats = DefaultFormats

    val values = (jValue \ "values").extractOrElse[List[String]](List())
    val excludes = (jValue \ "excludes").extractOrElse[List[String]](List())
    val metrics = (jValue \ "metrics").extractOrElse[List[String]](List())
    val excludeMetrics = (jValue \ "excludeMetrics").extractOrElse[List[String]](List())
    val dimension = (jValue \ "dimension").extractOpt[String]

    SeriesFilter(dimension = dimension, values = values, excludes = excludes,
      metrics = metrics, excludeMetrics = excludeMetrics)
  }
}
