/*
 * Stores a Fit value as a Spark ML parameter, saving it as one compact JSON object of its outFit,
 * outCI and outResidual fields and reading it back through json4s extraction.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.json4s.{DefaultFormats, Formats, _}

class FitParam(parent: Identifiable, name: String, doc: String, isValid: Fit => Boolean = (in: Fit) => true)
  extends Param[Fit](parent, name, doc, isValid) {

  /** Encodes a param value to JSON. */
  override def jsonEncode(value: Fit): String = {
    val json =
      ("outFit"->value.outFit)~
        ("outCI"->value.outCI)~
        ("outResidual"->value.outResidual)

    compact(render(json))
  }

  /** Decodes a param value from JSON. */
  override def jsonDecode(json: String): Fit = {
    val t = parse(json)

    implicit val formats: Formats = DefaultFormats
    // Keys are matched to Fit's constructor fields by name.
    t.extract[Fit]
  }
}
