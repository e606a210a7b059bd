/*
 * Spark ML parameter holding a FieldSettingsAr so it can be saved and loaded: jsonEncode prints
 * the companion's JValue compactly and jsonDecode parses text back through it.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods._

class FieldSettingsArParam(parent: Identifiable, name: String, doc: String, isValid: FieldSettingsAr => Boolean = (value: FieldSettingsAr) => true)
  extends Param[FieldSettingsAr](parent, name, doc, isValid) {

  override def jsonEncode(value: FieldSettingsAr): String = {
    compact(render(FieldSettingsAr.jValueEncode(value)))
  }

  override def jsonDecode(json: String): FieldSettingsAr = {
    FieldSettingsAr.jValueDecode(parse(json))
  }
}
