/*
 * Holds an optional list of dimension field names and an optional list of series ID lists. It
 * converts them either into a nested analytic-framework struct parameter or to and from JSON. In
 * both forms, a list that is None is left out.
 */
package com.ibm.spss.ml.common.params

import org.json4s._
import org.json4s.jackson.JsonMethods._
import com.qualara.analyticframework.api.parameters.{ Parameter => AFParameter }
import com.qualara.analyticframework.api.parameters.values._

case class FieldNameList(
    dimFieldList: Option[List[String]],
    seriesIDList: Option[List[List[String]]]
) extends Serializable {
  /**
   * Only the defined lists become members of the "fieldNameList" struct, so with both None the
   * struct is empty.
   */
  private[spss] def toAF: AFParameter = {
    val filtered = List(
      dimFieldList.map { d =>
        new AFParameter("dimFieldList", new ListParamValue(d.map(new StringParamValue(_)).toArray: _*))
      },
      seriesIDList.map { d =>
        // Each inner series ID list becomes its own nested ListParamValue, so List(List("a","b"))
        // yields an outer list holding one two-string list.
        new AFParameter("seriesIDList", new ListParamValue(d.map { s =>
          new ListParamValue(s.map(new StringParamValue(_)).toArray: _*)
        }.toArray: _*))
      }
    ).filter(!_.isEmpty).map(_.get)
    new AFParameter("fieldNameList", new StructParamValue(filtered: _*))
  }
}

object FieldNameList {

  def jValueEncode(value: FieldNameList): org.json4s.JValue = {
    import org.json4s.JsonDSL._
    // Absent lists become JNothing fields, which render drops
    val json =
      (
        if (value.dimFieldList.isDefined) ("dimFieldList" -> JArray(value.dimFieldList.get.map(JString)))
        else ("" -> JNothing)
      ) ~
        (
          if (value.seriesIDList.isDefined) ("seriesIDList" -> JArray(value.seriesIDList.get.map(w => JArray(w.map(JString)))))
          else ("" -> JNothing)
        )
    render(json)
  }

  def jValueDecode(jValue: org.json4s.JValue): FieldNameList = {
    implicit val formats: Formats = DefaultFormats
    // extractOpt gives None for a missing or non-matching field, so the Options that jValueEncode
    // omitted come back as None.
    val dim = (jValue \ "dimFieldList").extractOpt[List[String]]
    val ser = (jValue \ "seriesIDList").extractOpt[List[List[String]]]
    FieldNameList(dim, ser)
  }

}
