package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute.{ AttributeKeys => BaseAttributeKeys }

object MetadataKeys {

  /** -- Attributes key in ML metadata -- */
  // For nominal fields
  val MISSING_COUNTS = "miss_count"
  val MISSING_RATE = "missing_rate"
  /**
   * Values, min, max and the data prep key are taken from the shared attribute keys, so readers of
   * either key set see the same metadata entry.
   */
  val CATE_VALUES = BaseAttributeKeys.VALUES
  val CATE_MODE = "cat_mode"
  val CATE_COUNTS = "val_counts"

  // For continuous fields
  val MAX = BaseAttributeKeys.MAX
  val MIN = BaseAttributeKeys.MIN
  val COUNT = "count"
  val VALID_COUNT = "validCount"
  val AVERAGE = "average"
  val VARIANCE = "variance"
  val CONT_BINS = "bins"

  // Data prep metadata key
  val DP_METADATA = BaseAttributeKeys.ML_ATTR

  // Transformed flag
  val TRANSFORMED = "transformed"

  /* Original data type */
  val ORIGIN_TYPE = "origin_type"
}
