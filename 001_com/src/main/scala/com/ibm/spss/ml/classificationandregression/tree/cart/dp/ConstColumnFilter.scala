/*
 * Excludes columns whose attribute metadata shows at most one usable value, and logs each
 * exclusion; the ignore list is empty and never consulted, so every column is checked.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute
import org.apache.spark.sql.types.StructField

private[cart] class ConstColumnFilter() extends ColumnFilterRules {
  override val ignoreFields: Array[String] = Array.empty[String]

  override def filter(field: StructField): Boolean = {
    val filtered = attribute.Attribute.fromStructField(field) match {
      case nominal: attribute.NominalAttribute =>
        val dpNominal = DPNominalAttribute.fromStructField(field)
        // A nominal column counts as constant when fewer than two categories are declared or when
        // any category has a zero count in its DP statistics; binary columns follow the same test.
        nominal.getNumValues.isDefined && nominal.getNumValues.get < 2 ||
          dpNominal.isDefined && dpNominal.get.counts.isDefined && dpNominal.get.counts.get.exists(_ == 0L)
      case binary: attribute.BinaryAttribute =>
        val dpBinary = DPBinaryAttribute.fromStructField(field)
        binary.values.isDefined && binary.values.get.length < 2 ||
          dpBinary.isDefined && dpBinary.get.counts.isDefined && dpBinary.get.counts.get.exists(_ == 0L)
      case numeric: attribute.NumericAttribute =>
        // The Options are compared, so a column with both bounds Some(5.0) is constant, while one
        // with an undefined max is not.
        numeric.max.isDefined && numeric.max == numeric.min
      // Treat other as non-const
      case _ => false
    }
    if (filtered) log.warn(s"Column ${field.name} exclude by ConstColumnFilter Rule.")
    filtered
  }
}
