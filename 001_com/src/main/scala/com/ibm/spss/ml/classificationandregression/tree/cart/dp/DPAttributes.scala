/*
 * Wraps generic attribute types with statistics from a data-preparation pass: category counts for
 * nominal and binary fields, and bin boundaries, a mean and a coefficient of variation for numeric
 * fields. Each companion's fromStructField resolves the field's attribute, reads the nested
 * DP_METADATA block and returns None when the attribute kind does not match. The case classes are
 * immutable, so every with* method returns a copy. toMetadata merges the stored statistics onto
 * the attribute's own metadata, and InvalidDPAttribute stands for a field with no usable
 * attribute.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.BinaryAttribute
import com.ibm.spss.ml.attribute.NominalAttribute
import com.ibm.spss.ml.attribute.NumericAttribute
import com.ibm.spss.ml.attribute.UnresolvedAttribute
import org.apache.spark.sql.types.Metadata
import org.apache.spark.sql.types.MetadataBuilder
import org.apache.spark.sql.types.StructField

/**
 * Common view of a field's attribute plus its statistics; the nominal and numeric checks delegate
 * to the wrapped attribute, while ordinal status and validity are decided by each implementation.
 */
private[cart] trait DPAttribute {

  def isNominal: Boolean = attribute.isNominal

  def isOrdinal: Boolean

  def isNumeric: Boolean = attribute.isNumeric

  def isValid: Boolean
  
  def attribute: Attribute
  
  def toMetadata(withType: Boolean): Metadata
}

/**
 * Built on UnresolvedAttribute; it is the only implementation here whose isValid is false and the
 * only one whose toMetadata passes withType on.
 */
private[cart] object InvalidDPAttribute extends DPAttribute {
  
  override val attribute: Attribute = UnresolvedAttribute
  
  override def toMetadata(withType: Boolean): Metadata = attribute.toMetadataImpl(withType)

  override def isOrdinal: Boolean = false

  override def isValid: Boolean = false
}

private[cart] object DPNominalAttribute extends DPExtendAttributeFactory with Serializable {

  def apply(valueCounts: Array[Long], other: NominalAttribute): DPNominalAttribute =
    new DPNominalAttribute(Some(valueCounts), other)
  /**
   * Precondition: the field metadata must hold a DP_METADATA block, because Spark's
   * Metadata.getMetadata throws when the key is absent. A nominal field without CATE_COUNTS still
   * yields Some with counts None.
   */
  override def fromStructField(field: StructField): Option[DPNominalAttribute] = {
    val attribute = Attribute.fromStructField(field)
    val meta = field.metadata
    attribute match {
      case nominal: NominalAttribute =>
        val dpMeta = meta.getMetadata(MetadataKeys.DP_METADATA)
        if (dpMeta.contains(MetadataKeys.CATE_COUNTS)) {
          Some(DPNominalAttribute(dpMeta.getLongArray(MetadataKeys.CATE_COUNTS),nominal))
        } else {
          Some(DPNominalAttribute(None, nominal))
        }
      case _ => Option.empty[DPNominalAttribute]
    }
  }
}

private[cart] case class DPNominalAttribute(counts: Option[Array[Long]] = None, override val attribute: NominalAttribute) extends DPAttribute {
  
  def withAttribute(attribute: NominalAttribute): DPNominalAttribute = copy(attribute = attribute)
  
  /**
   * Counts are written at the top level of the returned Metadata, next to the attribute's own
   * keys, rather than inside a DP_METADATA block; withType is ignored here.
   */
  override def toMetadata(withType: Boolean): Metadata = {
    val meta = attribute.toMetadata()
    val metaBuilder = new MetadataBuilder().withMetadata(meta)
    if (counts.isDefined)
      metaBuilder.putLongArray(MetadataKeys.CATE_COUNTS, counts.get)
    metaBuilder.build()
  }

  // index of the category with the largest count
  def mode(): Int = {
    // maxBy keeps the first maximum, so ties go to the lowest index: counts [3, 7, 7] give 1.
    // Counts that are defined but empty make maxBy throw, while no counts at all give 0.
    if (counts.isDefined) {
      counts.get.zipWithIndex.maxBy(_._1)._2
    } else {
      0
    }
  }

  def getValueCounts: Array[Long] = counts.getOrElse(Array.empty[Long])
  
  def withCounts(valueCounts: Array[Long]): DPNominalAttribute = copy(counts = Some(valueCounts))

  override def isValid: Boolean = true
  
  /**
   * Ordinal only when the nominal attribute says so explicitly; an unknown ordinal flag counts as
   * false.
   */
  override def isOrdinal: Boolean = attribute.isOrdinal.getOrElse(false)
}

private[cart] object DPBinaryAttribute extends DPExtendAttributeFactory with Serializable {

  def apply(valueCounts: Array[Long], other: BinaryAttribute): DPBinaryAttribute = new DPBinaryAttribute(Some(valueCounts), other)
  /**
   * Reads the same way as the nominal factory but matches BinaryAttribute, so it needs the
   * DP_METADATA block too.
   */
  override def fromStructField(field: StructField): Option[DPBinaryAttribute] = {
    val attribute = Attribute.fromStructField(field)
    val meta = field.metadata
    attribute match {
      case binary: BinaryAttribute =>
        val dpMeta = meta.getMetadata(MetadataKeys.DP_METADATA)
        if (dpMeta.contains(MetadataKeys.CATE_COUNTS)) {
          Some(DPBinaryAttribute(dpMeta.getLongArray(MetadataKeys.CATE_COUNTS),binary))
        } else {
          Some(DPBinaryAttribute(None, binary))
        }
      case _ => Option.empty[DPBinaryAttribute]
    }
  }
}

private[cart] case class DPBinaryAttribute(counts: Option[Array[Long]] = None, override val attribute: BinaryAttribute) extends DPAttribute {
  
  def withAttribute(attribute: BinaryAttribute): DPBinaryAttribute = copy(attribute = attribute)
  
  override def toMetadata(withType: Boolean): Metadata = {
    val meta = attribute.toMetadata()
    val metaBuilder = new MetadataBuilder().withMetadata(meta)
    if (counts.isDefined)
      metaBuilder.putLongArray(MetadataKeys.CATE_COUNTS, counts.get)
    metaBuilder.build()
  }

  // index of the category with the largest count
  def mode(): Int = {
    // Same tie rule as the nominal mode: the lowest index among equal counts wins.
    if (counts.isDefined) {
      counts.get.zipWithIndex.maxBy(_._1)._2
    } else {
      0
    }
  }

  def getValueCounts: Array[Long] = counts.getOrElse(Array.empty[Long])
  
  def withCounts(valueCounts: Array[Long]): DPBinaryAttribute = copy(counts = Some(valueCounts))

  override def isValid: Boolean = true
  
  /**
   * A binary attribute is never treated as ordinal.
   */
  override def isOrdinal: Boolean = false

}

private[cart] object DPNumericAttribute extends DPExtendAttributeFactory with Serializable {

  def apply(binList: Array[Double], other: NumericAttribute): DPNumericAttribute = new DPNumericAttribute(Some(binList), None, None, other)
  def apply(binList: Array[Double], mean: Double, other: NumericAttribute): DPNumericAttribute = new DPNumericAttribute(Some(binList), Some(mean), None, other)
  def apply(binList: Array[Double], mean: Double, cv: Double, other: NumericAttribute): DPNumericAttribute = new DPNumericAttribute(Some(binList), Some(mean), Some(cv), other)
  
  /**
   * Missing keys get defaults: no CONT_BINS gives Some(empty array) and no AVERAGE gives
   * Some(NaN), so a numeric result always has defined bins and mean. cv stays None unless the
   * average, count and variance are all present.
   */
  override def fromStructField(field: StructField): Option[DPNumericAttribute] = {
    val attribute = Attribute.fromStructField(field)
    val meta = field.metadata
    attribute match {
      case numeric: NumericAttribute =>
        val dpMeta = meta.getMetadata(MetadataKeys.DP_METADATA)
        val bins =
          if (dpMeta.contains(MetadataKeys.CONT_BINS)) {
            Some(dpMeta.getDoubleArray(MetadataKeys.CONT_BINS))
          } else {
            Some(Array.empty[Double])
          }
        val mean = 
          if (dpMeta.contains(MetadataKeys.AVERAGE)) {
            Some(dpMeta.getDouble(MetadataKeys.AVERAGE))
          } else {
            Some(Double.NaN)
          }
        // cv = |sqrt(var) * n / (n - 1) / average|
        val cv = 
          if (dpMeta.contains(MetadataKeys.AVERAGE) && dpMeta.contains(MetadataKeys.VALID_COUNT) && dpMeta.contains(MetadataKeys.VARIANCE)) {
            val average = dpMeta.getDouble(MetadataKeys.AVERAGE)
            val freqW = dpMeta.getDouble(MetadataKeys.VALID_COUNT)
            val variance = dpMeta.getDouble(MetadataKeys.VARIANCE)
            // Example: variance 4, VALID_COUNT 5 and AVERAGE 2 give 2 * 5 / 4 = 2.5, so cv = 1.25.
            // A count of 1 divides by zero, giving Infinity, or NaN when the variance is also
            // zero; a zero average likewise makes cv infinite or NaN.
            val adjV = math.sqrt(variance)*freqW/(freqW - 1)
            Some(math.abs(adjV/average))
          } else {
            Option.empty[Double]
          }
        Some(DPNumericAttribute(bins, mean, cv, numeric))
      case _ => Option.empty[DPNumericAttribute]
    }
  }
}

private[cart] case class DPNumericAttribute(binList: Option[Array[Double]] = None, mean: Option[Double] = None, cv: Option[Double] = None, override val attribute: NumericAttribute) extends DPAttribute {
  
  def withAttribute(attribute: NumericAttribute): DPNumericAttribute = copy(attribute = attribute)
  
  /**
   * cv is not written out, so reading this Metadata back yields a cv only where the variance and
   * count keys are present.
   */
  override def toMetadata(withType: Boolean): Metadata = {
    val meta = attribute.toMetadata()
    val metaBuilder = new MetadataBuilder().withMetadata(meta)
    if (binList.isDefined)
      metaBuilder.putDoubleArray(MetadataKeys.CONT_BINS, binList.get)
    if (mean.isDefined)
      metaBuilder.putDouble(MetadataKeys.AVERAGE, mean.get)
    metaBuilder.build()
  }

  /**
   * NaN marks an absent statistic, so callers must test with isNaN because NaN never compares
   * equal.
   */
  def getMean(): Double = mean.getOrElse(Double.NaN)
  def getCV(): Double = cv.getOrElse(Double.NaN)
  def withCV(cvValue: Double): DPNumericAttribute = copy(cv = Some(cvValue))
  def withBinLists(bins: Array[Double]): DPNumericAttribute = copy(binList = Some(bins))
  def getBinList: Array[Double] = binList.getOrElse(Array.empty[Double])

  override def isValid: Boolean = true

  override def isOrdinal: Boolean = false
}

/**
 * Contract: return None when the field's resolved attribute is not the kind this factory builds.
 */
private[cart] trait DPExtendAttributeFactory {
  def fromStructField(field: StructField): Option[DPAttribute]
}
