/*
 * Enumerates the three property states with ids 0 to 2, and parses their exact lowercase names
 * back into values.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import scala.util.control.Breaks._

object PropertyType extends Enumeration {

  type PropertyType = Value
  val Valid = Value(0, "valid")
  val Invalid = Value(1, "invalid")
  val Missing = Value(2, "missing")

  // Falls back to Valid when no name matches
  def fromString(strVal: String): PropertyType = {
    var pType: PropertyType = Valid
    breakable {
      values.foreach(p =>
        if (strVal.equals(p.toString)) {
          pType = p
          break
        }
      )
    }
    pType
  }
}
