/*
 * Excludes a nominal or binary column when one category dominates, and logs the exclusion;
 * dominance is the largest category count divided by the total count in its DP statistics. Ignored
 * fields, other column types and columns without counts are kept.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute
import org.apache.spark.sql.types.StructField

private[cart] class MajorCategoricalFilter(
                                            majorRate: Double,
                                            override val ignoreFields: Array[String]
                                          ) extends ColumnFilterRules {
  override def filter(field: StructField): Boolean = {
    if (ignoreFields.contains(field.name)) false
    else {
      val filtered = attribute.Attribute.fromStructField(field) match {
        case _: attribute.NominalAttribute =>
          val dpNominal = DPNominalAttribute.fromStructField(field)
          dpNominal.isDefined && dpNominal.get.counts.isDefined &&
            dpNominal.get.counts.get.max / dpNominal.get.counts.get.sum.toDouble > majorRate
        case _: attribute.BinaryAttribute =>
          val dpBinary = DPBinaryAttribute.fromStructField(field)
          dpBinary.isDefined && dpBinary.get.counts.isDefined &&
            dpBinary.get.counts.get.max / dpBinary.get.counts.get.sum.toDouble > majorRate
        case _ => false
      }
      if (filtered) log.warn(s"Column ${field.name} exclude by MajorCategoricalFilter Rule.")
      filtered
    }
  }
}
