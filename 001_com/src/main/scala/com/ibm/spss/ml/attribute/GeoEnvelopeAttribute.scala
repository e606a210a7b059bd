package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}

/**
  * GeoEnvelopeAttribute
  * @param leftUpperX X coordinate of left-upper point
  * @param leftUpperY Y coordinate of left-upper point
  * @param rightLowerX X coordinate of right-lower point
  * @param rightLowerY Y coordinate of right-lower point
  */
case class GeoEnvelopeAttribute (
    leftUpperX: Double,
    leftUpperY: Double,
    rightLowerX: Double,
    rightLowerY: Double) {
  /**
    * Update an existing metadata object with this object.  Any existing GeoEnvelopeAttribute information
    * will be replaced.  Any other existing metadata will be preserved.
    *
    * @param existingMetadata the existing metadata to be updated or an empty metadata object
    * @return
    */
  def toMetadata(existingMetadata: Metadata): Metadata = {
    // This shares the OUTPUT_ATTR key with OutputAttribute and GeoAttribute, so the last writer
    // replaces the block.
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

    // The corners are not compared, so an envelope whose leftUpperX exceeds rightLowerX is stored
    // as given.
    bldr.putDouble(AttributeKeys.LEFTUPPERX, leftUpperX)
    bldr.putDouble(AttributeKeys.LEFTUPPERY, leftUpperY)
    bldr.putDouble(AttributeKeys.RIGHTLOWERX, rightLowerX)
    bldr.putDouble(AttributeKeys.RIGHTLOWERY, rightLowerY)

    bldr.build()
  }
}

object GeoEnvelopeAttribute {
  /**
    * Create a GeoEnvelopeAttribute from the GeoEnvelopeAttribute information in the
    * field metadata.
    *
    * @param metadata Field metadata that contains GeoEnvelopeAttribute information.
    * @return A new GeoEnvelopeAttribute object.
    */
  def fromMetadata(metadata: Metadata): GeoEnvelopeAttribute = {
    // All four keys are required, and a missing one makes getDouble throw. The caller passes the
    // nested block, as GeoAttribute does with the GEOENVELOPE entry.
    val leftUpperX = metadata.getDouble(AttributeKeys.LEFTUPPERX)
    val leftUpperY = metadata.getDouble(AttributeKeys.LEFTUPPERY)
    val rightLowerX = metadata.getDouble(AttributeKeys.RIGHTLOWERX)
    val rightLowerY = metadata.getDouble(AttributeKeys.RIGHTLOWERY)
    GeoEnvelopeAttribute(
      leftUpperX,
      leftUpperY,
      rightLowerX,
      rightLowerY
    )
  }
}
