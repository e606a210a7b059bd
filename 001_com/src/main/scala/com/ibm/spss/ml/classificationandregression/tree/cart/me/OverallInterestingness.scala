package com.ibm.spss.ml.classificationandregression.tree.cart.me

/**
 * Combined interestingness for the tree model
 *
 * @param modelSize 	The interestingness on tree size
 * @param unusualness 	The interestingness on unusualness score of the predictions
 * @param IAcc 		  	The interestingness on accuracy of the predictions (not necessarily the absolute accuracy)
 */
private[cart] class OverallInterestingness(
  modelSize: Double,
  unusualness: Double,
  IAcc: Double,
  RelativeError: Double = Double.NaN
) {
  /**
   * Order is fixed as modelSize, unusualness, IAcc; getWeightAverage pairs weight(i) with this
   * same order.
   */
  val subIndex = Array(modelSize, unusualness, IAcc)

  def getModelSizeInt: Double = modelSize

  def getAccInt: Double = this.IAcc

  def getUnusualInt: Double = unusualness
  
  def insightAcc: InsightAcc.Value = InsightAcc.insight(IAcc)

  def getMax(): Double = subIndex.max

  /**
   * Plain mean that skips NaN parts, so (0.2, NaN, 0.8) averages to 0.5; all NaN gives 0/0, which
   * is NaN.
   */
  def getAverage(): Double = {
    val size = subIndex.size
    var sum = 0D
    var count = 0D
    for (i <- 0 to (size - 1)) {
      if (!subIndex(i).isNaN()) {
        sum += subIndex(i)
        count += 1
      }
    }
    sum / count
  }

  /**
   * weight needs at least three entries; parts that are NaN drop out of both the sum and the
   * weight total.
   */
  def getWeightAverage(weight: Array[Double]): Double = {
    val size = subIndex.size
    var sumWeight = 0D
    var sum = 0D
    for (i <- 0 to (size - 1)) {
      if (!subIndex(i).isNaN()) {
        sum += subIndex(i) * weight(i)
        sumWeight += weight(i)
      }
    }
    sum / sumWeight
  }

  override def toString: String = {
    s"modelSize=${modelSize.toString}, unusualness=${unusualness.toString}," +
      s" IAcc=${IAcc.toString}"
  }
}
