/*
 * Keeps an ordered list of name/value string pairs and converts it two ways: into a framework
 * Parameter named "distributionType" whose struct value holds one string Parameter per pair, and
 * to or from a json4s object whose "fields" entry is an array of arrays.
 */
package com.ibm.spss.ml.forecasting.params

import scala.collection.JavaConverters._

import org.json4s._
import org.json4s.jackson.JsonMethods._

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.{StringParamValue, StructParamValue}

case class DistributionType (
  val fields: List[(String, String)]
) extends Serializable {
  
  private[spss] def toAF: Parameter = {
    new Parameter("distributionType",
      new StructParamValue(
        fields.map { case (n, v) => new Parameter(n, new StringParamValue(v)) } asJava
      )
    )
  }
}

object DistributionType {
  /**
   * For example, fields List(("shape","2")) renders as {"fields":[["shape","2"]]}, keeping the
   * pair order.
   */
  def jValueEncode(value: DistributionType): JValue = {
    import org.json4s.JsonDSL._
    render{  
      "fields" -> value.fields.map(w => List(w._1, w._2))
    }
  }
  
  def jValueDecode(jValue: JValue): DistributionType = { 		  
    implicit val formats = DefaultFormats
    
   // each entry is a two-element array: name, value
   val fields = (jValue \ "fields").children.map { w =>
      // Elements beyond the second are ignored; an entry with fewer than two elements fails at the
      // index lookup below.
      val lt = w.children.map(v => v.extract[String])
      (lt(0), lt(1))
    }
   
   new DistributionType(
     fields
   )
  }
}
