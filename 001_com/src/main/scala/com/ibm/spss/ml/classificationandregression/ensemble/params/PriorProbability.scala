/*
 * Carries a prior probability for one target category in three forms: a framework struct from
 * toAF, a json4s object with targetCategory and probability keys, and a Spark ML param holding a
 * list. The param writes a compact JSON array of the per-item objects and reads back only a
 * top-level array.
 */
package com.ibm.spss.ml.classificationandregression.ensemble.params

import com.qualara.analyticframework.api.parameters.{ ParamValue, Parameter }
import com.qualara.analyticframework.api.parameters.values.{ RealParamValue, StringParamValue, StructParamValue }
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.{ DefaultFormats, Formats, JArray, JValue }
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

case class PriorProbability (
    val targetCategory: String,
    val probability: Double
) {
  /**
   * The struct's field names match the JSON keys used by jValueEncode and jValueDecode.
   */
  private[spss] def toAF: ParamValue = {
      new StructParamValue (
          new Parameter ("targetCategory", new StringParamValue(targetCategory)),
          new Parameter ("probability", new RealParamValue(probability)))
  }
}

object PriorProbability {
  def jValueEncode (value: PriorProbability): JValue = {
    val json = ("targetCategory" -> value.targetCategory) ~ ("probability" -> value.probability)
    render(json)
  }
  
  def jValueDecode (jValue: JValue): PriorProbability = {
    implicit val formats: Formats = DefaultFormats
    // extract throws if a key is missing or holds the wrong type.
    val targetCategory = (jValue \ "targetCategory").extract[String]
    val probability = (jValue \ "probability").extract[Double]
    PriorProbability(targetCategory, probability)
  }
}

/**
 * By default isValid accepts any list, including an empty one.
 */
class PriorProbabilityParam (parent: Identifiable, name: String, doc: String,
    isValid: List[PriorProbability] => Boolean = (in: List[PriorProbability]) => true)
  extends Param[List[PriorProbability]](parent, name, doc, isValid) {
  
  override def jsonEncode(value: List[PriorProbability]): String = {
    compact(render(JArray(value.map { v => PriorProbability.jValueEncode(v) })))
  }

  override def jsonDecode(json: String): List[PriorProbability] = {
    parse(json) match {
      case JArray(values) => values.map { value => PriorProbability.jValueDecode(value) }
      // A bare object such as {"targetCategory":"a","probability":0.5} is rejected here, so it
      // must be wrapped in an array.
      case _ => throw new IllegalArgumentException(s"Cannot decode $json to List[PriorProbability].")
    }
  }
}
