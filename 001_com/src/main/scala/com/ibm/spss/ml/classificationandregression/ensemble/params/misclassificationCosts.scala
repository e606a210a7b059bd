/*
 * Models a cost entry that pairs an observed label and a predicted label with a real cost, and
 * converts it to a struct parameter for the analytic framework and to and from JSON. The Spark ML
 * param encodes a list as a compact JSON array and decodes it back, handling each element through
 * the companion's encode and decode methods, so the field names must match in both.
 */
package com.ibm.spss.ml.classificationandregression.ensemble.params

import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import com.qualara.analyticframework.api.parameters.values.{RealParamValue, StringParamValue, StructParamValue}
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods._

case class MisclassificationCosts(observed: String, predicted: String, value: Double) {
  /**
   * The struct holds observed, predicted and value, the same names the JSON keys use.
   */
  private[spss] def toAF: ParamValue = {
    new StructParamValue(
      new Parameter("observed", new StringParamValue(observed)),
      new Parameter("predicted", new StringParamValue(predicted)),
      new Parameter("value", new RealParamValue(value))
    )
  }
}

object MisclassificationCosts {
  def jValueEncode(value: MisclassificationCosts): JValue = {
    val json =
      ("observed" -> value.observed) ~
        ("predicted" -> value.predicted) ~
        ("value" -> value.value)
    render(json)
  }

  def jValueDecode(jValue: JValue): MisclassificationCosts = {
    implicit val formats = DefaultFormats

    // If a key is missing or cannot be read as the needed type, json4s extraction throws a
    // MappingException.
    val observed = (jValue \ "observed").extract[String]
    val predicted = (jValue \ "predicted").extract[String]
    val value = (jValue \ "value").extract[Double]

    MisclassificationCosts(observed, predicted, value)
  }
}

class MisclassificationCostsParam(parent: Identifiable, name: String, doc: String,
                                  isValid: List[MisclassificationCosts] => Boolean = (in: List[MisclassificationCosts]) => true)
  extends Param[List[MisclassificationCosts]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[MisclassificationCosts]): String = {
    compact(render(value.map(MisclassificationCosts.jValueEncode)))
  }

  override def jsonDecode(json: String): List[MisclassificationCosts] = {
    // Only a top-level JSON array is accepted, and an empty array gives Nil. Any other JSON, such
    // as a single object, raises IllegalArgumentException.
    parse(json) match {
      case JArray(arr) => arr.map(x => MisclassificationCosts.jValueDecode(x))
      case _ => throw new IllegalArgumentException(s"Cannot decode $json to List[MisclassificationCosts].")
    }
  }
}
