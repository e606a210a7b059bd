/*
 * Spark ML Param holding a DefinedStatus, whose JSON text for saving and loading param values is
 * the compact DefinedStatus.jValueEncode output, read back via jValueDecode; the default validator
 * accepts every value.
 */
package com.ibm.spss.ml.survivalanalysis.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods._

class DefinedStatusParam (parent: Identifiable, name: String, doc: String,
                          isValid: DefinedStatus => Boolean = (in: DefinedStatus) => true)
  extends Param[DefinedStatus](parent, name, doc, isValid) {

  override def jsonEncode(value: DefinedStatus): String = {
    compact(render(DefinedStatus.jValueEncode(value)))
  }

  override def jsonDecode(json: String): DefinedStatus = {
    DefinedStatus.jValueDecode(parse(json))
  }

}
