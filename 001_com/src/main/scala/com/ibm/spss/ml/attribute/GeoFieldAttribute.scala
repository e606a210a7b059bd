package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}
import com.ibm.spss.ml.attribute.AttributeKeys._
import com.ibm.spss.ml.attribute.DataStorage.DataStorage
import com.ibm.spss.ml.attribute.Role.Role

/**
  * A geospatial column. Its GeoAttribute is kept in the OUTPUT_ATTR block, so it has no
  * output attribute of its own; nor a base attribute or element count.
  * @param depth nesting depth of the coordinate arrays
  */
case class GeoFieldAttribute(
    name: Option[String] = None,
    index: Option[Int] = None,
    depth: Option[Int] = None,
    label: Option[String] = None,
    role: Option[Role] = None,
    storage: Option[DataStorage] = None,
    geoAttribute: GeoAttribute,
    validCount: Option[Int] = None) extends Attribute {

  override def attrType: AttributeType = AttributeType.GeoField
  override def outputAttr: Option[OutputAttribute] = None
  override def baseAttr: Option[Attribute] = None
  override def numAttributes: Option[Int] = None
  override def isNumeric: Boolean = false
  override def isNominal: Boolean = false
  override def withName(name: String): GeoFieldAttribute = copy(name = Some(name))
  override def withIndex(index: Int): GeoFieldAttribute = copy(index = Some(index))
  override def withRole(role: Role): GeoFieldAttribute = copy(role = Some(role))

  override protected def putMetadataImpl(bldr: MetadataBuilder): Unit = {
    depth.foreach(bldr.putLong(DEPTH, _))
    bldr.putMetadata(OUTPUT_ATTR, geoAttribute.toMetadataImpl())
  }
}

object GeoFieldAttribute {
  def fromMetadata(md: Metadata): GeoFieldAttribute = {
    import Attribute._
    GeoFieldAttribute(name(md), index(md), intOpt(md, DEPTH), label(md), role(md), storage(md),
      GeoAttribute.fromMetadata(md.getMetadata(OUTPUT_ATTR)), validCount(md))
  }
}
