/*
 * Keeps only the columns named in names and excludes every other column with a warning; an empty
 * names array excludes all columns.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types.StructField

private[cart] class NamedColumnInclude(names: Array[String]) extends ColumnFilterRules {
  override val ignoreFields: Array[String] = Array.empty[String]

  override def filter(field: StructField): Boolean = {
    val filtered = !names.contains(field.name)
    if (filtered) log.warn(s"Column ${field.name} exclude by NamedColumnInclude Rule.")
    filtered
  }
}
