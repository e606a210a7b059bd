/*
 * Builds the ordered filter rules for CART data preparation: a column selection when unrelated
 * columns exist, a non-negative check on the frequency and analysis columns, row drops for a
 * missing target or inputs, and then column screens for missing rate, constancy, a dominant
 * category, variation and category count.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types.StructType

import scala.collection.mutable

private[cart] class CARTFilterRulesFactory(target: String, inputs: Array[String], frequency: String, analysis: String,
                                           missingThreshold: Double, categoricalMajorRate: Double,
                                           CVThreshold: Double, maxCategoricalValues: Int) extends FilterRulesFactory {
  override def generate(schema: StructType): Array[FilterRules] = {

    val resultBuilder = mutable.ArrayBuilder.make[FilterRules]

    val fields = schema.fieldNames

    // The target, frequency and analysis columns are exempt from the column screens. A frequency
    // or analysis name that is blank after trimming is not added.
    val ignoreTF = if (frequency.trim.nonEmpty) Array(this.target) :+ frequency else Array(this.target)
    val ignore = if (analysis.trim.nonEmpty) ignoreTF :+ analysis else ignoreTF

    val validFields = CARTDPRuleFactor.getValidFieldIndices(schema, target, inputs, frequency, analysis)
    // Only when the schema has more fields than valid indices is an include rule added. For
    // example, six fields with four valid indices add one include rule.
    if (validFields.length < fields.length) {
      resultBuilder += new NamedColumnInclude(validFields.map(fields(_)))
    }

    val negativeInds: mutable.ArrayBuilder[Int] = mutable.ArrayBuilder.make[Int]
    val freqInd = fields.indexOf(frequency)
    if (freqInd >= 0) negativeInds += freqInd
    val analysisInd = fields.indexOf(analysis)
    if (analysisInd >= 0) negativeInds += analysisInd
    if (negativeInds.result.length > 0) {
      resultBuilder += new NegativeValueRowFilter(negativeInds.result)
    }

    // schema.fieldIndex throws if the target or any input is absent, unlike the indexOf lookups
    // above.
    resultBuilder += new MissingRowFilter(Array(schema.fieldIndex(target)))
    resultBuilder += new MissingRowFilter(inputs.map(schema.fieldIndex))
    resultBuilder += new MissingRateColumnFilter(threshold = missingThreshold, ignoreFields = ignore)
    resultBuilder += new ConstColumnFilter()
    resultBuilder += new MajorCategoricalFilter(majorRate = categoricalMajorRate, ignoreFields = ignore)
    resultBuilder += new CVFilter(threshold = CVThreshold, ignoreFields = ignore)
    resultBuilder += new CategoricalValueCountFilter(maxValues = maxCategoricalValues, ignoreFields = ignore)

    resultBuilder result
  }

}
