/*
 * Holds distribution settings as ordered string pairs, turns them into a framework parameter named
 * "distributionType" holding a struct of string parameters, and round-trips them through JSON.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.{StringParamValue, StructParamValue}
import org.json4s.DefaultFormats
import org.json4s.JsonAST.JValue

import collection.JavaConverters._

// distribution settings kept as an ordered list of name/value pairs
case class DistributionType (fields: List[(String,String)]) {

  private[spss] def toAF = {
    new Parameter(
      "distributionType",
      {
        // Each pair becomes one named string parameter, and list order is kept.
        val fieldItems = fields.map { case (n, v) => new Parameter(n, new StringParamValue(v)) }.asJava
        new StructParamValue(fieldItems)
      }
    )
  }
}

object DistributionType {

  // serialization helpers
  def jValueEncode(value: DistributionType) : JValue = {
    import org.json4s.JsonDSL._
    import org.json4s.jackson.JsonMethods._
    // For example, ("a","b") encodes as {"fields":[["a","b"]]}.
    val json = "fields" -> (value.fields.map(w =>  List(w._1,w._2)))
    render(json)
  }

  def jValueDecode(jValue: JValue) : DistributionType = {
    implicit val formats = DefaultFormats
    // Reads only the first two strings of each inner array, so extra items are dropped and fewer
    // than two throw. A missing "fields" key yields an empty list.
    val fields = (jValue \ "fields" ).children.map { w => val lt = w.children.map(_.extract[String]); (lt(0),lt(1))}
    DistributionType(fields)
  }

}
