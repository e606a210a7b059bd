/*
 * Excludes exactly the columns whose names appear in names and logs each one; with no ignore list,
 * no column escapes the check.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types.StructField

private[cart] class NamedColumnExclude(names: Array[String]) extends ColumnFilterRules {
  override val ignoreFields: Array[String] = Array.empty[String]

  override def filter(field: StructField): Boolean = {
    val filtered = names.contains(field.name)
    if (filtered) log.warn(s"Column ${field.name} exclude by NamedColumnExclude Rule.")
    filtered
  }
}
