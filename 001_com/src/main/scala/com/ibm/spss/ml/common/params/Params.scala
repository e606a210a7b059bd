/*
 * Defines Spark ML Param subclasses whose values are lists of string pairs, nested string lists,
 * nested double lists or name-table items, each overriding jsonEncode and jsonDecode so values
 * round-trip through compact JSON arrays. Name-table items can also become an analytic-framework
 * struct value through toAF. The list param for them maps each element through the companion's
 * per-item object encoder and decoder.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.json4s._
import com.qualara.analyticframework.api.parameters._
import com.qualara.analyticframework.api.parameters.values._

class PairsParam(parent: Identifiable, name: String, doc: String,
                 isValid: List[(String, String)] => Boolean = (in: List[(String, String)]) => true)
    extends Param[List[(String, String)]](parent, name, doc, isValid) {

  /** Converts the value to JSON */
  override def jsonEncode(value: List[(String, String)]): String = {
    // Each pair becomes a two-element array, so List(("a","b")) encodes as [["a","b"]].
    val json: List[List[String]] = value.map { w =>
      List(w._1, w._2)
    }
    compact(render(json))
  }

  /** Converts the value from JSON */
  override def jsonDecode(json: String): List[(String, String)] = {
    // The implicit formats are required by extract below.
    implicit val formats = DefaultFormats
    parse(json).children.map { w =>
      // Only the first two strings of each inner array are used, so extra elements are dropped. An
      // inner array with fewer than two elements makes lt(0) or lt(1) throw
      // IndexOutOfBoundsException.
      val lt = w.children.map { w =>
        w.extract[String]
      }
      (lt(0), lt(1))
    }
  }

}

class StrListsParam(parent: Identifiable, name: String, doc: String,
                    isValid: List[List[String]] => Boolean = (in: List[List[String]]) => true)
    extends Param[List[List[String]]](parent, name, doc, isValid) {

  /** Converts the value to JSON */
  override def jsonEncode(value: List[List[String]]): String = {
    // Wrapping each string in JString gives render a nested list of JValues, which it writes as an
    // array of string arrays.
    val json: List[List[JString]] = value.map { _.map { JString(_) } }
    compact(render(json))
  }

  /** Converts the value from JSON */
  override def jsonDecode(json: String): List[List[String]] = {
    implicit val formats = DefaultFormats
    parse(json).extract[List[List[String]]]
  }
}

class DoubleListListParam(parent: Identifiable, name: String, doc: String,
                          isValid: List[List[Double]] => Boolean = (in: List[List[Double]]) => true)
    extends Param[List[List[Double]]](parent, name, doc, isValid) {

  /** Converts the value to JSON */
  override def jsonEncode(value: List[List[Double]]): String = {
    // Each double becomes a JDouble, so List(List(1.0, 2.5)) renders as [[1.0,2.5]].
    val json = value.map { _.map { JDouble(_) } }
    compact(render(json))
  }

  /** Converts the value from JSON */
  override def jsonDecode(json: String): List[List[Double]] = {
    implicit val formats = DefaultFormats
    parse(json).extract[List[List[Double]]]
  }
}

/**
 * An item of name table
 */
case class NameTableItem(val name: String, val originalName: String, val predicate: String) {

  /**
   * Convert to the instance of [[com.qualara.analyticframework.api.parameters.ParamValue]]
   */
  private[spss] def toAF: ParamValue =
    // The struct's field names match the JSON keys used by the companion object.
    new StructParamValue(new Parameter("name", new StringParamValue(name)),
      new Parameter("originalName", new StringParamValue(originalName)),
      new Parameter("predicate", new StringParamValue(predicate)))
}

object NameTableItem {

  /** Converts the instance to JValue */
  def jValueEncode(value: NameTableItem): JValue = {
    // The JsonDSL ~ operator merges the three pairs into one object, such as
    // {"name":"x","originalName":"y","predicate":"z"}.
    val json = ("name" -> value.name) ~
      ("originalName" -> value.originalName) ~
      ("predicate" -> value.predicate)
    render(json)
  }

  /** Converts the instance from JSON */
  def jValueDecode(jValue: JValue): NameTableItem = {
    implicit val formats = DefaultFormats
    // Each field is read by key, and a missing key makes extract fail.
    val name = (jValue \ "name").extract[String]
    val originalName = (jValue \ "originalName").extract[String]
    val predicate = (jValue \ "predicate").extract[String]
    NameTableItem(name, originalName, predicate)
  }
}
class NameTableParam(parent: Identifiable, name: String, doc: String,
                     isValid: List[NameTableItem] => Boolean = (in: List[NameTableItem]) => true)
    extends Param[List[NameTableItem]](parent, name, doc, isValid) {

  /** Converts the value to JSON */
  override def jsonEncode(value: List[NameTableItem]): String = {
    // The encoded items are rendered as one JSON array of objects.
    compact(render(value.map { NameTableItem.jValueEncode(_) }))
  }

  /** Converts the value from JSON */
  override def jsonDecode(json: String): List[NameTableItem] = {
    // Only a top-level JSON array is accepted; any other input, such as a single object, raises
    // IllegalArgumentException that quotes the input.
    parse(json) match {
      case JArray(values) => values.map(NameTableItem.jValueDecode(_))
      case _              => throw new IllegalArgumentException(s"Cannot decode $json to List[NameTableItem].")
    }
  }
}
