/*
 * Wraps Spark ML column attributes with the extra metadata a CART tree needs: category counts and
 * a mode for binary and nominal columns, and bin boundaries and a mean for numeric ones.
 * TreeAttribute.fromStructField reads the column's generic attribute, matches its concrete kind,
 * and hands the StructField to the matching companion. That companion pulls the optional values
 * out of the field metadata. Each subclass reports featureNum and ordered. Its with* methods
 * return updated copies, so an attribute built from metadata can later take computed counts, bins
 * or replacement values.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.metadata

import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.AttributeKeys
import com.ibm.spss.ml.attribute.BinaryAttribute
import com.ibm.spss.ml.attribute.NominalAttribute
import com.ibm.spss.ml.attribute.NumericAttribute
import org.apache.spark.sql.types.StructField

abstract class TreeAttribute extends Serializable {
  def attr: Attribute
  def featureNum: Int
  def ordered: Boolean
}

object TreeAttribute extends Serializable {
  /**
   * Parses the generic attribute first and then dispatches on its type. Each branch re-reads the
   * same field's metadata for the tree-specific keys.
   */
  def fromStructField(field: StructField): TreeAttribute = {
    val attr = Attribute.fromStructField(field)
    attr match {
      case nominalAttr: NominalAttribute =>
        ExtendNominalAttribute.fromStructField(nominalAttr, field)
      case numericAttr: NumericAttribute =>
        ExtendNumericAttribute.fromStructField(numericAttr, field)
      case binaryAttr: BinaryAttribute =>
        ExtendBinaryAttribute.fromStructField(binaryAttr, field)
      case _ => ???
    }
  }
}

case class ExtendBinaryAttribute(val attr: BinaryAttribute, val counts: Option[Array[Long]],
    val missingReplaceIndex: Option[Int]) extends TreeAttribute {
  /**
   * A binary column always counts as two categories and is treated as unordered.
   */
  override val featureNum: Int = 2
  override val ordered: Boolean = false
  /**
   * Builds a new instance with the case-class copy, so the receiver keeps its old counts and
   * callers must use the returned value.
   */
  def withCounts(countArray: Array[Long]): ExtendBinaryAttribute = {
    copy(counts = Some(countArray))
  }
  def withMissingReplaceIndex(ind: Int): ExtendBinaryAttribute = {
    copy(missingReplaceIndex = Some(ind))
  }
}

object ExtendBinaryAttribute {
  def fromStructField(attr: BinaryAttribute, field: StructField): ExtendBinaryAttribute = {
    // Binary attributes read their counts and mode from the TreeMetaKeys.treeAttr block when
    // present, otherwise from AttributeKeys.ML_ATTR like nominal and numeric attributes.
    val meta = if (field.metadata.contains(TreeMetaKeys.treeAttr)) {
      field.metadata.getMetadata(TreeMetaKeys.treeAttr)
    } else {
      field.metadata.getMetadata(AttributeKeys.ML_ATTR)
    }
    val counts: Option[Array[Long]] = {
      if (meta.contains(TreeMetaKeys.valueCounts)) {
        Some(meta.getLongArray(TreeMetaKeys.valueCounts))
      } else {
        None
      }
    }
    val missingValueReplace = if (meta.contains(TreeMetaKeys.mode)) {
      // The mode is stored as a long and narrowed to Int, so it serves as the category index that
      // replaces missing values.
      Some(meta.getLong(TreeMetaKeys.mode).toInt)
    } else {
      None
    }
    ExtendBinaryAttribute(attr, counts, missingValueReplace)
  }
}

case class ExtendNominalAttribute(val attr: NominalAttribute, val counts: Option[Array[Long]],
    val missingReplaceIndex: Option[Int]) extends TreeAttribute {
  /**
   * The category count comes from numValues, so Some(3) gives 3. A nominal attribute that declares
   * no values reports 0.
   */
  override val featureNum: Int = if (attr.getNumValues.isEmpty) 0 else attr.getNumValues.get.toInt
  /**
   * The ordinal flag defaults to false when unset, so only nominals explicitly marked ordinal are
   * ordered.
   */
  override val ordered: Boolean = if (attr.isOrdinal.isEmpty) false else attr.isOrdinal.get
  def withCounts(countArray: Array[Long]): ExtendNominalAttribute = {
    copy(counts = Some(countArray))
  }  
  def withMissingReplaceIndex(ind: Int): ExtendNominalAttribute = {
    copy(missingReplaceIndex = Some(ind))
  }
}

object ExtendNominalAttribute {
  def fromStructField(attr: NominalAttribute, field: StructField): ExtendNominalAttribute = {
    // Nominal columns read only the ML_ATTR block, never the tree block that binary columns
    // prefer.
    val meta = field.metadata.getMetadata(AttributeKeys.ML_ATTR)
    val counts: Option[Array[Long]] = {
      if (meta.contains(TreeMetaKeys.valueCounts)) {
        Some(meta.getLongArray(TreeMetaKeys.valueCounts))
      } else {
        None
      }
    }
    val missingValueReplace = if (meta.contains(TreeMetaKeys.mode)) {
      Some(meta.getLong(TreeMetaKeys.mode).toInt)
    } else {
      None
    }
    ExtendNominalAttribute(attr, counts, missingValueReplace)
  }
}

case class ExtendNumericAttribute(val attr: NumericAttribute, val binBoundaries: Option[Array[Double]],
    val missingReplace: Option[Double]) extends TreeAttribute {
  /**
   * A numeric column takes one feature slot.
   */
  override val featureNum: Int = 1
  override val ordered: Boolean = false
  def withBinBoundaries(bins: Array[Double]): ExtendNumericAttribute = {
    copy(binBoundaries = Some(bins))
  }
  def withMissingReplace(value: Double): ExtendNumericAttribute = {
    copy(missingReplace = Some(value))
  }
}

object ExtendNumericAttribute {
  def fromStructField(attr: NumericAttribute, field: StructField): ExtendNumericAttribute = {
    val meta = field.metadata.getMetadata(AttributeKeys.ML_ATTR)
    val bins: Option[Array[Double]] = {
      if (meta.contains(TreeMetaKeys.bins)) {
        Some(meta.getDoubleArray(TreeMetaKeys.bins))
      } else {
        None
      }
    }
    // Numeric missing values are replaced by the stored mean rather than by a category index,
    // hence the Double option.
    val missingValueReplace = if (meta.contains(TreeMetaKeys.mean)) {
      Some(meta.getDouble(TreeMetaKeys.mean))
    } else {
      None
    }
    ExtendNumericAttribute(attr, bins, missingValueReplace)
  }
}
