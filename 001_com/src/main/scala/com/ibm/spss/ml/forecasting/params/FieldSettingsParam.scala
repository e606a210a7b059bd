/*
 * Spark ML parameter holding a FieldSettings; its JSON round trip goes through FieldSettings' own
 * jValueEncode and jValueDecode, printed compactly and parsed with Jackson.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods._

class FieldSettingsParam(parent: Identifiable, name: String, doc: String, isValid: FieldSettings => Boolean = (value: FieldSettings) => true)
  extends Param[FieldSettings](parent, name, doc, isValid) {

  override def jsonEncode(value: FieldSettings): String = {
    compact(render(FieldSettings.jValueEncode(value)))
  }

  override def jsonDecode(json: String): FieldSettings = {
    FieldSettings.jValueDecode(parse(json))
  }
}
