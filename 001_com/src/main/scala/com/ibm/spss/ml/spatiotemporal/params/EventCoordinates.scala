/*
 * Carries the coordinate field names as a Spark ML param value. toAF converts it to an analytic
 * framework list parameter, and the param class stores it as JSON through json4s.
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
 * The fields holding the x, y (and z) coordinates of the events.
 */
case class EventCoordinates(fields: List[String]) {
  /**
   * Each name becomes a string value, in list order.
   */
  private[spss] def toAF = new Parameter("EventCoordinates", new ListParamValue(fields.map(new StringParamValue(_)).toArray: _*))
}

class EventCoordinatesParam(parent: Identifiable, name: String, doc: String,
                            isValid: EventCoordinates => Boolean = (in: EventCoordinates) => true)
    extends Param[EventCoordinates](parent, name, doc, isValid) {

  /**
   * Written as a JSON object holding a fields array, e.g. {"fields":["x","y"]}.
   */
  override def jsonEncode(value: EventCoordinates): String = Serialization.write(value)(DefaultFormats)

  override def jsonDecode(json: String): EventCoordinates = {
    implicit val formats = DefaultFormats
    // Reads back the object jsonEncode writes by extracting the case class.
    parse(json).extract[EventCoordinates]
  }
}
