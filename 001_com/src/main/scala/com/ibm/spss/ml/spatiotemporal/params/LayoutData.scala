/*
 * Carries the location field and its coordinate fields as a Spark ML param value. toAF nests them
 * in one analytic framework struct parameter, and the param class round-trips the case class
 * through json4s JSON.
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
 * Where each location lies: the location field and its coordinate fields.
 */
case class LayoutData(locationField: String, coordinateFields: List[String]) {
  /**
   * The struct has two members: the location field as a string, and the coordinate fields as a
   * list of strings kept in their given order.
   */
  private[spss] def toAF = new Parameter("layoutData", new StructParamValue(
    new Parameter("locationField", new StringParamValue(locationField)),
    new Parameter("coordinateFields", new ListParamValue(coordinateFields.map(new StringParamValue(_)).toArray: _*))))
}

class LayoutDataParam(parent: Identifiable, name: String, doc: String,
                      isValid: LayoutData => Boolean = (in: LayoutData) => true)
    extends Param[LayoutData](parent, name, doc, isValid) {

  /**
   * Written as an object keyed by the case class field names, e.g.
   * {"locationField":"loc","coordinateFields":["x","y"]}.
   */
  override def jsonEncode(value: LayoutData): String = Serialization.write(value)(DefaultFormats)

  override def jsonDecode(json: String): LayoutData = {
    implicit val formats = DefaultFormats
    // Extraction expects both keys written by jsonEncode.
    parse(json).extract[LayoutData]
  }
}
