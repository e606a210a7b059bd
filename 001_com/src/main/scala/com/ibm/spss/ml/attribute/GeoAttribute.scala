package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}
import com.ibm.spss.ml.attribute.GeoTypeResult._

/**
  * GeoAttribute
  * @param geoType Geospatial type
  * @param coordinates Number of Coordinates
  * @param wkId Well-known identifier
  * @param csName Coordinate System name
  * @param isProjected flag to indicate whether projected
  * @param wkt Well-known text
  * @param geoEnvelopeAttribute The geospatial envelope of the collection
  */
case class GeoAttribute (
    geoType: GeoTypeResult,
    coordinates: Int,
    wkId: Option[Int] = None,
    csName: Option[String] = None,
    isProjected: Option[Boolean] = None,
    wkt: Option[String] = None,
    geoEnvelopeAttribute: Option[GeoEnvelopeAttribute] = None) {

  // & binds tighter than |, so this reads as (all three defined) | (all three empty). For example,
  // wkId set with csName None throws IllegalArgumentException.
  require(wkId.isDefined & csName.isDefined & isProjected.isDefined | wkId.isEmpty & csName.isEmpty & isProjected.isEmpty, 
    "The wkId, csName, and isProjected attributes are optional but either all or none of them must be present")
  // Together with the previous rule, a wkt means csName and isProjected are present as well.
  if (wkt.isDefined) {
    require(wkId.isDefined, "The wkt attribute is optional and may only be present if wkId is defined")
  }

  /**
    * Update an existing metadata object with this object.  Any existing GeoAttribute information
    * will be replaced.  Any other existing metadata will be preserved.
    *
    * @param existingMetadata the existing metadata to be updated or an empty metadata object
    * @return
    */
  def toMetadata(existingMetadata: Metadata): Metadata = {
    // This writes under the same OUTPUT_ATTR key as OutputAttribute, so whichever is written last
    // replaces the other's block.
    new MetadataBuilder()
      .withMetadata(existingMetadata)
      .putMetadata(AttributeKeys.OUTPUT_ATTR, toMetadataImpl())
      .build()
  }
  
  /**
    * Convenience method, equivalent to calling toMetadata(Metadata.empty)
    * @return
    */
  def toMetadata(): Metadata = {
    toMetadata(Metadata.empty)
  }
  /**
    * Create metadata containing this object and return it.
    * @return The Metadata object
    */
  def toMetadataImpl(): Metadata = {
    val bldr: MetadataBuilder = new MetadataBuilder()

    bldr.putString(AttributeKeys.TYPE, geoType.toString()) 
    // The Int is widened to Long here and narrowed with toInt on read.
    bldr.putLong(AttributeKeys.COORDINATES, coordinates)
    wkId.foreach { v => 
      bldr.putLong(AttributeKeys.WKID, v)
    }
    csName.foreach { v => 
      bldr.putString(AttributeKeys.CSNAME, v.toString()) 
    }
    isProjected.foreach { v => 
      bldr.putBoolean(AttributeKeys.ISPROJECTED, v)
    }
    wkt.foreach { v => 
      bldr.putString(AttributeKeys.WKT, v.toString()) 
    }
    // The envelope is nested under its own GEOENVELOPE key, not OUTPUT_ATTR.
    geoEnvelopeAttribute.foreach { v =>
      bldr.putMetadata(AttributeKeys.GEOENVELOPE, v.toMetadataImpl())
    }

    bldr.build()
  }
}

object GeoAttribute {
  /**
    * Create a GeoAttribute from the GeoAttribute information in the
    * field metadata.
    *
    * @param metadata Field metadata that contains GeoAttribute information.
    * @return A new GeoAttribute object.
    */
  def fromMetadata(metadata: Metadata): GeoAttribute = {
    
    // TYPE and COORDINATES are mandatory. If either is missing, getString or getLong throws.
    val geoType = GeoTypeResult.withName(metadata.getString(AttributeKeys.TYPE))
    // toInt keeps only the low 32 bits of larger stored values. Values written by toMetadataImpl
    // always fit.
    val coordinates = metadata.getLong(AttributeKeys.COORDINATES).toInt
    val wkId = if (metadata.contains(AttributeKeys.WKID)) Some(metadata.getLong(AttributeKeys.WKID).toInt) else None
    val csName = if (metadata.contains(AttributeKeys.CSNAME)) Some(metadata.getString(AttributeKeys.CSNAME)) else None
    val isProjected = if (metadata.contains(AttributeKeys.ISPROJECTED)) Some(metadata.getBoolean(AttributeKeys.ISPROJECTED)) else None
    val wkt = if (metadata.contains(AttributeKeys.WKT)) Some(metadata.getString(AttributeKeys.WKT)) else None
    val geoEnvelope = if (metadata.contains(AttributeKeys.GEOENVELOPE)) Some(GeoEnvelopeAttribute.fromMetadata(metadata.getMetadata(AttributeKeys.GEOENVELOPE))) else None
    // The constructor's require checks run again here, so inconsistent stored keys throw
    // IllegalArgumentException.
    GeoAttribute(
      geoType,
      coordinates,
      wkId,
      csName,
      isProjected,
      wkt,
      geoEnvelope
    )
  }
}
