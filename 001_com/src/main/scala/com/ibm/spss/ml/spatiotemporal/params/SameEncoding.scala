/*
 * Does for groups of fields that share one encoding what RegularData does for regular data.
 * SameEncoding becomes a framework list-of-lists parameter named SameEncoding, and
 * SameEncodingParam round-trips the value as JSON.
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
 * Groups of fields whose values share one encoding.
 */
case class SameEncoding(fieldGroups: List[List[String]]) {
  /**
   * Each group becomes its own list of strings, keeping the order of groups and of fields. For
   * [[a,b],[c]] the outer list holds a list of two strings and then a list of one.
   */
  private[spss] def toAF = new Parameter("SameEncoding", new ListParamValue(fieldGroups.map { g =>
    new ListParamValue(g.map(new StringParamValue(_)).toArray: _*)
  }.toArray: _*))
}

class SameEncodingParam(parent: Identifiable, name: String, doc: String,
                        isValid: SameEncoding => Boolean = (in: SameEncoding) => true)
    extends Param[SameEncoding](parent, name, doc, isValid) {

  /**
   * The JSON has the shape {"fieldGroups":[["a","b"],["c"]]}, which jsonDecode extracts back into
   * SameEncoding.
   */
  override def jsonEncode(value: SameEncoding): String = Serialization.write(value)(DefaultFormats)

  override def jsonDecode(json: String): SameEncoding = {
    implicit val formats = DefaultFormats
    parse(json).extract[SameEncoding]
  }
}
