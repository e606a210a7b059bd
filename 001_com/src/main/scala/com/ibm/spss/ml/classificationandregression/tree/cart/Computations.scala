/*
 * Computes a weighted median and robust modified z-scores for lists of numbers. The median rounds
 * each weight to a whole count, sorts values ascending and walks the cumulative count to the
 * middle position or positions. The z-score method calls calcMedian twice, first on the values and
 * then on their absolute deviations, and divides each deviation by a scaled spread.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

class Computations {
  /**
   * Weighted median of the inputs; missing if no median position is reached.
   */
  def calcMedian(inputs: java.util.List[Double], weights: java.util.List[Double]): Double = {
    var result: Double = MissingValue.getMissing
    val n = inputs.size
    var totalWeight: Int = 0
    class DoublePair(var first: Double, var second: Double)
    val pairInputs = new Array[DoublePair](n)
    for (i <- 0 until n) {
      pairInputs(i) = new DoublePair(inputs.get(i), weights.get(i))
      // Weights are rounded half up to whole counts, so a weight below 0.5 counts as zero.
      totalWeight += (weights.get(i) + 0.5).toInt
    }
    java.util.Arrays.sort(pairInputs, new java.util.Comparator[DoublePair] {
      override def compare(obj1: DoublePair, obj2: DoublePair): Int = java.lang.Double.compare(obj1.first, obj2.first)
    })
    var medIndex1: Int = -1
    var medIndex2: Int = -1
    // An odd total such as 3 gives positions 2 and 2, and an even total such as 4 gives positions
    // 2 and 3.
    if (totalWeight % 2 == 1) {
      medIndex1 = (totalWeight + 1) / 2
      medIndex2 = medIndex1
    } else {
      medIndex1 = totalWeight / 2
      medIndex2 = medIndex1 + 1
    }
    var median1: Double = MissingValue.getMissing
    var median2: Double = MissingValue.getMissing
    var accumWeight: Int = 0
    for (i <- 0 until n) {
      accumWeight += (pairInputs(i).second + 0.5).toInt
      // The first sorted value whose cumulative count reaches a position fills it; for values
      // 1,2,3,4 with unit weights this gives 2 and 3.
      if (MissingValue.isMissing(median1) && accumWeight >= medIndex1)
        median1 = pairInputs(i).first
      if (MissingValue.isMissing(median2) && accumWeight >= medIndex2)
        median2 = pairInputs(i).first
    }
    // If either position is never reached, as with an empty list, the result stays missing;
    // otherwise the two values are averaged, giving 2.5 above.
    if (!MissingValue.isMissing(median1) && !MissingValue.isMissing(median2))
      result = (median1 + median2) / 2.0;
    result
  }

  /**
   * Modified z-scores of the inputs around their weighted median, scaled by the
   * median absolute deviation, or by the weighted mean absolute deviation when
   * the former is close to zero. Returns null if the list sizes differ.
   */
  def modifiedZScore(inputs: java.util.List[Double], weights: java.util.List[Double]): Array[Double] = {
    var toler: Double = 1.0e-14
    var outStrengths: Array[Double] = null
    var n: Int = inputs.size
    var result: Boolean = n == weights.size
    if (result) {
      var median: Double = calcMedian(inputs, weights)
      var devs = new java.util.ArrayList[Double]
      var absDevs = new java.util.ArrayList[Double]
      for (i <- 0 until n) {
        var temp = inputs.get(i) - median
        devs.add(temp)
        absDevs.add(Math.abs(temp))
      }
      var medianAD = calcMedian(absDevs, weights)
      var meanAD: Double = 0
      var totalWeight: Double = 0
      for (i <- 0 until n) {
        meanAD += weights.get(i) * absDevs.get(i)
        totalWeight += weights.get(i)
      }
      meanAD /= totalWeight;

      outStrengths = new Array[Double](n)
      for (i <- 0 until n) {
        // A near-zero median absolute deviation would blow up the ratio, so the weighted mean
        // absolute deviation is used instead.
        if (medianAD < toler) {
          outStrengths(i) = devs.get(i) / (1.253314 * meanAD)
        } else {
          outStrengths(i) = devs.get(i) / (1.4826 * medianAD)
        }
      }
    }
    outStrengths
  }
}
