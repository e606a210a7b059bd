/*
 * Reads per-column facts for the C5 tree code from a Spark StructField's attribute metadata (class
 * count, bin count, numeric cutpoints, min and max, whether values go missing) and writes new
 * attribute metadata back into a schema. Each reader first classifies the field with
 * Attribute.fromStructField and picks its answer by attribute kind. The numeric branches then read
 * the nested ML_ATTR metadata, so they expect it to hold the bins, min and max entries.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.utils

import org.apache.spark.sql.types.{MetadataBuilder, StructField, StructType, Metadata => SparkMetadata}

import com.ibm.spss.ml.classificationandregression.tree.c5.dp.{ StatisticKeys => StatKeys }

import com.ibm.spss.ml.attribute._

private[c5] object MetadataUtils {

  def getNumClasses(field: StructField): Option[Int] = Attribute.fromStructField(field) match {
    case _: BinaryAttribute => Some(2)
    case attr: NominalAttribute => attr.getNumValues
    case _: NumericAttribute | UnresolvedAttribute => None
  }

  /**
   * A numeric field has one more bin than it has cutpoints, so three cutpoints give four bins. A
   * nominal field with no value count throws, because None.get throws.
   */
  def getNumBins(field: StructField, maxBins: Int): Int = Attribute.fromStructField(field) match {
    case _: BinaryAttribute => 2
    case attr: NominalAttribute => attr.getNumValues.get
    case numeric: NumericAttribute => {
      val bins = field.metadata.getMetadata(AttributeKeys.ML_ATTR).getDoubleArray(StatKeys.BINS)
      bins.length + 1
    }
    case _ => 0
  }

  def getContinuousCutpoints(field: StructField): Option[Array[Double]] = Attribute.fromStructField(field) match {
    case numeric: NumericAttribute => {
      Some(field.metadata.getMetadata(AttributeKeys.ML_ATTR).getDoubleArray(StatKeys.BINS))
    }
    case _: BinaryAttribute => None
    case _: NominalAttribute => None
    case UnresolvedAttribute => None
  }

  def getMin(field: StructField): Double = {
    if (!Attribute.fromStructField(field).isInstanceOf[NumericAttribute]) {
      Double.MinValue
    } else {
      field.metadata.getMetadata(AttributeKeys.ML_ATTR).getDouble(AttributeKeys.MIN)
    }
  }

  def getMax(field: StructField): Double = {
    if (!Attribute.fromStructField(field).isInstanceOf[NumericAttribute]) {
      Double.MaxValue
    } else {
      field.metadata.getMetadata(AttributeKeys.ML_ATTR).getDouble(AttributeKeys.MAX)
    }
  }

  /**
   * Both an absent missing rate and a rate of exactly 0.0 give false. Any other rate gives true,
   * even a negative one.
   */
  def getSomeMiss(field: StructField): Boolean = {
    val metadata = field.metadata.getMetadata(AttributeKeys.ML_ATTR)
    if (!metadata.contains(StatKeys.MISSING_RATE)) {
      false
    } else {
      val missingRate = metadata.getDouble(StatKeys.MISSING_RATE)
      if (missingRate == 0.0D) {
        false
      } else {
        true
      }
    }
  }

  /**
   * This changes the caller's schema, because it writes the rebuilt field into schema.fields at
   * idx. Other metadata keys are kept, and only ML_ATTR is replaced.
   */
  def toMetadata(schema: StructType, idx: Int, meta: SparkMetadata): Unit = {
    val field = schema.fields(idx)
    val metadata = if (field.metadata.contains(AttributeKeys.ML_ATTR)) {
      new MetadataBuilder().withMetadata(field.metadata)
        .putMetadata(AttributeKeys.ML_ATTR, meta).build
    } else {
      new MetadataBuilder().putMetadata(AttributeKeys.ML_ATTR, meta).build
    }
    schema.fields.update(idx, StructField(field.name, field.dataType, field.nullable, metadata))
  }

}
