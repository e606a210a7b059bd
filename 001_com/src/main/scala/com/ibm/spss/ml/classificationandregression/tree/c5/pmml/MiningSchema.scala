/*
 * Holds the columns a model uses and how each is used, and converts that description between a
 * Spark schema, JSON text and objects. fromSchema marks the column whose name equals the target as
 * predicted and every other column as active. toJson writes an object whose miningFields entry
 * maps each name to a [usageType, opType] array, and fromJson reads that same shape back.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import com.qualara.json.JsonWriter
import scala.util.parsing.json._
import com.ibm.spss.ml.attribute.Attribute
import org.apache.spark.sql.types.StructType

class MiningSchema(val miningFields: Array[MiningField]) extends Serializable {

  /**
   * Empty when no field has predicted usage, for example when fromSchema got a target name absent
   * from the schema.
   */
  val targets = miningFields.filter(_.usageType == UsageType.predicted)

  def toJson: JsonWriter = {
    var json = new JsonWriter(false).openObject()
    json.field("miningFields").openObject()
    for (miningField <- miningFields) {
      json.field(miningField.name).openArray()
      json = json.value(miningField.usageType.toString()).value(miningField.opType.toString())
      json.closeArray()
    }
    json.closeObject()
    json.closeObject()
  }

}

object MiningSchema extends Serializable {

  def fromSchema(schema: StructType, target: String): MiningSchema = {
    val dataFields = schema.fields.map { x =>
      val attr = Attribute.fromStructField(x)
      val usageType = if (x.name == target) UsageType.predicted else UsageType.active
      new MiningField(x.name, usageType, OpType.fromDF(attr))
    }
    new MiningSchema(dataFields)
  }

  def fromJson(str: String): MiningSchema = {
    val mining = JSON.parseFull(str.toString())
    val miningFields = new scala.collection.mutable.ListBuffer[MiningField]
    // each mining field is stored as name -> [usageType, opType]
    mining match {
      // Any other parse result, or a miningFields value that is not an object, matches no case and
      // throws a MatchError.
      case Some(m: Map[String, Any] @unchecked) =>
        m("miningFields") match {
          case x: Map[_, _] =>
            for ((k, v) <- x) {
              val value = v.asInstanceOf[List[String]]
              val name = k.asInstanceOf[String].toString()
              val usageType = UsageType.fromString(value(0).toString())
              val opType = OpType.fromString(value(1).toString())
              val miningField = new MiningField(name, usageType, opType)
              miningFields.append(miningField)
            }
            new MiningSchema(miningFields.toArray)
        }
    }
  }
}
