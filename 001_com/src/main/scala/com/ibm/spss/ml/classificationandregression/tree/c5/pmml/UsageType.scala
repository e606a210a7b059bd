/*
 * Enumerates the eight field usage roles, from active to analysisWeight, with ids 0 to 7, and
 * parses their exact names back into values.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import scala.util.control.Breaks._

object UsageType extends Enumeration {

  type UsageType = Value
  val active = Value(0, "active")
  val predicted = Value(1, "predicted")
  val target = Value(2, "target")
  val supplementary = Value(3, "supplementary")
  val group = Value(4, "group")
  val order = Value(5, "order")
  val frequencyWeight = Value(6, "frequencyWeight")
  val analysisWeight = Value(7, "analysisWeight")

  // Falls back to active when no name matches
  def fromString(strVal: String): UsageType = {
    var uType: UsageType = active
    breakable {
      values.foreach(u =>
        if (strVal.equals(u.toString)) {
          uType = u
          break
        }
      )
    }
    uType
  }
}
