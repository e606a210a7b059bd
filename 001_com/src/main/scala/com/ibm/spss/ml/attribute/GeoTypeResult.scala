/*
 * Geometry kinds of a GeoAttribute; the name string is what metadata holds, so renaming one stops
 * stored metadata from being read back.
 */
package com.ibm.spss.ml.attribute

/**
  * GeoTypeResult Enum
  */
object GeoTypeResult extends Enumeration {
  type GeoTypeResult = Value
  val Point = Value("Point")
  val MultiPoint = Value("MultiPoint")
  val LineString = Value("LineString")
  val MultiLineString = Value("MultiLineString")
  val Polygon = Value("Polygon")
  val MultiPolygon = Value("MultiPolygon")
}
