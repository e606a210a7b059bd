/*
 * Describes a model effect as two parallel lists, field names and nesting levels. It converts the
 * effect to an analytic-framework struct parameter and to and from JSON. EffectsParam holds a list
 * of effects as a Spark ML Param, encoding them as a JSON array of objects through the companion's
 * encode and decode methods.
 */
package com.ibm.spss.ml.classificationandregression.params

import com.qualara.analyticframework.api.parameters.values._
import com.qualara.analyticframework.api.parameters._
import org.apache.spark.ml.param._
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._
import org.apache.spark.ml.util.Identifiable

case class Effect(fields: List[String], nestingLevels: List[Int]) {
  /**
   * Builds a struct with a "fields" list of string values and a "nestingLevels" list of int
   * values. The casts widen each array to Array[ParamValue].
   */
  private[spss] def toAF: ParamValue = new StructParamValue(
    new Parameter("fields", new ListParamValue(fields.map { x => (new StringParamValue(x)) }.toArray.asInstanceOf[Array[ParamValue]])),
    new Parameter("nestingLevels", new ListParamValue(nestingLevels.map { x => (new IntParamValue(x)) }.toArray.asInstanceOf[Array[ParamValue]]))
    )
}

object Effect {
  def jValueEncode(value: Effect): org.json4s.JValue = {
    val json = (
      ("fields" -> value.fields) ~
      ("nestingLevels" -> value.nestingLevels)
     )
    render(json)
  }

  def jValueDecode(jValue: JValue): Effect = {
    implicit val formats = DefaultFormats
    val fields = (jValue \ "fields").extract[List[String]]
    val nestingLevels = (jValue \ "nestingLevels").extract[List[Int]]
    new Effect(fields, nestingLevels)
  }
}

/**
 * Specialized [[Param]] for `List[Effect]` effect typed variables.
 */
class EffectsParam(parent: Identifiable, name: String, doc: String, isValid: List[Effect] => Boolean = (in: List[Effect]) => true)
  extends Param[List[Effect]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[Effect]): String = {
    compact(render(value.map(w => Effect.jValueEncode(w))))
  }

  override def jsonDecode(json: String): List[Effect] = {
    // Only a top-level JSON array is accepted. For example, [{"fields":["a"],"nestingLevels":[0]}]
    // decodes to one Effect, and any other JSON shape throws.
    parse(json) match {
      case JArray(values) =>
        values.map(x => Effect.jValueDecode(x))
      case _ =>
        throw new IllegalArgumentException(s"Cannot decode $json to List[Effect].")
    }
  }
}
