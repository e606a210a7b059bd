package com.ibm.spss.ml.attribute

import org.apache.spark.sql.types.{Metadata, MetadataBuilder}
import com.ibm.spss.ml.attribute.RuleFeature._
import com.ibm.spss.ml.attribute.ResultFeature._
import com.ibm.spss.ml.attribute.DataStorage._

/**
  * OutputAttribute
  * @param feature Role value describing the type of attribute
  * @param extendedFeature An arbitrary string representing the role value
  *   of the predicted attribute when role is extended
  * @param ruleFeature Role value describing the type of attribute in PMML
  *   formatted rules
  * @param targetField The name of the target variable.
  * @param targetFieldStorage The storage type of the target variable.
  * @param value The value of the target variable that the predicted
  *   probability applies to.
  * @param group An arbitrary string for grouping related items
  * @param tag An arbitrary string for identifying an attribute
  */
case class OutputAttribute (
    feature: Option[ResultFeature] = None,
    extendedFeature: Option[String] = None,
    ruleFeature: Option[RuleFeature] = None,
    targetField: Option[String] = None,
    targetFieldStorage: Option[DataStorage] = None,
    value: Option[String] = None,
    group: Option[String] = None,
    tag: Option[String] = None) {
/**
    * Update an existing metadata object with this object.  Any existing OutputAttribute information
    * will be replaced.  Any other existing metadata will be preserved.
    *
    * @param existingMetadata the existing metadata to be updated or an empty metadata object
    * @return
    */
  def toMetadata(existingMetadata: Metadata): Metadata = {
    // withMetadata copies every existing key first. putMetadata then replaces the whole
    // OUTPUT_ATTR block rather than merging into it, so fields absent from this object are dropped
    // from that block.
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

    // A None field writes no key. fromMetadata turns a missing key back into None, so a write
    // followed by a read keeps every field.
    feature.foreach { v => 
      bldr.putString(AttributeKeys.FEATURE, v.toString()) 
    }
    extendedFeature.foreach { v => 
      bldr.putString(AttributeKeys.EXT_FEATURE, v)
    }
    ruleFeature.foreach { v => 
      bldr.putString(AttributeKeys.RULE_FEATURE, v.toString()) 
    }
    targetField.foreach { v => 
      bldr.putString(AttributeKeys.TARGET, v)
    }
    targetFieldStorage.foreach { v => 
      bldr.putString(AttributeKeys.TARGET_STORAGE, v.toString()) 
    }
    value.foreach { v => 
      bldr.putString(AttributeKeys.VALUE, v) 
    }
    group.foreach { v => 
      bldr.putString(AttributeKeys.GROUP, v) 
    }
    tag.foreach { v => 
      bldr.putString(AttributeKeys.TAG, v) 
    }

    bldr.build()
  }
}

object OutputAttribute {
    /**
    * Create an OutputAttribute from the OutputAttribute information in the
    * field metadata.
    *
    * @param metadata Field metadata that contains OutputAttribute information.
    * @return A new OutputAttribute object.
    */
  def fromMetadata(metadata: Metadata): OutputAttribute = {
    
    // Reads keys at the top level of the given metadata, so callers pass the block stored under
    // OUTPUT_ATTR, not the whole field metadata. An unknown enum name makes withName throw
    // NoSuchElementException.
    val role = if (metadata.contains(AttributeKeys.FEATURE)) Some(ResultFeature.withName(metadata.getString(AttributeKeys.FEATURE))) else None
    val extendedRole = if (metadata.contains(AttributeKeys.EXT_FEATURE)) Some(metadata.getString(AttributeKeys.EXT_FEATURE)) else None
    val ruleFeature = if (metadata.contains(AttributeKeys.RULE_FEATURE)) Some(RuleFeature.withName(metadata.getString(AttributeKeys.RULE_FEATURE))) else None
    val targetField = if (metadata.contains(AttributeKeys.TARGET)) Some(metadata.getString(AttributeKeys.TARGET)) else None
    val targetFieldStorage = if (metadata.contains(AttributeKeys.TARGET_STORAGE)) Some(DataStorage.withName(metadata.getString(AttributeKeys.TARGET_STORAGE))) else None
    val value = if (metadata.contains(AttributeKeys.VALUE)) Some(metadata.getString(AttributeKeys.VALUE)) else None
    val group = if (metadata.contains(AttributeKeys.GROUP)) Some(metadata.getString(AttributeKeys.GROUP)) else None
    val tag = if (metadata.contains(AttributeKeys.TAG)) Some(metadata.getString(AttributeKeys.TAG)) else None
    // Arguments are positional and most are Option[String], so swapping two still compiles but
    // silently moves values between fields.
    OutputAttribute(
      role,
      extendedRole,
      ruleFeature,
      targetField,
      targetFieldStorage,
      value,
      group,
      tag
    )
  }
}
