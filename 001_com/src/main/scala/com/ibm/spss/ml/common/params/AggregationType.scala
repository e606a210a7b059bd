/*
 * Holds ordered name/value string pairs for aggregation. They are turned into an
 * analytic-framework struct parameter named aggregationType, and round-trip through JSON as a
 * "fields" array of two-element arrays.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.StringParamValue
import com.qualara.analyticframework.api.parameters.values.StructParamValue

import scala.collection.JavaConverters._
import org.json4s.JsonAST.JValue
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

/**
 * AggregationType
 */
case class AggregationType(fields: List[(String, String)]) {

  /**
   * Format conversion : to AnalyticFramework's Parameter
   */
  private[spss] def toAF: Parameter = {
    new Parameter("aggregationType", new StructParamValue(fields.map {
      // Each pair becomes a string parameter named by its first element, in list order.
      case (n, v) => new Parameter(n, new StringParamValue(v))
    }.asJava))
  }
}

object AggregationType {

  /**
   * jsonEncode for AggregationType
   * to JValue
   */
  def jValueEncode(value: AggregationType): JValue = {
    // For example, List(("a","sum")) renders as {"fields":[["a","sum"]]}.
    val json = "fields" -> value.fields.map(w => {
      List(w._1, w._2)
    })

    render(json)
  }

  /**
   * jsonDecode for AggregationType
   * to AggregationType
   */
  def jValueDecode(jValue: JValue): AggregationType = {
    implicit val formats = DefaultFormats
    
    // each entry is a two-element array: name, value
    val fields = (jValue \ "fields").children.map(w => {
      // An entry with fewer than two elements throws when it reaches lt(1); any extra elements are
      // ignored.
      val lt = w.children.map(v => v.extract[String])
      (lt(0), lt(1))
    })
    
    new AggregationType(fields)

  }
}
