/*
 * Encodes a categorical column as the position of each value in its category list, with -1 for
 * null or unknown values, and decodes positions back to values. The constructor finds the column
 * in the schema, takes its data type, and builds forward and reverse maps from the list.
 * transformSchema rewrites the column type in a new schema and may replace the stored dataType.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.types._
import com.ibm.spss.ml.classificationandregression.tree.c5.dp.MetaUtils._

class CategoricalEncoder (
    val name: String,
    schema: StructType,
    val values: Array[String]) extends Encoder with MatchField with Serializable {

  def this(field: StructField, schema: StructType) = {
    this(field.name, schema, Encoder.getCategories(field))
  }
  
  override def matchField(schema: StructType): Int = {
     idx = indexOf(name, schema) 
     idx
  }
  
  /**
   * Declared before dataType and map on purpose: dataType reads schema.fields(idx), and map
   * converts each category to dataType.
   */
  var idx: Int = matchField(schema)
  
  override var dataType: DataType = schema.fields(idx).dataType
  
  var hasValues = values.length > 0
  
  /**
   * Each category, converted to the column type, maps to its list position, so a three-entry list
   * gives keys for 0, 1 and 2.
   */
  val map = values.zipWithIndex.map(x => (DataReader.toDataType(x._1, dataType), x._2.toInt)).toMap 
  
  val reverseMap = map.map(_.swap)
    
  /**
   * Null and unmatched values both give -1. For types other than string and boolean, the position
   * is converted back to the column type.
   */
  override def encode(value: Any): Any = {
    val v = if (value == null) -1 else map.getOrElse(value, -1)
    dataType match {
      case StringType => v
      case BooleanType => v
      case _ => DataReader.toDataType(v, dataType)
    }
  }
  
  override def decode(idx: Int): Any = {
    if (idx < 0) null else reverseMap.getOrElse(idx, null)
  }
  
  override def isMissing(value: Any): Boolean = {
    if (encode(value) == -1) true else false
  }
  
  /**
   * String and boolean columns become IntegerType because encode returns plain Int positions for
   * them. Other types are kept, and the encoder adopts that type as its dataType.
   */
  override def transformSchema(schema: StructType): StructType = {
    val i = matchField(schema)
    if (i != -1) {
      val newFields = schema.fields.map { field =>
        if (field.name == name) {
          val t = field.dataType match {
            case StringType => IntegerType              
            case BooleanType => IntegerType
            case otherType@_ => {
              if (dataType != otherType) dataType = otherType
              otherType
            }
          }
          StructField(field.name, t, field.nullable, field.metadata)          
        } else {
          StructField(field.name, field.dataType, field.nullable, field.metadata)
        }
      }
      StructType(newFields)       
    } else {
      schema
    }
  }
  
}
