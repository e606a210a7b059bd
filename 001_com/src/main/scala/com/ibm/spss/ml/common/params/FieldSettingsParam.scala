/*
 * A Spark ML parameter holding FieldSettings, whose JSON string for saving and loading comes from
 * the companion's jValueEncode and jValueDecode.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods.{compact, parse, render}

class FieldSettingsParam(parent: Identifiable, name: String, doc: String, isValid: FieldSettings => Boolean = (in: FieldSettings) => true)
    extends Param[FieldSettings](parent, name, doc, isValid) {

  /**
   * Rendered compactly, so the stored string carries no whitespace or line breaks.
   */
  override def jsonEncode(value: FieldSettings): String = compact(render(FieldSettings.jValueEncode(value)))
  override def jsonDecode(json: String): FieldSettings = FieldSettings.jValueDecode(parse(json))

}
