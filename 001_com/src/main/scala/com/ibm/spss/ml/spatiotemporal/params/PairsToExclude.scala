package com.ibm.spss.ml.spatiotemporal.params

import com.qualara.analyticframework.api.parameters.values.{ ListParamValue, StringParamValue, StructParamValue }
import com.qualara.analyticframework.api.parameters.Parameter
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s._
import org.json4s.DefaultFormats
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

case class PairsToExclude(val params: List[(String, String)]) {
  /**
   * Turns each pair into a struct whose fields "0" and "1" hold the left and right strings, and
   * wraps all of them in one list-valued parameter named "PairsToExclude".
   */
  private[spss] def toAF = new Parameter("PairsToExclude", new ListParamValue(params.map {
    case (l, r) =>
      new StructParamValue(new Parameter("0", new StringParamValue(l)), new Parameter("1", new StringParamValue(r)))
  }.toArray: _*))
}

/**
 * Spark param that stores the pairs; the default validator accepts every value.
 */
class PairsToExcludeParam(parent: Identifiable, name: String, doc: String,
                          isValid: PairsToExclude => Boolean = (in: PairsToExclude) => true)
    extends Param[PairsToExclude](parent, name, doc, isValid) {

  override def jsonEncode(value: PairsToExclude): String = {
    // Each pair becomes a two-element array, so List(("a","b")) encodes as {"params":[["a","b"]]},
    // the shape that jsonDecode reads back.
    val json = "params" -> value.params.map {
      case w => List(w._1, w._2)
    }

    compact(render(json))
  }

  override def jsonDecode(json: String): PairsToExclude = {
    implicit val formats = DefaultFormats
    // each entry is a two-element array [left, right]
    val params = (parse(json) \ "params").children.map { w =>
      // Only the first two elements of an entry are used; an entry with fewer than two throws on
      // indexing. A missing "params" key yields an empty list.
      val lt = w.children.map { v => v.extract[String] }
      (lt(0), lt(1))
    }
    PairsToExclude(params)
  }
}
