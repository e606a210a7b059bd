/*
 * Matches a row only when every listed column is null; an empty column list matches every row.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.Row

private[cart] final class MissingRowFilter(val columns: Array[Int]) extends RowFilterRules {
  override def filter(row: Row): Boolean =
    columns.forall { ind => row.isNullAt(ind) }
}
