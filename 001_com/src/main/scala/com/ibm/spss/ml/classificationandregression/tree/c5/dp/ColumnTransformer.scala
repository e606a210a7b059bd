package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import scala.collection.mutable.ListBuffer

import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.StructType
import org.json4s.DefaultFormats
import org.json4s.JNothing
import org.json4s.JValue
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

import com.ibm.spss.ml.classificationandregression.tree.c5.dp.MetaUtils.indexOf

/**
 * The root class for column transformer, which is for data preparation.
 */
trait ColumnTransformer extends Serializable {
  /**
   * Return a new schema from the input, based on the transformation.
   * By default the input schema is returned unchanged.
   */
  def transformSchema(schema: StructType): StructType = schema
}

/**
 * Transformer that removes the column with the given name.
 */
class ExcludeTransformer(val name: String) extends ColumnTransformer {
  /**
   * Exclude the field with given name
   */
  override def transformSchema(schema: StructType): StructType = {
    // Null fields and fields with a null name are dropped as well. Every field matching the name
    // is removed, not just the first.
    val filtered = schema.fields.filter { x => x != null && x.name != null && !x.name.equals(name) }
    new StructType(filtered)
  }
}

/**
 * Transformer that keeps only the input, target, frequency and weight fields.
 */
case class InputTransformer(val inputFields: Array[String], val targetField: Array[String], val freqField: String = null, val analysisWeightField: String = null) extends ColumnTransformer {
  // inputs first, then frequency and weight fields if set, then the targets
  val fields = {
    // Example: inputs ["a","b"], freq "f", weight "" and target ["y"] give ["a","b","f","y"]. An
    // empty string counts as unset.
    var names = inputFields
    if (freqField != null && freqField.length != 0) {
      names ++= Array(freqField)
    }
    if (analysisWeightField != null && analysisWeightField.length != 0) {
      names ++= Array(analysisWeightField)
    }
    if (targetField != null && targetField.length != 0) {
      names ++= targetField
    }
    names
  }

  /**
   * Get structure field by the given name from the input schema
   */
  def getField(schema: StructType, name: String): StructField = {
    // A negative index means the name is not in the schema.
    val index = indexOf(name, schema)
    if (index >= 0) {
      val field: StructField = schema.fields(index)
      // Timestamp fields are never kept, so they are treated the same as absent ones.
      if (!DataReader.isTimeStamp(field.dataType))
        return field
    }
    null
  }

  /**
   * Keep the fields for the input/output/freq/weight
   */
  override def transformSchema(schema: StructType): StructType = {
    // The output order follows fields, not the input schema. Names missing from the schema or
    // holding timestamps are dropped without error.
    val filtered = fields.map { x => getField(schema, x) }.filter { x => x != null }
    new StructType(filtered)
  }
}

/**
 * Companion object of ColumnTransformer to implement the method of json4s,
 * includes jValueEncode, jValueDecode and decodeValue.
 */
object ColumnTransformer {
  /**
   * Encode ColumnTransformer
   */
  def jValueEncode(transformer: ColumnTransformer): org.json4s.JValue = {
    val json: org.json4s.JValue = transformer match {
      case transformer if (transformer.isInstanceOf[InputTransformer]) => {
        val inputTransformer = transformer.asInstanceOf[InputTransformer]
        (("inputFields" -> inputTransformer.inputFields.toList)
          ~ ("targetField" -> inputTransformer.targetField.toList)
          ~ ("freqField" -> inputTransformer.freqField)
          ~ ("analysisWeightField" -> inputTransformer.analysisWeightField))
      }
      case exclude if (transformer.isInstanceOf[ExcludeTransformer]) => {
        ("name" -> exclude.asInstanceOf[ExcludeTransformer].name)
      }
      case _ => { null }
    }
    render(json)
  }

  /**
   * Decode ColumnTransformer array
   */
  def jValueDecode(jValue: JValue, schema: StructType): Array[ColumnTransformer] = {
    implicit val formats = DefaultFormats
    val filters = new ListBuffer[ColumnTransformer]()
    jValue match {
      case JArray(children) => {
        // Transformers keep the order of the JSON array.
        children.map { w => { filters.append(decodeValue(w, schema)) } }
        filters.toArray
      }
      // Only a JSON array is accepted; anything else throws.
      case _ => throw new IllegalArgumentException(s"Cannot decode JValue to StructType.")
    }
  }

  /**
   * Decode each ColumnTransformer
   */
  def decodeValue(jValue: JValue, schema: StructType): ColumnTransformer = {
    implicit val formats = DefaultFormats
    // Decoding relies on the "name" key, which only ExcludeTransformer writes; an object without
    // it is read as an InputTransformer.
    val value = jValue \ "name"
    val transformer = value match {
      case JNothing => {
        val inputFields = (jValue \ "inputFields").extract[Array[String]]
        val targetField = (jValue \ "targetField").extract[Array[String]]
        val freqField = (jValue \ "freqField").extract[String]
        val analysisWeightField = (jValue \ "analysisWeightField").extract[String]
        new InputTransformer(inputFields = inputFields, targetField = targetField, freqField = freqField, analysisWeightField = analysisWeightField)
      }
      case _ => {
        val name = (jValue \ "name").extract[String]
        new ExcludeTransformer(name = name)
      }
    }
    transformer
  }
}
