/*
 * Param carrying a DistributionType, turned into compact JSON text and back by wrapping the
 * companion's jValue codec with json4s Jackson rendering and parsing.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._

/**
 * With no validator given, every value is accepted.
 */
class DistributionTypeParam(
    parent: Identifiable,
    name: String,
    doc: String,
    isValid: DistributionType => Boolean = (_: DistributionType) => true)
  extends Param[DistributionType](parent, name, doc, isValid) {

  override def jsonEncode(value: DistributionType): String = {
    compact(render(DistributionType.jValueEncode(value)))
  }
  override def jsonDecode(json: String): DistributionType = {
    DistributionType.jValueDecode(parse(json))
  }
}
