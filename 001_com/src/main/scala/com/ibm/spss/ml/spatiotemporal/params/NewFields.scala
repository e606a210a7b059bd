package com.ibm.spss.ml.spatiotemporal.params

import com.qualara.analyticframework.api.parameters.values.{ ListParamValue, StringParamValue, StructParamValue }
import com.qualara.analyticframework.api.parameters.Parameter
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.json4s.jackson.Serialization

/**
 * The names of the fields the preparation adds, keyed by what each field holds.
 */
case class NewFields(fields: List[(String, String)]) {
  private[spss] def toAF = new Parameter("newFields", new StructParamValue(fields.map {
    case (key, fieldName) => new Parameter(key, new StringParamValue(fieldName))
  }.toArray: _*))
}

class NewFieldsParam(parent: Identifiable, name: String, doc: String,
                     isValid: NewFields => Boolean = (in: NewFields) => true)
    extends Param[NewFields](parent, name, doc, isValid) {

  // written as one JSON object, e.g. {"location":"loc"}, keeping the order of the pairs
  override def jsonEncode(value: NewFields): String =
    compact(render(JObject(value.fields.map { case (k, v) => JField(k, JString(v)) })))

  override def jsonDecode(json: String): NewFields = {
    implicit val formats = DefaultFormats
    NewFields(parse(json).asInstanceOf[JObject].obj.map { case (k, v) => (k, v.extract[String]) })
  }
}
