/*
 * Marks a numeric column for exclusion when its coefficient of variation, read from the column's
 * DP statistics, is below the threshold, and logs a warning for it; ignored and non-numeric
 * columns are kept.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute
import org.apache.spark.sql.types.StructField

private[cart] class CVFilter(threshold: Double,
                             override val ignoreFields: Array[String]
                            ) extends ColumnFilterRules {
  override def filter(field: StructField): Boolean = {
    if (ignoreFields.contains(field.name)) false
    else {
      val filtered = attribute.Attribute.fromStructField(field) match {
        case _: attribute.NumericAttribute =>
          val dpNumeric = DPNumericAttribute.fromStructField(field)
          // Because exists is applied to an Option, a numeric column with no DP numeric statistics
          // attached is kept.
          dpNumeric.exists {
            attr =>
              val cv = attr.getCV
              cv != Double.NaN && cv < threshold
          }
        case _ => false
      }
      if (filtered) log.warn(s"Column ${field.name} exclude by CVFilter Rule.")
      filtered
    }
  }
}
