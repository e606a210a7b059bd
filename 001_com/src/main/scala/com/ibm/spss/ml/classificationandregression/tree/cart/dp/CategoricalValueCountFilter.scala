/*
 * Excludes a nominal column whose declared number of categories exceeds maxValues and logs a
 * warning; ignored fields, non-nominal columns and nominal columns with no declared count are
 * kept.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute
import org.apache.spark.sql.types.StructField

private[cart] class CategoricalValueCountFilter(maxValues: Int,
                                                override val ignoreFields: Array[String]
                                               ) extends ColumnFilterRules {

  override def filter(field: StructField): Boolean = {
    if (ignoreFields.contains(field.name)) false
    else {
      val filtered = attribute.Attribute.fromStructField(field) match {
        // The comparison is strict: with maxValues 50, a column with 50 categories stays and one
        // with 51 is excluded.
        case nominal: attribute.NominalAttribute => nominal.getNumValues.isDefined && nominal.getNumValues.get > maxValues
        case _ => false
      }
      if (filtered) log.warn(s"Column ${field.name} exclude by CategoricalValueCountFilter Rule.")
      filtered
    }
  }
}
