/*
 * Pairs a value type with a Spark ML param that holds it. RegularData keeps the location field
 * name, the time field name and the measured field names, and toAF turns them into a framework
 * struct parameter named regularData. RegularDataParam writes and reads the value as JSON through
 * json4s.
 */
package com.ibm.spss.ml.spatiotemporal.params

import com.qualara.analyticframework.api.parameters.values.{ ListParamValue, StringParamValue, StructParamValue }
import com.qualara.analyticframework.api.parameters.Parameter
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.json4s.jackson.Serialization

/**
 * Data measured at fixed locations: the location and time fields and the measured fields.
 */
case class RegularData(locationField: String, timeField: String, fields: List[String]) {
  /**
   * The struct holds three entries in a fixed order: two strings, then a list with one string
   * value per entry of fields. An empty fields list gives an empty list value.
   */
  private[spss] def toAF = new Parameter("regularData", new StructParamValue(
    new Parameter("locationField", new StringParamValue(locationField)),
    new Parameter("timeField", new StringParamValue(timeField)),
    new Parameter("fields", new ListParamValue(fields.map(new StringParamValue(_)).toArray: _*))))
}

class RegularDataParam(parent: Identifiable, name: String, doc: String,
                       isValid: RegularData => Boolean = (in: RegularData) => true)
    extends Param[RegularData](parent, name, doc, isValid) {

  /**
   * With DefaultFormats the case class is written by field name, for example
   * {"locationField":"loc","timeField":"t","fields":["a","b"]}. jsonDecode extracts that same
   * shape back.
   */
  override def jsonEncode(value: RegularData): String = Serialization.write(value)(DefaultFormats)

  override def jsonDecode(json: String): RegularData = {
    implicit val formats = DefaultFormats
    parse(json).extract[RegularData]
  }
}
