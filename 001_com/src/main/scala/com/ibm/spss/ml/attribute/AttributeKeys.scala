package com.ibm.spss.ml.attribute

/**
 * Keys of the attribute metadata. A column's attribute is stored under ML_ATTR; inside it the
 * keys from TYPE to NUM_ATTRIBUTES are Spark's ml.attribute layout, so Spark's own attributes are
 * read as these, and the rest are this package's own.
 */
object AttributeKeys {
  val ML_ATTR: String = "ml_attr"
  val TYPE: String = "type"
  val NAME: String = "name"
  val INDEX: String = "idx"
  val MIN: String = "min"
  val MAX: String = "max"
  val STD: String = "std"
  val SPARSITY: String = "sparsity"
  val ORDINAL: String = "ord"
  val VALUES: String = "vals"
  val NUM_VALUES: String = "num_vals"
  val ATTRIBUTES: String = "attrs"
  val NUM_ATTRIBUTES: String = "num_attrs"

  val MEAN: String = "mean"
  val LABEL: String = "label"
  val LABELS: String = "labels"
  val ROLE: String = "role"
  val STORAGE: String = "storage"
  val VALID_COUNT: String = "valid_count"
  val BASE_ATTR: String = "base_attr"
  val DEPTH: String = "depth"

  /** The block of an OutputAttribute, or of a GeoFieldAttribute's GeoAttribute */
  val OUTPUT_ATTR: String = "output_attr"
  val FEATURE: String = "feature"
  val EXT_FEATURE: String = "ext_feature"
  val RULE_FEATURE: String = "rule_feature"
  val TARGET: String = "target"
  val TARGET_STORAGE: String = "target_storage"
  val VALUE: String = "value"
  val GROUP: String = "group"
  val TAG: String = "tag"

  val COORDINATES: String = "coordinates"
  val WKID: String = "wkid"
  val CSNAME: String = "csname"
  val ISPROJECTED: String = "is_projected"
  val WKT: String = "wkt"
  val GEOENVELOPE: String = "geo_envelope"
  val LEFTUPPERX: String = "left_upper_x"
  val LEFTUPPERY: String = "left_upper_y"
  val RIGHTLOWERX: String = "right_lower_x"
  val RIGHTLOWERY: String = "right_lower_y"
}
