package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._

class FitParam(parent: Identifiable, name: String, doc: String, isValid: Fit => Boolean = (x: Fit) => true)
  extends Param[Fit](parent, name, doc, isValid) {
  
  /** Encodes a param value into JSON, which can be decoded by `jsonDecode()`. */
  override def jsonEncode(value: Fit): String = {
    // Keys mirror Fit's constructor parameter names so extract in jsonDecode can rebuild the
    // value; a renamed key breaks the round trip.
    val json = (
      ("doFit" -> value.doFit)~
      ("fitInterval" -> value.fitInterval)~
      ("fitResidual" -> value.fitResidual)
    )
    compact(render(json))
  } 

  /** Decodes a param value from JSON. */
  override def jsonDecode(json: String): Fit = {
    val t = parse(json)
    // Implicit Formats required by extract.
    implicit val formats = DefaultFormats
    t.extract[Fit]
  }
}
