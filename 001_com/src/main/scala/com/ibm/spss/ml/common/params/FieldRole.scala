/*
 * Defines Spark ML param mixins that hold the column names for each modeling role (target, inputs,
 * weights, record IDs), each with a getter and a setter. ProcessCommonRoles fills those params
 * from the field-role metadata in a schema. HasTargetField keeps targetField and labelCol in step,
 * so setting either one through its setter writes both. processRoles looks params up by name, so
 * it only touches the role params that the concrete class actually mixes in.
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.{Param, Params, StringArrayParam}
import org.apache.spark.sql.types.StructType
import com.ibm.spss.ml.attribute.{UnresolvedAttribute, Attribute, Role => RoleAttr}

trait HasLabelCol extends Params {
  
  final val labelCol: Param[String] = new Param[String](this, "labelCol", "label column name")
  
  setDefault(labelCol, "label")
  
  final def getLabelCol: String = $(labelCol)
}

trait HasFeaturesCol extends Params {
  
  final val featuresCol: Param[String] = new Param[String](this, "featuresCol", "features column name")
  
  setDefault(featuresCol, "features")
  
  final def getFeaturesCol: String = $(featuresCol)

  def setFeaturesCol(value: String): this.type = set(featuresCol, value)
}

trait HasTargetField extends Params with HasLabelCol {
  
  val targetField: Param[String] = new Param[String](this, "targetField", "Target field name")
  
  setDefault(targetField, "label")
  
  def getTargetField: String = $(targetField)

  /**
   * Both params get the same value; the result of the second set is returned as this.type.
   */
  def setTargetField(value: String): this.type = {
    set(targetField, value)
    set(labelCol, value)
  } 

  /**
   * Routing through setTargetField means labelCol and targetField cannot drift apart through the
   * setters.
   */
  def setLabelCol(value: String): this.type = setTargetField(value)
}

trait HasTargetFieldList extends Params {
  
  val targetFieldList : StringArrayParam = new StringArrayParam(this, "targetFieldList", "A list of target fields")
  
  def getTargetFieldList: Array[String] = $(targetFieldList)
  
  def setTargetFieldList(value: Array[String]): this.type = set(targetFieldList, value)
}

trait HasInputFieldList extends Params with HasFeaturesCol {
  
  val inputFieldList = new StringArrayParam(this, "inputFieldList", "A list of input fields")

  def getInputFieldList: Array[String] = $(inputFieldList)

  def setInputFieldList(value: Array[String]): this.type = set(inputFieldList, value)
}

trait HasFreqField extends Params {
  
  val freqField = new Param[String](this, "freqField", "Frequency weight field")
  
  setDefault(freqField, "")
  
  def getFreqField: String = $(freqField)
  
  def setFreqField(value: String): this.type = set(freqField, value)
}

trait HasAnalysisWeightField extends Params {
  
  val analysisWeightField = new Param[String](this, "analysisWeightField", "Analysis weight field")
  
  setDefault(analysisWeightField, "")
  
  def getAnalysisWeightField: String = $(analysisWeightField)
  
  def setAnalysisWeightField(value: String): this.type = set(analysisWeightField, value)
}

trait HasRegrWeightField extends Params {
  
  /**
   * With no default, getRegrWeightField throws from $ until a value is set; the same holds for
   * recordIDField and both list params.
   */
  val regrWeightField = new Param[String](this, "regrWeightField", "Regression weight field")
  
  def getRegrWeightField: String = $(regrWeightField)
  
  def setRegrWeightField(value: String): this.type = set(regrWeightField, value)
}

trait HasRecordIDField extends Params {
  
  val recordIDField = new Param[String](this, "recordIDField", "Record ID field")
  
  def getRecordIDField: String = $(recordIDField)
  
  def setRecordIDField(value: String): this.type = set(recordIDField, value)
}

trait HasRecordIDFieldList extends Params {
  
  val recordIDFieldList : StringArrayParam = new StringArrayParam(this, "recordIDFieldList", "A list of record ID fields")
  
  def getRecordIDFieldList: Array[String] = $(recordIDFieldList)
  
  def setRecordIDFieldList(value: Array[String]): this.type = set(recordIDFieldList, value)
}

trait ProcessCommonRoles extends Params {
  
  // Fills the role params from the schema's field roles, but only when none of them was explicitly set
  def processRoles(schema: StructType) {
    // Each tuple is (param name, schema role, whether the param takes every matching field rather
    // than one), filtered to the params this class defines.
    val allParams = Seq(("targetField", RoleAttr.TARGET, false),
                       ("targetFieldList", RoleAttr.TARGET, true),
                       ("inputFieldList", RoleAttr.INPUT, true),
                       ("freqField", RoleAttr.FREQ_WEIGHT, false),
                       ("analysisWeightField", RoleAttr.ANALYSIS_WEIGHT, false),
                       ("regrWeightField", RoleAttr.REG_WEIGHT, false),
                       ("recordIDField", RoleAttr.RECORD_ID, false),
                       ("recordIDFieldList", RoleAttr.RECORD_ID, true))
                       .filter{ p=>hasParam(p._1) }
    
    val allMissing = allParams.forall{ p=> 
      val param = getParam(p._1)
      // A param counts as missing if it is unset or set equal to its default, so an explicit
      // setTargetField("label") still lets the schema fill roles.
      !isSet(param) || (hasDefault(param) && getDefault(param)==get(param))
    }
    // All role params are refilled together or none are; one explicit user setting blocks the
    // whole step.
    if(allMissing){
      // Fields with no readable attribute or no role default to INPUT; duplicate field names keep
      // the last entry in toMap.
      val roles = schema.map{ x => 
        val attr = Attribute.fromStructField(x)
        val role = attr match {
          case UnresolvedAttribute =>
            RoleAttr.INPUT
          case attr: Attribute =>
            if(attr.role.isDefined) {
              attr.role.get
            } else {
              RoleAttr.INPUT
            }
        }
        
        (x.name, role)
      }.toMap
      
      
      // Field order follows the map's iteration, which need not match the schema order.
      def getFieldsOfRole(role:RoleAttr.Value): Array[String] = roles.filter(_._2==role).keys.toArray
      
      allParams.foreach{ p => 
        val fields = getFieldsOfRole(p._2)
      
        if(fields.nonEmpty){
           // Scalar params take one field, so with two TARGET fields a and b, targetFieldList gets
           // both but targetField gets a single one. Setting by name bypasses setTargetField, so
           // labelCol is not updated here.
           set( p._1, if(p._3) fields else fields(0))
        }
      }
    }
  }

}
