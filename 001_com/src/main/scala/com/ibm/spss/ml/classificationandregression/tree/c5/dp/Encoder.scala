/*
 * Defines the encode, decode and missing-value contract shared by column encoders, with transform
 * delegating to encode. The helpers build an encoder from a field's attribute metadata: nominal
 * fields get a CategoricalEncoder, all others a ContinuousEncoder.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.types._
import com.ibm.spss.ml.attribute._

trait Encoder extends ValueTransformer {
  
  override def transform(value: Any): Any = encode(value)
  
  def encode(value: Any): Any
  
  def decode(idx: Int): Any
  
  def isMissing(value: Any): Boolean

}

object Encoder extends Serializable {
  
  def formStructField(field: StructField, schema: StructType): Encoder = {
    val attr = Attribute.fromStructField(field)
    if (attr.isNominal) new CategoricalEncoder(field, schema) else new ContinuousEncoder(field, schema)  
  }
  
  /**
   * Returns the BINS double array from the field metadata, or an empty array when the key is
   * absent or the stored array is null.
   */
  def getBins(field: StructField): Array[Double] = {
    if (field.metadata.contains(StatisticKeys.BINS)) {
      val bins = field.metadata.getDoubleArray(StatisticKeys.BINS)    
      if (bins != null && bins.length >= 0)
        bins
      else
        Array.empty[Double]  	
    } else {
      Array.empty[Double]  	  
    }    
  }
  
  /**
   * Only nominal and binary attributes are matched. An attribute with no values gives an empty
   * list.
   */
  def getCategories(field: StructField): Array[String] = {  
    val attr = Attribute.fromStructField(field)      
    val values = attr match {
      case nominal: NominalAttribute => nominal.values
      case binary: BinaryAttribute => binary.values      
    }      
    values.getOrElse(Array.empty[String])
  }
  
}
