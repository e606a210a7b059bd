/*
 * Wraps a Spark column attribute together with data-profile statistics: category counts for
 * nominal and binary columns, and bin edges plus a mean for numeric columns. Each companion's
 * fromStructField reads the base attribute with Attribute.fromStructField and returns None unless
 * it is the matching kind. Otherwise it pulls the optional statistics from the nested metadata
 * stored under DP_METADATA. toMetadata goes the other way, copying the base attribute's metadata
 * and adding the statistics at its top level. The case classes are immutable, and each with*
 * method returns a modified copy.
 */
package com.ibm.spss.ml.dp

import org.apache.spark.sql.types.Metadata
import org.apache.spark.sql.types.MetadataBuilder
import org.apache.spark.sql.types.StructField

import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.BinaryAttribute
import com.ibm.spss.ml.attribute.NominalAttribute
import com.ibm.spss.ml.attribute.NumericAttribute
import com.ibm.spss.ml.attribute.UnresolvedAttribute

/**
 * Common view over profiled attributes: isNominal and isNumeric delegate to the wrapped attribute,
 * while isOrdinal and isValid are decided by each implementation.
 */
trait DPAttribute {
  def isNominal: Boolean = attribute.isNominal
  def isOrdinal: Boolean
  def isNumeric: Boolean = attribute.isNumeric
  def isValid: Boolean
  def attribute: Attribute
  /**
   * Only InvalidDPAttribute passes withType on; the profiled classes call attribute.toMetadata()
   * and ignore it.
   */
  def toMetadata(withType: Boolean): Metadata
}

/**
 * Invalid DP Attribute
 */
object InvalidDPAttribute extends DPAttribute {
  /**
   * Sentinel for columns that could not be resolved; it is the only implementation whose isValid
   * is false.
   */
  override val attribute: Attribute = UnresolvedAttribute
  override def toMetadata(withType: Boolean): Metadata = attribute.toMetadataImpl(withType)
  override def isOrdinal: Boolean = false
  override def isValid: Boolean = false
}

/**
 * DP metadata is a subset of metadata = attribute + other
 * When no additional information is needed, DPAttribute = Attribute
 */
object DPNominalAttribute extends DPExtendAttributeFactory {

  /**
   * Reads DP_METADATA with getMetadata without first checking that the key exists, so the field
   * must carry that nested entry once its attribute is nominal.
   */
  override def fromStructField(field: StructField): Option[DPNominalAttribute] = {
    val attribute = Attribute.fromStructField(field)
    val meta = field.metadata
    attribute match {
      case attr: NominalAttribute => {
        val dpMeta = meta.getMetadata(MetadataKeys.DP_METADATA)
        // Counts are optional; without them counts stays None, mode() falls back to 0 and
        // getValueCounts returns an empty array.
        if (dpMeta.contains(MetadataKeys.CATE_COUNTS)) {
          val counts = dpMeta.getLongArray(MetadataKeys.CATE_COUNTS)
          Some(DPNominalAttribute(counts, attr))
        } else {
          Some(DPNominalAttribute(attribute = attr))
        }
      }
      case _ => None
    }
  }

  /**
   * Convenience constructor that wraps the counts in Some, so the result always reports defined
   * counts.
   */
  def apply(valueCounts: Array[Long], other: NominalAttribute): DPNominalAttribute = {
    new DPNominalAttribute(Some(valueCounts), other)
  }
}
case class DPNominalAttribute(counts: Option[Array[Long]] = None, override val attribute: NominalAttribute)
    extends DPAttribute {

  def withAttribute(attribute: NominalAttribute): DPNominalAttribute = {
    copy(attribute = attribute)
  }

  override def toMetadata(withType: Boolean): Metadata = {
    val meta = attribute.toMetadata()
    // Append DPAttribute to Attribute
    val metaBuilder = new MetadataBuilder().withMetadata(meta)
    // A None count array adds nothing, leaving the metadata equal to the base attribute's own.
    if (counts.isDefined) {
      metaBuilder.putLongArray(MetadataKeys.CATE_COUNTS, counts.get)
    }
    metaBuilder.build()
  }

  def mode(): Int = {
    if (counts.isDefined) {
      // Index of the largest count, with the first index winning ties: counts [3, 7, 7, 1] pair up
      // as (3,0),(7,1),(7,2),(1,3), and the result is 1. A defined but empty array makes maxBy
      // throw.
      counts.get.zipWithIndex.maxBy(_._1)._2
    } else {
      0
    }
  }

  def getValueCounts: Array[Long] = {
    if (counts.isDefined) counts.get else Array.empty[Long]
  }

  def withCounts(valueCounts: Array[Long]): DPNominalAttribute = {
    copy(counts = Some(valueCounts))
  }

  override def isValid: Boolean = true

  /**
   * The underlying ordinal flag is an Option; an unset flag counts as not ordinal.
   */
  override def isOrdinal: Boolean = if (attribute.isOrdinal.isDefined) attribute.isOrdinal.get else false
}

object DPBinaryAttribute extends DPExtendAttributeFactory {

  override def fromStructField(field: StructField): Option[DPBinaryAttribute] = {
    val attribute = Attribute.fromStructField(field)
    val meta = field.metadata
    attribute match {
      // Same lookup as the nominal factory, but it matches only BinaryAttribute; the result stores
      // the attribute in a NominalAttribute-typed field.
      case attr: BinaryAttribute => {
        val dpMeta = meta.getMetadata(MetadataKeys.DP_METADATA)
        if (dpMeta.contains(MetadataKeys.CATE_COUNTS)) {
          val counts = dpMeta.getLongArray(MetadataKeys.CATE_COUNTS)
          Some(DPBinaryAttribute(counts, attr))
        } else {
          Some(DPBinaryAttribute(attribute = attr))
        }
      }
      case _ => None
    }
  }

  def apply(valueCounts: Array[Long], other: NominalAttribute): DPBinaryAttribute = {
    new DPBinaryAttribute(Some(valueCounts), other)
  }
}
case class DPBinaryAttribute(counts: Option[Array[Long]] = None, override val attribute: NominalAttribute)
    extends DPAttribute {

  def withAttribute(attribute: NominalAttribute): DPBinaryAttribute = {
    copy(attribute = attribute)
  }

  override def toMetadata(withType: Boolean): Metadata = {
    val meta = attribute.toMetadata()
    val metaBuilder = new MetadataBuilder().withMetadata(meta)
    if (counts.isDefined) {
      metaBuilder.putLongArray(MetadataKeys.CATE_COUNTS, counts.get)
    }
    metaBuilder.build()
  }

  def mode(): Int = {
    if (counts.isDefined) {
      // Same first-maximum rule as the nominal mode: counts [5, 5] give 0.
      counts.get.zipWithIndex.maxBy(_._1)._2
    } else {
      0
    }
  }
  def getValueCounts: Array[Long] = {
    if (counts.isDefined) counts.get else Array.empty[Long]
  }
  def withCounts(valueCounts: Array[Long]): DPBinaryAttribute = {
    copy(counts = Some(valueCounts))
  }

  override def isValid: Boolean = true

  /**
   * Binary columns are never treated as ordinal, whatever the wrapped attribute says.
   */
  override def isOrdinal: Boolean = false
}

object DPNumericAttribute extends DPExtendAttributeFactory {

  def apply(binList: Array[Double], other: NumericAttribute): DPNumericAttribute = {
    new DPNumericAttribute(Some(binList), None, other)
  }

  def apply(binList: Array[Double], mean: Double, other: NumericAttribute): DPNumericAttribute = {
    new DPNumericAttribute(Some(binList), Some(mean), other)
  }

  override def fromStructField(field: StructField): Option[DPNumericAttribute] = {
    val attribute = Attribute.fromStructField(field)
    val meta = field.metadata
    attribute match {
      case attr: NumericAttribute => {
        val dpMeta = meta.getMetadata(MetadataKeys.DP_METADATA)
        var bins: Array[Double] = Array.empty[Double]
        // Missing statistics default to an empty bin list and NaN. Both are still wrapped in Some,
        // so a parsed attribute always has defined binList and mean, and toMetadata writes them
        // back as an empty array and NaN.
        var mean = Double.NaN
        if (dpMeta.contains(MetadataKeys.CONT_BINS)) {
          bins = dpMeta.getDoubleArray(MetadataKeys.CONT_BINS)
        }
        if (dpMeta.contains(MetadataKeys.AVERAGE)) {
          mean = dpMeta.getDouble(MetadataKeys.AVERAGE)
        }
        Some(DPNumericAttribute(Some(bins), Some(mean), attr))
      }
      case _ => None
    }
  }
}

case class DPNumericAttribute(binList: Option[Array[Double]] = None, mean: Option[Double] = None,
                              override val attribute: NumericAttribute)
    extends DPAttribute {

  def withAttribute(attribute: NumericAttribute): DPNumericAttribute = {
    copy(attribute = attribute)
  }

  /**
   * Bin edges and the mean are written under separate keys, each only when defined.
   */
  override def toMetadata(withType: Boolean): Metadata = {
    val meta = attribute.toMetadata()
    val metaBuilder = new MetadataBuilder().withMetadata(meta)
    if (binList.isDefined) {
      metaBuilder.putDoubleArray(MetadataKeys.CONT_BINS, binList.get)
    }
    if (mean.isDefined) {
      metaBuilder.putDouble(MetadataKeys.AVERAGE, mean.get)
    }
    metaBuilder.build()
  }

  /**
   * NaN signals "no mean" here, matching the parser's default, so callers should test with isNaN
   * rather than equality.
   */
  def getMean(): Double = {
    if (mean.isDefined) {
      mean.get
    } else {
      Double.NaN
    }
  }

  def withBinLists(bins: Array[Double]): DPNumericAttribute = {
    copy(binList = Some(bins))
  }

  def getBinList: Array[Double] = {
    if (binList.isDefined) binList.get else Array.empty[Double]
  }

  override def isValid: Boolean = true

  override def isOrdinal: Boolean = false

}
/**
 * Lets callers pick a parser per attribute kind; each implementation returns None when the field's
 * base attribute is not its kind.
 */
abstract trait DPExtendAttributeFactory {
  def fromStructField(field: StructField): Option[DPAttribute]
}
