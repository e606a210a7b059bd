/*
 * Describes a continuous column's Spark metadata as an immutable case class. The with-methods
 * return copies. putMetadataImpl writes the summary statistics (min, max, std, sparsity, mean)
 * that are set, and the companion's fromMetadata reads the same five keys back as Doubles
 * alongside the shared fields.
 */
package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}
import com.ibm.spss.ml.attribute.AttributeKeys._
import com.ibm.spss.ml.attribute.DataStorage.DataStorage
import com.ibm.spss.ml.attribute.Role.Role

/**
  * A continuous column.
  * @param mean mean of the column, besides Spark's min, max, std and sparsity
  */
case class NumericAttribute(
    name: Option[String] = None,
    index: Option[Int] = None,
    min: Option[Double] = None,
    max: Option[Double] = None,
    std: Option[Double] = None,
    sparsity: Option[Double] = None,
    mean: Option[Double] = None,
    label: Option[String] = None,
    role: Option[Role] = None,
    storage: Option[DataStorage] = None,
    outputAttr: Option[OutputAttribute] = None,
    baseAttr: Option[Attribute] = None,
    numAttributes: Option[Int] = None,
    validCount: Option[Int] = None) extends Attribute {

  /**
   * The type flags are fixed: numeric, never nominal.
   */
  override def attrType: AttributeType = AttributeType.Numeric
  override def isNumeric: Boolean = true
  override def isNominal: Boolean = false
  /**
   * Copies rather than mutates, and returns NumericAttribute so chained calls keep the subtype.
   */
  override def withName(name: String): NumericAttribute = copy(name = Some(name))
  override def withIndex(index: Int): NumericAttribute = copy(index = Some(index))
  override def withRole(role: Role): NumericAttribute = copy(role = Some(role))

  override protected def putMetadataImpl(bldr: MetadataBuilder): Unit = {
    // Each statistic is written only when defined, so an unset one leaves no key and fromMetadata
    // reads it back as None.
    min.foreach(bldr.putDouble(MIN, _))
    max.foreach(bldr.putDouble(MAX, _))
    std.foreach(bldr.putDouble(STD, _))
    sparsity.foreach(bldr.putDouble(SPARSITY, _))
    mean.foreach(bldr.putDouble(MEAN, _))
  }
}

object NumericAttribute {
  /**
   * Every field None.
   */
  val defaultAttr: NumericAttribute = NumericAttribute()

  def fromMetadata(md: Metadata): NumericAttribute = {
    import Attribute._
    // Positional, in the case class's field order; each statistic is read only when its key is
    // present.
    NumericAttribute(name(md), index(md), opt(md, MIN)(md.getDouble), opt(md, MAX)(md.getDouble),
      opt(md, STD)(md.getDouble), opt(md, SPARSITY)(md.getDouble), opt(md, MEAN)(md.getDouble),
      label(md), role(md), storage(md), outputAttr(md), baseAttr(md), numAttributes(md), validCount(md))
  }
}
