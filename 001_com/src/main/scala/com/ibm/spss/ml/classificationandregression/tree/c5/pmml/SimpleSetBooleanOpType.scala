/*
 * Enumerates the two set-membership operators, isIn and isNotIn, and parses their exact names back
 * into values.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import scala.util.control.Breaks._

object SimpleSetBooleanOpType extends Enumeration {

  type SimpleSetBooleanOpType = Value
  val IsIn = Value(0, "isIn")
  val IsNotIn = Value(1, "isNotIn")

  // Falls back to IsIn when no name matches
  def fromString(strVal: String): SimpleSetBooleanOpType = {
    var bType: SimpleSetBooleanOpType = IsIn
    breakable {
      values.foreach(u =>
        if (strVal.equals(u.toString)) {
          bType = u
          // break leaves the breakable block, so scanning stops at the first matching name.
          break
        }
      )
    }
    bType
  }
}
