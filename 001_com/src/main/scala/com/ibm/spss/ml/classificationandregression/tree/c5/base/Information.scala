package com.ibm.spss.ml.classificationandregression.tree.c5.base

import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import scala.collection.mutable.IndexedSeqView

private[c5] object Information {

  val ln2: Double = 0.6931471805599453

  def log2(x: Double) = scala.math.log(x) / ln2

  def log(x: Double) = {
    // Non-positive input gives 0 instead of -Infinity or NaN.
    if (x <= 0)
      0.0
    else
      log2(x)
  }

  def calcInfo(classFreq: IndexedSeqView[Double, Array[Double]], minVal: Int, maxVal: Int): Double = {
    var n: Double = 0
    var sum: Double = 0
    var totalCases: Double = 0
    for (v <- minVal to maxVal) {
      n = classFreq(v)
      if (n > 0) {
        sum += (n * log2(n))
        totalCases += n
      }
    }
    if (totalCases > 0) {
      // N log2 N minus the sum of n log2 n, which is N times the entropy. Counts 2 and 2 give 4 *
      // 2 - (2 + 2) = 4.
      totalCases * log2(totalCases) - sum
    } else 0.0
  }

  // TODO: For numerical features, only take into account those rows where the feature value is
  // non-null. Include the null value count in the "unknowns".
  // Assume `maxValue` is calculated based on unique values of this feature
  def calcGain(
    stats: IndexedSeqView[Double, Array[Double]],
    metadata: C5Metadata,
    maxValue: Int,
    baseInfo: Double,
    cases: Double,
    knownCases: Double): Double = {
    // With no cases or no known cases the gain is 0, which avoids dividing by zero.
    if (cases == 0 || knownCases == 0) return 0

    val numClasses = metadata.numClasses
    // Information summed over the known values of this feature
    var totalInfo: Double = 0

    // unknown counts
    val fraction = (stats.slice(0, numClasses).sum) / cases

    // Block 0 holds unknown-value counts, so blocks start at numClasses. With 2 classes and
    // maxValue 3, idx is 2, 4 and 6.
    Array.range(numClasses, (maxValue + 1) * numClasses, numClasses).foreach { idx =>
      totalInfo += calcInfo(stats.slice(idx, idx + numClasses), 0, numClasses - 1)
    }
    totalInfo = totalInfo / knownCases
    // Gain never goes below 0 and is scaled by the known fraction.
    if (baseInfo <= totalInfo) 0.0
    else (1 - fraction) * (baseInfo - totalInfo)
  }
}
