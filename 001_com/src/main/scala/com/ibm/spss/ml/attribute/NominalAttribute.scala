/*
 * Describes a categorical column's Spark metadata as an immutable case class. Each with-method
 * returns a copy with one field changed. putMetadataImpl writes the nominal keys (ordinal flag,
 * value count, values, labels) into a MetadataBuilder, and the companion's fromMetadata reads them
 * back together with the fields every attribute shares. Every field is optional: an unset one
 * writes no key and reads back as None. A listed values array wins over numValues when counting
 * values.
 */
package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}
import com.ibm.spss.ml.attribute.AttributeKeys._
import com.ibm.spss.ml.attribute.DataStorage.DataStorage
import com.ibm.spss.ml.attribute.Role.Role

/**
  * A categorical column, nominal or ordinal.
  * @param numValues number of values, when the values themselves are not listed
  * @param labels display labels, by the position of the value they belong to
  */
case class NominalAttribute(
    name: Option[String] = None,
    index: Option[Int] = None,
    isOrdinal: Option[Boolean] = None,
    numValues: Option[Int] = None,
    values: Option[Array[String]] = None,
    labels: Option[Array[String]] = None,
    label: Option[String] = None,
    role: Option[Role] = None,
    storage: Option[DataStorage] = None,
    outputAttr: Option[OutputAttribute] = None,
    baseAttr: Option[Attribute] = None,
    numAttributes: Option[Int] = None,
    validCount: Option[Int] = None) extends Attribute {

  /**
   * The type flags are fixed and do not depend on isOrdinal, so an ordinal column still reports
   * itself as nominal and not numeric.
   */
  override def attrType: AttributeType = AttributeType.Nominal
  override def isNumeric: Boolean = false
  override def isNominal: Boolean = true
  /**
   * Each with-method copies rather than mutates, and narrows the return type to NominalAttribute
   * so chained calls keep the subtype.
   */
  override def withName(name: String): NominalAttribute = copy(name = Some(name))
  override def withIndex(index: Int): NominalAttribute = copy(index = Some(index))
  override def withRole(role: Role): NominalAttribute = copy(role = Some(role))

  def withOrdinal: NominalAttribute = copy(isOrdinal = Some(true))

  /** The listed values' count, else numValues. */
  def getNumValues: Option[Int] = if (values.isDefined) Some(values.get.length) else numValues

  /**
   * Requires values to be set: Option.get throws NoSuchElementException on None, and an index
   * outside 0 until length throws ArrayIndexOutOfBoundsException.
   */
  def getValue(index: Int): String = values.get(index)

  /** -1 for a value not listed */
  def indexOf(value: String): Int = values.get.indexOf(value)

  /** As in Spark, listing the values drops numValues. */
  def withValues(values: Array[String]): NominalAttribute = copy(numValues = None, values = Some(values))

  /**
   * Clears values only and leaves numValues as it is; after withValues, which set numValues to
   * None, getNumValues then gives None.
   */
  def withoutValues(): NominalAttribute = copy(values = None)

  def withoutNumValues: NominalAttribute = copy(numValues = None)

  override protected def putMetadataImpl(bldr: MetadataBuilder): Unit = {
    // Only defined options write a key, so an attribute with none of these four set adds nothing;
    // numValues is stored as a Long.
    isOrdinal.foreach(bldr.putBoolean(ORDINAL, _))
    numValues.foreach(bldr.putLong(NUM_VALUES, _))
    values.foreach(bldr.putStringArray(VALUES, _))
    labels.foreach(bldr.putStringArray(LABELS, _))
  }
}

object NominalAttribute {
  /**
   * Every field None.
   */
  val defaultAttr: NominalAttribute = NominalAttribute()

  def fromMetadata(md: Metadata): NominalAttribute = {
    import Attribute._
    // Arguments follow the constructor's field order, so a new field in the case class needs its
    // reader at the same position here.
    NominalAttribute(name(md), index(md), opt(md, ORDINAL)(md.getBoolean), intOpt(md, NUM_VALUES),
      opt(md, VALUES)(md.getStringArray), opt(md, LABELS)(md.getStringArray),
      label(md), role(md), storage(md), outputAttr(md), baseAttr(md), numAttributes(md), validCount(md))
  }
}
