package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s._
import org.json4s.jackson.JsonMethods._

class FieldSettingsArParam(parent: Identifiable, name: String, doc: String, isValid: FieldSettingsAr => Boolean = (x: FieldSettingsAr) => true)
  extends Param[FieldSettingsAr](parent, name, doc, isValid) {
  
  /** Encodes a param value into JSON, which can be decoded by `jsonDecode()`. */
  override def jsonEncode(value: FieldSettingsAr): String = 
     // Encoding and decoding both go through FieldSettingsAr's own JValue helpers, so round trips
     // hold only as far as those two agree.
     compact(render(FieldSettingsAr.jValueEncode(value)))

  /** Decodes a param value from JSON. */
  override def jsonDecode(json: String): FieldSettingsAr = 
     FieldSettingsAr.jValueDecode(parse(json))  
}
