/*
 * Kinds of output a field holds, stored by name in OutputAttribute metadata and turned back into a
 * value by withName, which throws for a name not listed here.
 */
package com.ibm.spss.ml.attribute

/**
  * ResultFeature Enum
  */
object ResultFeature extends Enumeration {
  /**
   * Lets code that imports ResultFeature._ write ResultFeature as a type, as OutputAttribute does.
   */
  type ResultFeature = Value
  val UNKNOWN = Value("unknown")
  val PREDICTED_VALUE = Value("predictedValue")
  val PROBABILITY = Value("probability")
  val CONFIDENCE = Value("confidence")
  val RESIDUAL = Value("residual")
  val STANDARD_ERROR = Value("standardError")
  val CLUSTER_ID = Value("clusterId")
  val CLUSTER_AFFINITY = Value("clusterAffinity")
  val ENTITY_ID = Value("entityId")
  val ENTITY_AFFINITY = Value("entityAffinity")
  val UPPER_CONFIDENCE_LIMIT = Value("upperConfidenceLimit")
  val LOWER_CONFIDENCE_LIMIT = Value("lowerConfidenceLimit")
  val PROPENSITY = Value("propensity")
  val RECORD_ID = Value("recordId")
  val CUMULATIVE_HAZARD = Value("cumulativeHazard")
  val WARNING = Value("warning")
  val RULE_VALUE = Value("ruleValue")
  val EXTENDED = Value("extended")
}
