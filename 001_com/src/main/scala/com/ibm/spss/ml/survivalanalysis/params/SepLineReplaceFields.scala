/*
 * Defines a pair of strings (a field name and a value) and a Spark ML param that holds a list of
 * such pairs. The param's jsonEncode turns each element into a JSON object with jValueEncode and
 * writes them as one compact array. jsonDecode parses that array and rebuilds each element with
 * jValueDecode, so both must use the same key names.
 */
package com.ibm.spss.ml.survivalanalysis.params

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import com.qualara.analyticframework.api.parameters._
import com.qualara.analyticframework.api.parameters.values._

case class SepLineReplaceFields(sepLineFieldName:String, sepLineFiledValue:String){
   
  // The struct's parameter names match the JSON keys.
  private [spss] def toAF:ParamValue = {
    new StructParamValue(
              new Parameter("sepLineFieldName", new StringParamValue(sepLineFieldName)),
              new Parameter("sepLineFiledValue", new StringParamValue(sepLineFiledValue)))
  }

}
object SepLineReplaceFields {

	def jValueEncode(value: SepLineReplaceFields ) : JValue = {
      val json =
          ("sepLineFieldName" -> value.sepLineFieldName) ~
          ("sepLineFiledValue" -> value.sepLineFiledValue) 
      render(json)
    }

	def jValueDecode(jValue: JValue) : SepLineReplaceFields = {
      implicit val formats = DefaultFormats

      // extract[String] throws a MappingException if the key is missing or its value is not a
      // string.
      val sepLineFieldName = (jValue \ "sepLineFieldName").extract[String]
      val sepLineFiledValue = (jValue \ "sepLineFiledValue").extract[String]

      SepLineReplaceFields(sepLineFieldName = sepLineFieldName,
          sepLineFiledValue = sepLineFiledValue)
    }
}


/**
 * Custom param holding a list of SepLineReplaceFields
 */
class SepLineReplaceFieldsParam(parent: Identifiable, name: String, doc: String, isValid: List[SepLineReplaceFields] => Boolean = (in: List[SepLineReplaceFields]) => true)
  extends Param[List[SepLineReplaceFields]](parent, name, doc, isValid) {

  override def jsonEncode(value: List[SepLineReplaceFields]): String = {
    // An empty list encodes as "[]", which jsonDecode turns back into an empty list.
    compact(render(value.map { v => SepLineReplaceFields.jValueEncode(v)}))
  }

  override def jsonDecode(json: String): List[SepLineReplaceFields] = {
    val jValue = parse(json)

    jValue match {
      case JArray(values) =>
        values.map(w => SepLineReplaceFields.jValueDecode(w))
      // Any JSON that is not an array, such as a single object, is rejected rather than read as
      // one element.
      case _ => throw new IllegalArgumentException(s"Cannot decode $json to List[SepLineReplaceFields].")
    }
  }

}
