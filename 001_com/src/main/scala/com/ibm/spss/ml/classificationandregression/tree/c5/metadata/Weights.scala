package com.ibm.spss.ml.classificationandregression.tree.c5.metadata

/**
 * Weights contains the frequency and analysis weight sums for a group of cases.
 * 
 * @param freqSum the sum of the frequency weights
 * @param analysisSum the sum of the analysis weights
 * @param classFreq frequency count for each class
 * 
 */
private[c5] case class Weights(var freqSum: Double = 0.0, var analysisSum: Double = 0.0, var classFreq: Array[Double] = null) {
  /**
   * Merge the weights in the other into this Weights object and return this object
   */
  def merge(other: Weights): Weights = {
    freqSum += other.freqSum
    analysisSum += other.analysisSum
    // Class counts are merged only when both sides carry them; otherwise this array stays
    // unchanged.
    if (classFreq != null && other.classFreq != null) {
      // Only entries 0 and 1 are added, so both arrays need at least two.
      classFreq(0) += other.classFreq(0)
      classFreq(1) += other.classFreq(1)
    }

    this
  }
}
