/*
 * Carries the point-event settings as a Spark ML param value. toAF builds one analytic framework
 * struct from the coordinate fields, the time field and the other fields. The param class
 * round-trips the case class through json4s JSON, keyed by its field names.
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
 * Point events: the coordinate fields, the time field and the other fields of each event.
 */
case class PointOccurrence(coordinateFields: List[String], timeField: String, fields: List[String]) {
  /**
   * The struct has three members: the coordinate fields and other fields as string lists in their
   * given order, and the time field as a single string.
   */
  private[spss] def toAF = new Parameter("pointOccData", new StructParamValue(
    new Parameter("coordinateFields", new ListParamValue(coordinateFields.map(new StringParamValue(_)).toArray: _*)),
    new Parameter("timeField", new StringParamValue(timeField)),
    new Parameter("fields", new ListParamValue(fields.map(new StringParamValue(_)).toArray: _*))))
}

class PointOccurrenceParam(parent: Identifiable, name: String, doc: String,
                           isValid: PointOccurrence => Boolean = (in: PointOccurrence) => true)
    extends Param[PointOccurrence](parent, name, doc, isValid) {

  /**
   * Written as an object keyed coordinateFields, timeField and fields, e.g.
   * {"coordinateFields":["x","y"],"timeField":"t","fields":["a"]}.
   */
  override def jsonEncode(value: PointOccurrence): String = Serialization.write(value)(DefaultFormats)

  override def jsonDecode(json: String): PointOccurrence = {
    implicit val formats = DefaultFormats
    // Extraction expects the three keys jsonEncode writes.
    parse(json).extract[PointOccurrence]
  }
}
