/*
 * Holds a forecasting target-order setting: lists of target names plus non-seasonal, seasonal and
 * second-seasonal order integers and a transformation type. It converts to a nested
 * analytic-framework struct via toAF and to and from JSON through the companion object.
 * TargetOrderListParam stores a list of these as a Spark ML param, serialising it as a JSON array
 * of per-item objects.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.values._
import com.qualara.analyticframework.api.parameters._
import com.qualara.analyticframework.api.parameters.{Parameter => AfParameter}
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonAST.{JArray, JString}
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods._

case class TargetOrderList(targetList: List[List[String]],
    nonSeasonal: List[Int] = List(),
    seasonal: List[Int] = List(),
    secondSeasonal: List[Int] = List(),
    transType: String = "none") {

   /**
    * Empty order lists are left out, while targetList and transformationType are always written;
    * e.g. nonSeasonal = List(1,0,1) with the other lists empty yields targetList, noSeasonal and
    * transformationType.
    */
   private[spss] def toAF: ParamValue = {
      var seq: Seq[AfParameter] = Seq()
      seq :+= new AfParameter("targetList", new ListParamValue(targetList.map(s=>new ListParamValue(s.map(new StringParamValue(_)).toArray)).toArray))
      if (!nonSeasonal.isEmpty) {
        seq :+= new AfParameter("noSeasonal", new ListParamValue(nonSeasonal.map(x => new IntParamValue(x)).toArray))
      }
      if (!seasonal.isEmpty) {
         seq :+= new AfParameter("seasonal", new ListParamValue(seasonal.map(x => new IntParamValue(x)).toArray))
      }
      if (!secondSeasonal.isEmpty) {
         seq :+= new AfParameter("secondSeasonal", new ListParamValue(secondSeasonal.map(x => new IntParamValue(x)).toArray))
      }  
      seq :+= new AfParameter("transformationType", new StringParamValue(transType))  
      new StructParamValue(seq.toArray)      
   }
}

object TargetOrderList {
   /**
    * Unlike toAF, every field is written, including empty lists, under the case-class names
    * "nonSeasonal" and "transType".
    */
   def jValueEncode(value: TargetOrderList): JValue = {
      val json = (("targetList" -> value.targetList.map(_.map(JString(_)))) ~
         ("nonSeasonal" -> value.nonSeasonal) ~
         ("seasonal" -> value.seasonal) ~
         ("secondSeasonal" -> value.secondSeasonal) ~
         ("transType" -> value.transType))
      render(json)
   }
   
   def jValueDecode(jValue: JValue): TargetOrderList = {
      implicit val formats = DefaultFormats
      // A missing targetList yields an empty list, because JNothing has no children.
      val targetList = (jValue \ "targetList").children.map(_.children.map(_.extract[String]))
      val nonSeasonal = (jValue \ "nonSeasonal").extractOrElse(List[Int]())
      val seasonal = (jValue \ "seasonal").extractOrElse(List[Int]())
      val secondSeasonal = (jValue \ "secondSeasonal").extractOrElse(List[Int]())
      // transType has no default here, so extract throws if the key is absent.
      val transType = (jValue \ "transType").extract[String]
      TargetOrderList(targetList, nonSeasonal, seasonal, secondSeasonal, transType)
   }
}

/**
 * isValid defaults to accepting every list.
 */
class TargetOrderListParam(parent: Identifiable, name: String, doc: String, isValid: List[TargetOrderList] => Boolean = (_: List[TargetOrderList]) => true)
  extends Param[List[TargetOrderList]](parent, name, doc, isValid) {
  
  override def jsonEncode(value: List[TargetOrderList]): String = {
    compact(render(JArray(value.map(TargetOrderList.jValueEncode))))
  }
  
  override def jsonDecode(json: String): List[TargetOrderList] = {
    // Expects a top-level JSON array and decodes each element independently.
    parse(json).children.map(TargetOrderList.jValueDecode(_))
  }

}
