/*
 * Excludes a column whose metadata missing rate is strictly above the threshold. It hands the
 * lookup and the ignore list to a metadata statistics filter and adds the warning log itself.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types.StructField

private[cart] class MissingRateColumnFilter(
                                             threshold: Double,
                                             override val ignoreFields: Array[String]
                                           ) extends ColumnFilterRules {
  val statsFilter = new MetadataStatisticsColumnFilter(
    MetadataKeys.MISSING_RATE,
    ignoreFields,
    this.rule
  )

  /**
   * With a threshold of 0.3, a rate of 0.3 is kept and a rate of 0.31 is excluded.
   */
  def rule(x: Double): Boolean = x > this.threshold

  override def filter(field: StructField): Boolean = {
    val filtered = statsFilter.filter(field)
    if (filtered) log.warn(s"Column ${field.name} exclude by MissingRateColumnFilter Rule.")
    filtered
  }
}
