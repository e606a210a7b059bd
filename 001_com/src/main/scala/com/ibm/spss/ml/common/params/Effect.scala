/*
 * Models an effect as two parallel lists, field names and integer nesting levels, and converts it
 * to a framework struct value or a JSON object. EffectsParam stores a list of effects in a Spark
 * ML parameter. It encodes each Effect through the companion and renders a compact JSON array.
 * Decoding parses the string, requires a top-level array and rebuilds each element with the
 * companion decoder.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.ParamValue
import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.IntParamValue
import com.qualara.analyticframework.api.parameters.values.ListParamValue
import com.qualara.analyticframework.api.parameters.values.StringParamValue
import com.qualara.analyticframework.api.parameters.values.StructParamValue
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods._

case class Effect(fields: List[String], nestingLevels: List[Int]) {
  /**
   * Builds a struct whose "fields" holds string values and "nestingLevels" holds int values, in
   * list order, so Effect(List("a","b"), List(0,1)) yields lists [a,b] and [0,1].
   */
  private[spss] def toAF: ParamValue = {
    new StructParamValue(
      new Parameter("fields", new ListParamValue(fields.map { x => new StringParamValue(x) }.toArray: _*)),
      new Parameter("nestingLevels", new ListParamValue(nestingLevels.map { x => new IntParamValue(x) }.toArray: _*)))
  }
}

object Effect {
  def jValueEncode(value: Effect): JValue = {
    val json = (("fields" -> value.fields) ~
      ("nestingLevels" -> value.nestingLevels))
    render(json)
  }
  def jValueDecode(jValue: JValue): Effect = {
    // DefaultFormats supplies the formats that extract needs to map JSON arrays to Scala lists.
    implicit val formats = DefaultFormats
    val fields = (jValue \ "fields").extract[List[String]]
    val nestingLevels = (jValue \ "nestingLevels").extract[List[Int]]
    Effect(fields, nestingLevels)
  }
}

class EffectsParam(
  parent: Identifiable,
  name: String,
  doc: String,
  isValid: List[Effect] => Boolean = (in: List[Effect]) => true)
  extends Param[List[Effect]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[Effect]): String = {
    compact(render(value.map(w => Effect.jValueEncode(w))))
  }

  override def jsonDecode(json: String): List[Effect] = {
    val value = parse(json)
    value match {
      case JArray(values) => values.map(w => Effect.jValueDecode(w))
      case _ => throw new IllegalArgumentException(s"Cannot decode $json to List[Effect].")
    }
  }
}
