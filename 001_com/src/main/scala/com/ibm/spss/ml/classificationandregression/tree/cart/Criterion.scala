/*
 * Enumerates tree split criteria with fixed ids from -1 to 4 and parses their names; fromString
 * matches case-insensitively, also accepts "ordered" for OrderedTwoing, and falls back to Unknown
 * for any other text.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

private[cart] object Criterion extends Enumeration {
  type Criterion = Value
  val Unknown = Value(-1, "Unknown")
  val Auto = Value(0, "Auto")
  val Gini = Value(1, "Gini")
  val Twoing = Value(2, "Twoing")
  val OrderedTwoing = Value(3, "OrderedTwoing")
  val LSD = Value(4, "LSD")
  
  /**
   * Get the Criterion value from a string
   * @param value String value
   * @return Criterion value
   */
  def fromString(value: String): Criterion = {
    // A null value throws here instead of yielding Unknown.
    if (value.compareToIgnoreCase("gini") == 0) Gini
    else if (value.compareToIgnoreCase("lsd") == 0) LSD
    else if (value.compareToIgnoreCase("twoing") == 0) Twoing
    else if (value.compareToIgnoreCase("orderedtwoing") == 0) OrderedTwoing
    else if (value.compareToIgnoreCase("ordered") == 0) OrderedTwoing
    else if (value.compareToIgnoreCase("auto") == 0) Auto
    else Unknown
  }
}
