/*
 * Encodes a numeric column as a bin index, found by binary search over bin boundaries taken from
 * the field metadata. Null encodes as -1. Decoding returns no value, and a value counts as missing
 * when it is null or NaN.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import java.util.Arrays

import org.apache.spark.sql.types._
import com.ibm.spss.ml.classificationandregression.tree.c5.dp.MetaUtils._

class ContinuousEncoder(
    val name: String, 
    schema: StructType,
    val values: Array[Double],
    var isEncode: Boolean = false) extends Encoder with MatchField with Serializable {
  
  def this(field: StructField, schema: StructType) = {
    this(field.name, schema, Encoder.getBins(field), false)
  }
  
  override def matchField(schema: StructType): Int = {
     idx = indexOf(name, schema) 
     idx
  }
  
  var idx: Int = matchField(schema)  
  
  override var dataType: DataType = schema.fields(idx).dataType
  
  // Returns the insertion point when the value is not found
  def binarySearch(values: Array[Double], value: Double): Int = {    
    val i = Arrays.binarySearch(values, value) 
    if (i < 0) (-i - 1) else i  
  }
  
  override def encode(value: Any): Any = {
    if (value == null) -1 else binarySearch(values, value.asInstanceOf[Double])
  }
  
  override def decode(idx: Int): Any = Double.NaN
  
  override def isMissing(value: Any): Boolean = {
    value match {
      case n: Double => if (n.isNaN) true else false
      case f: Float => if (f.isNaN) true else false
      case r => if (r == null) true else false
    }
  }

}
