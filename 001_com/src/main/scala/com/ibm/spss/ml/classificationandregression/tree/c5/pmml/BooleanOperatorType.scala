/*
 * Four boolean operators keyed by lowercase name, with lookup by name.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

/**
 * Boolean operator type.
 *
 */
object BooleanOperatorType extends Enumeration {
  type BooleanOperatorType = Value
  val Or = Value(0, "or")
  val And = Value(1, "and")
  val Xor = Value(2, "xor")
  val Surrogate = Value(3, "surrogate")
  
  def fromString(strVal: String): BooleanOperatorType = {
    // Exact, case-sensitive match; unknown names give Or.
    values.find(_.toString() == strVal).getOrElse(Or)
  }
}
