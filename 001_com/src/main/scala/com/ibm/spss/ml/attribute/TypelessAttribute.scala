/*
 * Describes a column that is neither numeric nor nominal as an immutable case class holding only
 * the fields every attribute shares. Its putMetadataImpl writes nothing of its own, and
 * fromMetadata reads only the shared fields.
 */
package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}
import com.ibm.spss.ml.attribute.DataStorage.DataStorage
import com.ibm.spss.ml.attribute.Role.Role

/**
  * A column whose values have no order and no categories.
  */
case class TypelessAttribute(
    name: Option[String] = None,
    index: Option[Int] = None,
    label: Option[String] = None,
    role: Option[Role] = None,
    storage: Option[DataStorage] = None,
    outputAttr: Option[OutputAttribute] = None,
    baseAttr: Option[Attribute] = None,
    numAttributes: Option[Int] = None,
    validCount: Option[Int] = None) extends Attribute {

  /**
   * Typeless reports false for both isNumeric and isNominal.
   */
  override def attrType: AttributeType = AttributeType.Typeless
  override def isNumeric: Boolean = false
  override def isNominal: Boolean = false
  override def withName(name: String): TypelessAttribute = copy(name = Some(name))
  override def withIndex(index: Int): TypelessAttribute = copy(index = Some(index))
  override def withRole(role: Role): TypelessAttribute = copy(role = Some(role))

  /**
   * No type-specific keys exist, so nothing is added to the builder.
   */
  override protected def putMetadataImpl(bldr: MetadataBuilder): Unit = ()
}

object TypelessAttribute {
  val defaultAttr: TypelessAttribute = TypelessAttribute()

  def fromMetadata(md: Metadata): TypelessAttribute = {
    import Attribute._
    // Positional, in the case class's field order.
    TypelessAttribute(name(md), index(md), label(md), role(md), storage(md), outputAttr(md), baseAttr(md),
      numAttributes(md), validCount(md))
  }
}
