package com.ibm.spss.ml.frequentpatternmining.params

import com.qualara.analyticframework.api.parameters.values.{ IntParamValue, StructParamValue }
import com.qualara.analyticframework.api.parameters.Parameter
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._

/**
 * The number of states of the event value, for each event type.
 */
case class Event(fields: List[(String, Int)]) {
  private[spss] def toAF = new Parameter("numStateOfEventValue4EachType", new StructParamValue(fields.map {
    case (eventType, states) => new Parameter(eventType, new IntParamValue(states))
  }.toArray: _*))
}

class EventParam(parent: Identifiable, name: String, doc: String,
                 isValid: Event => Boolean = (in: Event) => true)
    extends Param[Event](parent, name, doc, isValid) {

  // written as one JSON object, e.g. {"alarm":3}, keeping the order of the event types
  override def jsonEncode(value: Event): String =
    compact(render(JObject(value.fields.map { case (k, v) => JField(k, JInt(v)) })))

  override def jsonDecode(json: String): Event = {
    implicit val formats = DefaultFormats
    Event(parse(json).asInstanceOf[JObject].obj.map { case (k, v) => (k, v.extract[Int]) })
  }
}
