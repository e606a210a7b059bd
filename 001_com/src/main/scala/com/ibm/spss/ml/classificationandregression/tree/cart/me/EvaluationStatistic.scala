package com.ibm.spss.ml.classificationandregression.tree.cart.me

/**
 * This is the carrier for the tree model evaluation statistic.
 */
abstract class EvaluationStatistic extends Serializable with EvaluationMeasures with Mergable[EvaluationStatistic] {

  /**
   * The mean and variance statistic for updating a tree model evaluation statistic
   */
  val meanVariance = new WeightedMeanVariance() // The mean variance statistic for the evaluation

  /**
   * This is used to updated evaluation statistic using observed value and predicted value.
   * @param yObserved The observed value.
   * @param yPredicted The predicted value.
   * @param weight The weight of the record.
   */
  def update(yObserved: Double, yPredicted: Double, weight: Double): Unit

  /**
   * This is used to merge with another evaluation statistic.
   * @param another The another evaluation statistic.
   */
  def merge(another: EvaluationStatistic): Unit = {
    meanVariance.merge(another.meanVariance)
  }

  override def toString: String = s"EvaluationStatistic ( meanVariance = $meanVariance )"

}

/**
 * This evaluation statistic is designed for classification tree model.
 * @param n The number of target levels.
 */
class ClassificationMEStat(n: Int) extends EvaluationStatistic {

  //TODO Do we really need to use weight and frequency?
  val ct = new ClassificationTable(n) // The classification table for the evaluation

  /**
   * In classification tree model, accuracy is the probability of the cases for which the model predicts correctly
   *
   * @return accuracy
   */
  override def acc: Option[Double] = {
    // The mean of the weighted 0/1 correctness indicators is the accuracy: correct weight 2 and
    // wrong weight 1 give 2/3. A NaN mean is reported as None.
    val mean = meanVariance.getMean
    if (mean.isNaN) None else Some(mean)
  }

  /**
   * In classification tree model, the cell value (i,j)
   * of classification table is the number of cases predicted on level i and labeled in level j
   *
   * @return classification table
   */
  override def classificationTable: Option[ClassificationTable] = Some(ct)

  /**
   * gMean is generally defined for binary classes, so it is not supported
   *
   * @return None
   */
  override def gMean: Option[Double] = None

  /**
   * The true positive rate (TPR), also called hit rate, recall,
   * is the probability of positive cases for which the model predicts positively.
   * TPR = TP / (TP+FN),
   * where TP is True Positive number, FN is False Negative number.
   *
   * @return true positive rate
   */
  override def truePositiveRate: Option[Array[Double]] = {
    // from classification table
    val rate = new Array[Double](n)
    // Column j holds the cases observed at level j, so the diagonal cell over the column sum is
    // that level's rate: column cells 1 and 3 with 3 on the diagonal give 0.75. A column summing
    // to 0 gives NaN.
    for (j <- 0 to n - 1) {
      var sum = 0
      for (i <- 0 to n - 1)
        sum += ct.getCell(i, j)
      rate(j) = ct.getCell(j, j).toDouble / sum
    }
    Some(rate)
  }

  /**
   * This is use to update classification statistic using observed value and predicted value
   * @param yObserved The observed value.
   * @param yPredicted The predicted value.
   * @param fw The frequency weight of the record.
   */
  override def update(yObserved: Double, yPredicted: Double, fw: Double): Unit = {
    // Levels arrive as doubles and toInt turns them into table indices, which must lie in 0 to
    // n-1.
    val y = yObserved.toInt
    val p = yPredicted.toInt
    // The 1 for a correct prediction feeds the accuracy kept in meanVariance.
    val x = if (y == p) 1 else 0
    meanVariance.update(x, fw)
    // Rows are predicted levels and columns observed levels, as classificationTable describes.
    val row = p
    val col = y
    val t = ct.getCell(row, col)
    ct.setCell(row, col, (t + fw).toInt)
  }

  /**
   * To merge with another classification statistic
   * @param another The another classification statistic
   */
  override def merge(another: EvaluationStatistic): Unit = {
    super.merge(another)
    another match {
      case classificationStatistic: ClassificationMEStat =>
        ct.merge(classificationStatistic.ct)
      case _ => assert(false)
    }
  }

  override def toString: String = s"classificationTable(${
    "super.toString = " + super.toString + "," +
      "ClassificationTable = " + ct.toString + ", " +
      "n = " + n
  } )"
}

class RegressionEMStat extends EvaluationStatistic {

  val rSquareWMV = new WeightedMeanVariance() // The mean variance statistic for r square.

  /**
   * In regression tree model, root mean square error (rmse) is defined as the standard deviation of residuals.
   *
   * @return rmse
   */
  override def rmse: Option[Double] = Some(math.sqrt(mse))

  private def mse: Double = meanVariance.getVariance

  /**
   * In regression tree model, r square is defined as 1 - FVU,
   * where FVU is the fraction of variance unexplained.
   *
   * @return rsquare
   */
  override def rsquare: Option[Double] = {
    val v = rSquareWMV.getVariance
    // Both variances are scaled by their weight minus one before the ratio: residual variance 2
    // and target variance 8 at weight 11 give 1 - 20/80 = 0.75. Identical targets make the
    // denominator 0, so the result is infinite or NaN.
    val w = rSquareWMV.getWeight - 1
    val denominator = v * w
    val numerator = mse
    val t = numerator * (meanVariance.getWeight - 1)
    Some(1 - t / denominator)
  }

  /**
   * This is used to updated evaluation statistic using observed value and predicted value.
   * @param yObserved The observed value.
   * @param yPredicted The predicted value.
   * @param fw The frequency weight of the record.
   */
  override def update(yObserved: Double, yPredicted: Double, fw: Double): Unit = {
    val t = yObserved - yPredicted
    val t_2 = t * t
    // Here meanVariance holds residuals, so rmse is the square root of their variance, while
    // rSquareWMV holds the observed targets.
    meanVariance.update(t, fw)
    rSquareWMV.update(yObserved, fw)
  }

  /**
   * This is used to merge with another evaluation statistic.
   * @param another The another evaluation statistic.
   */
  override def merge(another: EvaluationStatistic): Unit = {
    // super.merge is not called because it would merge meanVariance a second time.
    meanVariance.merge(another.meanVariance)
    another match {
      case regressionMEStat: RegressionEMStat =>
        rSquareWMV.merge(regressionMEStat.rSquareWMV)
      case _ => assert(false)
    }
  }

  override def toString: String = s"RegressionEMStat(${
    "super.toString =" + super.toString +
      "rSquareWMV = " + rSquareWMV.toString + ")"
  }"
}
