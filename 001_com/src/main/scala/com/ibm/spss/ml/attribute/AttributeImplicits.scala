/*
 * Converts column attributes both ways between this package's Attribute types and Spark ML's
 * attribute classes, as implicit conversions. The two dispatch methods match the concrete numeric,
 * nominal or binary subtype and pass it to a per-type converter. Any other subtype becomes an
 * unresolved attribute. Toward Spark, each converter starts from Spark's default attribute and
 * applies only the optional fields that are set. Toward this package, it serializes the Spark
 * attribute to metadata and parses the nested attribute section.
 */
package com.ibm.spss.ml.attribute

import scala.language.implicitConversions

object AttributeImplicits {

  implicit def spss2ML(attr: Attribute) = {
    attr match {
      case attr: NumericAttribute => numericAttribute2ML(attr)
      case attr: NominalAttribute => nominalAttribute2ML(attr)
      case attr: BinaryAttribute => binaryAttribute2ML(attr)
      case _ => org.apache.spark.ml.attribute.UnresolvedAttribute
    }
  }

  implicit def ml2SPSS(attr: org.apache.spark.ml.attribute.Attribute) = {
    attr match {
      case attr: org.apache.spark.ml.attribute.NumericAttribute => numericAttribute2SPSS(attr)
      case attr: org.apache.spark.ml.attribute.NominalAttribute => nominalAttribute2SPSS(attr)
      case attr: org.apache.spark.ml.attribute.BinaryAttribute => binaryAttribute2SPSS(attr)
      case _ => UnresolvedAttribute
    }
  }

  implicit def binaryAttribute2ML(attr: BinaryAttribute) = {
    // Each fold keeps the previous attribute when a field is None, so unset fields stay at Spark's
    // defaults.
    var mlAttr = org.apache.spark.ml.attribute.BinaryAttribute.defaultAttr
    mlAttr = attr.name.fold(mlAttr)(mlAttr.withName(_))
    mlAttr = attr.index.fold(mlAttr)(mlAttr.withIndex(_))
    // Only the first two entries are used, as the negative and positive labels; a values array
    // with fewer than two entries throws.
    mlAttr = attr.values.fold(mlAttr)(values => mlAttr.withValues(values(0), values(1)))
    mlAttr
  }

  implicit def nominalAttribute2ML(attr: NominalAttribute): org.apache.spark.ml.attribute.NominalAttribute = {
    var mlAttr = org.apache.spark.ml.attribute.NominalAttribute.defaultAttr
    mlAttr = attr.name.fold(mlAttr)(mlAttr.withName(_))
    mlAttr = attr.index.fold(mlAttr)(mlAttr.withIndex(_))
    // Spark's attribute is converted to the SPSS one to mark it ordinal, then converted back
    mlAttr = attr.isOrdinal.fold(mlAttr)(_ => mlAttr.withOrdinal)
    mlAttr = attr.numValues.fold(mlAttr)(mlAttr.withNumValues(_))
    mlAttr = attr.values.fold(mlAttr)(mlAttr.withValues(_))
    mlAttr
  }

  implicit def numericAttribute2ML(attr: NumericAttribute) = {
    var mlAttr = org.apache.spark.ml.attribute.NumericAttribute.defaultAttr
    mlAttr = attr.name.fold(mlAttr)(mlAttr.withName(_))
    mlAttr = attr.index.fold(mlAttr)(mlAttr.withIndex(_))
    mlAttr = attr.min.fold(mlAttr)(mlAttr.withMin(_))
    mlAttr = attr.max.fold(mlAttr)(mlAttr.withMax(_))
    mlAttr = attr.std.fold(mlAttr)(mlAttr.withStd(_))
    mlAttr = attr.sparsity.fold(mlAttr)(mlAttr.withSparsity(_))
    mlAttr
  }

  implicit def numericAttribute2SPSS(attr: org.apache.spark.ml.attribute.NumericAttribute) = {
    // The attribute's fields sit in a nested block of its metadata, so the ML_ATTR section is
    // extracted before fromMetadata parses it.
    val metaData = attr.toMetadata.getMetadata(AttributeKeys.ML_ATTR)
    NumericAttribute.fromMetadata(metaData)
  }

  implicit def nominalAttribute2SPSS(attr: org.apache.spark.ml.attribute.NominalAttribute): NominalAttribute = {
    val metaData = attr.toMetadata.getMetadata(AttributeKeys.ML_ATTR)
    NominalAttribute.fromMetadata(metaData)
  }

  implicit def binaryAttribute2SPSS(attr: org.apache.spark.ml.attribute.BinaryAttribute) = {
    val metaData = attr.toMetadata.getMetadata(AttributeKeys.ML_ATTR)
    BinaryAttribute.fromMetadata(metaData)
  }
}
