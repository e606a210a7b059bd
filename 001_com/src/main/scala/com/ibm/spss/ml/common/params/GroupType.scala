/*
 * Holds an ordered list of name/value string pairs and converts it two ways: into a framework
 * struct parameter named groupType with one string sub-parameter per pair, and to and from JSON
 * shaped as {"fields": [[name, value], ...]}.
 */
package com.ibm.spss.ml.common.params

import scala.collection.JavaConverters.seqAsJavaListConverter

import org.json4s.DefaultFormats
import org.json4s.JsonAST._
import org.json4s.jackson.JsonMethods._

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.StringParamValue
import com.qualara.analyticframework.api.parameters.values.StructParamValue

case class GroupType(fields: List[(String, String)]) {
  
  private[spss] def toAF: Parameter = {
    new Parameter("groupType",
      new StructParamValue(fields.map({ case(n,v) => 
      new Parameter(n, new StringParamValue(v))}).asJava))
  }
}

object GroupType {
  
  import org.json4s.JsonDSL._
  
  def jValueEncode(value: GroupType): JValue = {
    // Each tuple becomes a two-element list, so List(("a","b")) encodes as {"fields":[["a","b"]]},
    // the shape jValueDecode reads back.
    val json = ("fields" -> value.fields.map(w => List(w._1, w._2)))
    render(json)
  }
  
  def jValueDecode(jValue: JValue): GroupType = {
    implicit val formats = DefaultFormats
    // each entry is a two-element array: [name, value]
    val fields = (jValue \ "fields").children.map { w =>
      // An entry with fewer than two elements makes lt(0) or lt(1) throw; elements past the second
      // are ignored.
      val lt = w.children.map(e => e.extract[String])
      (lt(0), lt(1))
    }
    GroupType(fields)
  }
}
