/*
 * Matches a row when any listed column is null or holds a value at most zero, so zero matches too.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.classificationandregression.tree.cart.dp.TransformRules.getDouble
import org.apache.spark.sql.Row

private[cart] final class NegativeValueRowFilter(val columns: Array[Int]) extends RowFilterRules {
  override def filter(row: Row): Boolean =
    columns.exists(x => row.isNullAt(x) || getDouble(row(x)) <= 0.0)
}
