package com.ibm.spss

/**
 * Predicate that is true for a Double to be treated as missing.
 */
package object ml {
  /**
   * Type for specifying missing values.
   */
  type MissingValuePredicate = (Double) ⇒ Boolean
}
