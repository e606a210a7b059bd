/*
 * Resolves the target, input, frequency and analysis-weight column names to their positions in a
 * schema, in that order, and drops any name the schema lacks.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types.StructType

import scala.collection.mutable

private[cart] object CARTDPRuleFactor {
  /**
   * Filter valid fields: target, inputs, frequency, analysis weights.
   */
  def getValidFieldIndices(schema: StructType, target: String, inputs: Array[String], frequency: String, analysis: String): Array[Int] = {
    val fields: Array[String] = schema.fieldNames
    val validFields: mutable.ArrayBuilder[Int] = mutable.ArrayBuilder.make[Int]
    val targetInd = if (target.nonEmpty) fields.indexOf(target) else -1
    if (targetInd >= 0) validFields += targetInd
    // indexOf gives -1 for an input the schema lacks, and the filter drops it. Duplicates are
    // kept, so an input named like the target adds that index twice.
    val inputIndices = inputs.map(fields.indexOf(_)).filter(_ >= 0)
    validFields ++= inputIndices
    val freqInd = if (frequency.nonEmpty) fields.indexOf(frequency) else -1
    if (freqInd >= 0) validFields += freqInd
    val analysisInd = if (analysis.nonEmpty) fields.indexOf(analysis) else -1
    if (analysisInd >= 0) validFields += analysisInd
    validFields.result
  }

}
