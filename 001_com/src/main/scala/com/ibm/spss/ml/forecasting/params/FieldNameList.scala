/*
 * Holds optional lists of series IDs, each series named by a list of strings. It turns them into
 * an analytic-framework parameter tree, and into and out of json4s JSON.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.values._
import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods._

case class FieldNameList(seriesIDList: Option[List[List[String]]]) {

  private val dimFieldList: Option[List[String]] = None

  // Builds a struct with one child for each defined Option. The filter and get drop absent ones,
  // so when seriesIDList is None the struct has no children.
  private [spss] def toAF: Parameter = {
    new Parameter("fieldNameList",
      new StructParamValue(List(
        dimFieldList.map(d => new Parameter("dimFieldList", new ListParamValue(d.map(x => new StringParamValue(x)).toArray.asInstanceOf[Array[ParamValue]]))),
        seriesIDList.map(d => new Parameter("seriesIDList", new ListParamValue(d.map(s => new ListParamValue(s.map(x => new StringParamValue(x)).toArray.asInstanceOf[Array[ParamValue]])).toArray.asInstanceOf[Array[ParamValue]])))
      ).filter(!_.isEmpty).map(x => x.get).toArray))
  }

}

object FieldNameList {
  def jValueEncode(value: FieldNameList): JValue = {
    // Without series IDs the pair has an empty key and a JNothing value. json4s leaves that field
    // out, so the result renders as an empty object.
    val json = if (value.seriesIDList.isDefined) {
      "seriesIDList" -> JArray(value.seriesIDList.get.map(w => JArray(w.map(w => JString(w)))))
    } else {
      "" -> JNothing
    }
    render(json)
  }

  def jValueDecode(jValue: JValue): FieldNameList = {
    implicit val formats: Formats = DefaultFormats

    // extractOpt returns None when the key is missing or is not a list of string lists. For
    // example, [["a","b"]] gives Some(List(List("a","b"))).
    val ser = (jValue \ "seriesIDList").extractOpt[List[List[String]]]
    new FieldNameList(
      seriesIDList = ser
    )
  }
}
