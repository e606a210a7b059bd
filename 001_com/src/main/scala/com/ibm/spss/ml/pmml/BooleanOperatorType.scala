/*
 * Enumerates boolean operators, each with a fixed id and lowercase name.
 */
package com.ibm.spss.ml.pmml

object BooleanOperatorType extends Enumeration {

  type BooleanOperatorType = Value
    
  val Or = Value(0, "or")
  val And = Value(1, "and")
  val Xor = Value(2, "xor")
  val Surrogate = Value(3, "surrogate")
  
}
