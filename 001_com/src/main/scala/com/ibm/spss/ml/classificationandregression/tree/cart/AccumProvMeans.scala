package com.ibm.spss.ml.classificationandregression.tree.cart

/**
 *  Accumulates weighted provisional means and sums of squares
 */
sealed abstract class AccumProvMeans {

  /**
   *  Update for given data value and weight
   */
  def update(dataValue: Double, weight: Double)

  /**
   *  Merge in specified stats
   */
  def merge(other: AccumProvMeans)

  def getWeight(): Double
  def getNUpdates(): Int
  def getMean(): Double
  def getSSq(): Double
  def getSampleVariance(): Double

  var accumWeight: Double
  var nUpdates: Int
  var curMean: Double
  var curSSq: Double

}

object AccumProvMeans

/**
 * Provisional means over a set of weighted values
 */
case class AccumProvMeansForOneVar() extends AccumProvMeans with Serializable {

  override var accumWeight: Double = 0.0
  override var nUpdates: Int = 0
  override var curMean: Double = 0.0
  override var curSSq: Double = 0.0

  /**
   *  Update for given value and weight
   */
  override def update(dataValue: Double, weight: Double) {
    // Weights of zero or less are skipped entirely, so they never count in nUpdates and wRatio
    // never divides by a zero accumWeight.
    if (weight > 0.0) {
      accumWeight = accumWeight + weight
      nUpdates += 1
      // Update mean etc
      val diff = dataValue - curMean
      // Example: value 4 with weight 2 gives mean 4 and SSq 0; then value 10 with weight 1 gives
      // wRatio 1/3, mean 6 and SSq 24.
      val wRatio = weight / accumWeight
      curMean = curMean + diff * wRatio
      curSSq = curSSq + diff * diff * weight * (1.0 - wRatio)
    }
  }

  /**
   *  Merge in specified stats
   */
  override def merge(other: AccumProvMeans) {
    val tW = accumWeight
    val oW = other.accumWeight
    val mW = tW + oW
    // Merging two empty accumulators leaves this one unchanged, including nUpdates.
    if (mW > 0.0) {
      val oRatio = oW / mW
      val mMean = curMean + oRatio * (other.curMean - curMean)
      val tDiff = mMean - curMean
      val oDiff = mMean - other.curMean
      // The combined SSq is both groups' SSq plus each group's weight times its squared distance
      // from the merged mean.
      curSSq = curSSq + (other.curSSq + tW * tDiff * tDiff + oW * oDiff * oDiff)
      curMean = mMean
      accumWeight = mW
      nUpdates += other.nUpdates
    }
  }

  override def getWeight() = accumWeight
  override def getNUpdates() = nUpdates
  override def getMean() = curMean
  override def getSSq() = curSSq

  /**
   * Get sample variance, dividing by (n - 1); or Missing if fewer than 2
   */
  override def getSampleVariance(): Double = {
    // Weights act as case counts here; for example, SSq 24 over weight 3 gives 12.
    if (accumWeight > 1.0) {
      curSSq / (accumWeight - 1.0)
    } else MissingValue.getMissing
  }

}
