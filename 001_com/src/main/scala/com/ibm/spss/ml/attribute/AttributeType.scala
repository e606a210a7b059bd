package com.ibm.spss.ml.attribute

/**
 * The kinds of Attribute, as values of the AttributeType alias. Each is written under
 * AttributeKeys.TYPE by its name; numeric, nominal and binary are Spark's names.
 */
object AttributeType {
  val Numeric: AttributeType = 0L
  val Nominal: AttributeType = 1L
  val Binary: AttributeType = 2L
  val Typeless: AttributeType = 3L
  val GeoField: AttributeType = 4L
  val Unresolved: AttributeType = 5L

  private val names = Map(Numeric -> "numeric", Nominal -> "nominal", Binary -> "binary",
    Typeless -> "typeless", GeoField -> "geofield", Unresolved -> "unresolved")

  def name(attrType: AttributeType): String = names(attrType)

  def fromName(name: String): AttributeType = names.find(_._2 == name).map(_._1).getOrElse(
    throw new IllegalArgumentException(s"Cannot recognize type $name."))
}
