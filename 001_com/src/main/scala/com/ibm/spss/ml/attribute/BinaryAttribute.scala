/*
 * Holds a flag column's attribute. Attribute.toMetadataImpl writes the shared keys and then calls
 * putMetadataImpl, which adds VALUES and LABELS. BinaryAttribute.fromMetadata reads the same keys
 * back through Attribute's helpers, so writing and then reading gives back each field that was
 * set.
 */
package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}
import com.ibm.spss.ml.attribute.AttributeKeys._
import com.ibm.spss.ml.attribute.DataStorage.DataStorage
import com.ibm.spss.ml.attribute.Role.Role

/**
  * A flag column. As in Spark it counts as numeric and as nominal.
  * @param values the negative value, then the positive one
  * @param labels display labels, by the position of the value they belong to
  */
case class BinaryAttribute(
    name: Option[String] = None,
    index: Option[Int] = None,
    values: Option[Array[String]] = None,
    labels: Option[Array[String]] = None,
    label: Option[String] = None,
    role: Option[Role] = None,
    storage: Option[DataStorage] = None,
    outputAttr: Option[OutputAttribute] = None,
    baseAttr: Option[Attribute] = None,
    numAttributes: Option[Int] = None,
    validCount: Option[Int] = None) extends Attribute {

  override def attrType: AttributeType = AttributeType.Binary
  override def isNumeric: Boolean = true
  override def isNominal: Boolean = true
  /**
   * Attribute.fromStructField calls this, so the column's name replaces any name stored in the
   * metadata.
   */
  override def withName(name: String): BinaryAttribute = copy(name = Some(name))
  override def withIndex(index: Int): BinaryAttribute = copy(index = Some(index))
  override def withRole(role: Role): BinaryAttribute = copy(role = Some(role))

  /**
   * The order is fixed: for example, withValues("N", "Y") writes vals as ["N", "Y"], with the
   * negative value at position 0.
   */
  def withValues(negative: String, positive: String): BinaryAttribute = copy(values = Some(Array(negative, positive)))

  def withoutValues(): BinaryAttribute = copy(values = None)

  override protected def putMetadataImpl(bldr: MetadataBuilder): Unit = {
    values.foreach(bldr.putStringArray(VALUES, _))
    labels.foreach(bldr.putStringArray(LABELS, _))
  }
}

object BinaryAttribute {
  /**
   * Every field is None, so its metadata holds only the type key, "binary".
   */
  val defaultAttr: BinaryAttribute = BinaryAttribute()

  def fromMetadata(md: Metadata): BinaryAttribute = {
    import Attribute._
    // Attribute.fromMetadata calls this when TYPE reads "binary"; a base attribute is read by that
    // same dispatch.
    BinaryAttribute(name(md), index(md), opt(md, VALUES)(md.getStringArray), opt(md, LABELS)(md.getStringArray),
      label(md), role(md), storage(md), outputAttr(md), baseAttr(md), numAttributes(md), validCount(md))
  }
}
