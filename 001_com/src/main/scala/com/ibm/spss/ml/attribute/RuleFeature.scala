/*
 * Parts of a PMML-style rule, stored under a key apart from ResultFeature's, so the shared name
 * confidence stays unambiguous in metadata.
 */
package com.ibm.spss.ml.attribute

/**
  * RuleFeature Enum
  */
object RuleFeature extends Enumeration {
  type RuleFeature = Value
  val ANTECEDENT = Value("antecedent")
  val CONSEQUENT = Value("consequent")
  val RULE = Value("rule")
  val RULE_ID = Value("ruleId")
  val CONFIDENCE = Value("confidence")
  val SUPPORT = Value("support")
  val LIFT = Value("lift")
}
