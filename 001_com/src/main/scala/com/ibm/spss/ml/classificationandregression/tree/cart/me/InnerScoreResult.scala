/*
 * Fixes the three-column layout of scoring rows (observed target, integer frequency weight,
 * predicted target) and reads or builds such rows by position.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import org.apache.spark.sql.Row
import org.apache.spark.sql.types.IntegerType
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.types.DataType

object InnerScoreResult {
  private val observedValIndex = 0
  private val frequecyWeight = 1
  private val predictedValIndex = 2

  def schema(targetType: DataType): StructType = {
    StructType(
      StructField(
        name = "observed",
        dataType = targetType,
        nullable = true) ::
        StructField(
          name = "frequentWeight",
          dataType = IntegerType,
          nullable = true) ::
          StructField(
            name = "predicted",
            dataType = targetType,
            nullable = true) :: Nil)
  }

  /**
   * The getters read by position, so they depend on the column order set in schema. Both value
   * getters expect the stored value to be a Double.
   */
  def observed(row: Row): Double = row.getAs[Double](observedValIndex)
  def predicted(row: Row): Double = row.getAs[Double](predictedValIndex)
  def frequencyWeight(row: Row): Int = row.getInt(frequecyWeight)
  def row(observed: Any, fw: Int, predicted: Any): Row = Row(observed, fw, predicted)
}
