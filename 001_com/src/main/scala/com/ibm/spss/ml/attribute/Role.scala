/*
 * Roles a field can play in an analysis, such as input, target or weight; each value's toString
 * gives its quoted name.
 */
package com.ibm.spss.ml.attribute

/**
  * Role Enum
  */
object Role extends Enumeration {
  type Role = Value
  val NONE = Value("none")
  val INPUT = Value("input")
  val TARGET = Value("target")
  val PARTITION = Value("partition")
  val SPLIT = Value("split")
  val FREQ_WEIGHT = Value("freqWeight")
  val ANALYSIS_WEIGHT = Value("analysisWeight")
  val RECORD_ID = Value("recordId")
  val REG_WEIGHT = Value("regWeight")
}
