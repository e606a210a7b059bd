/*
 * Accumulates weighted evaluation statistics for a tree's predictions over a data partition and
 * converts them to and from json4s values. Each record goes through update, and partial results
 * from separate partitions are combined with merge, which expects both sides to be the same
 * concrete subclass. The classification variant keeps a weighted hit rate in meanVariance plus a
 * predicted-by-observed count table. The regression variant keeps residuals in meanVariance and
 * observed values in rSquareWMV. Encoding nests each subclass's fields under a key naming that
 * subclass, and decoding picks the subclass by which key is present.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

/**
 * Model evaluation of a tree given a data partition.
 */
private[cart] object EvaluationResult extends Serializable {

  def jValueEncode(value: EvaluationResult): JValue = {
    value match {
      case s: ClassificationEvaluationResult => {
        "ClassificationEvaluationResult" ->
          ClassificationEvaluationResult.jValueEncode(s)
      }
      case s: RegressionEvaluationResult => {
        "RegressionEvaluationResult" ->
          RegressionEvaluationResult.jValueEncode(s)
      }
    }
  }

  def jValueDecode(jValue: JValue): EvaluationResult = {
    // Any value without a ClassificationEvaluationResult key is decoded as regression, including a
    // value that has neither key.
    jValue \ "ClassificationEvaluationResult" match {
      case JNothing => RegressionEvaluationResult.jValueDecode(jValue \ "RegressionEvaluationResult")
      case other => ClassificationEvaluationResult.jValueDecode(jValue \ "ClassificationEvaluationResult")
    }
  }

}

/**
 * Calculate model evaluation of a tree given a data partition.
 *
 */
private[cart] abstract class EvaluationResult extends Serializable with EvaluationMeasures with Mergable[EvaluationResult] {
  /**
   * Holds 0/1 hit indicators for classification and residuals (observed minus predicted) for
   * regression, each weighted by the record weight.
   */
  var meanVariance: WeightedMeanVariance = new WeightedMeanVariance()

  /**
   * Update this EvaluationResult instance with observed value and predicted value
   * given the tree node
   *
   * @param yObserved  observed label value
   * @param yPredicted predicted label value
   */
  def update(yObserved: Double, yPredicted: Double, weight: Double): Unit

  /**
   * Merge this EvaluationResult instance with another
   *
   * @param another another EvaluationResult instance
   */
  def merge(another: EvaluationResult): Unit = {
    meanVariance.merge(another.meanVariance)
  }

  override def toString =
    s"EvaluationStatistic ( " +
      s"meanVariance = ${meanVariance} )"

}

private[cart] object ClassificationEvaluationResult extends Serializable {
  def jValueEncode(value: ClassificationEvaluationResult): JValue = {
    val json =
      ("meanVariance" -> WeightedMeanVariance.jValueEncode(value.meanVariance)) ~
        ("ct" -> ClassificationTable.jValueEncode(value.ct))
    render(json)
  }

  def jValueDecode(jValue: JValue): ClassificationEvaluationResult = {
    val meanVariance = WeightedMeanVariance.jValueDecode(jValue \ "meanVariance")
    val ct = ClassificationTable.jValueDecode(jValue \ "ct")
    // The class count is taken from the decoded table's length, so n matches the table that then
    // replaces the freshly built empty one.
    val result = new ClassificationEvaluationResult(ct.table.length)
    result.ct = ct
    result.meanVariance = meanVariance
    result
  }
}

private[cart] class ClassificationEvaluationResult(
    n: Int //number of classes for label
    ) extends EvaluationResult {
  var ct: ClassificationTable = new ClassificationTable(n)

  /**
   * The weighted mean of hit indicators is the accuracy; a NaN mean is reported as None.
   */
  override def acc = {
    val mean = meanVariance.getMean
    if (mean.isNaN) None else Some(mean)
  }

  override def classificationTable: Option[ClassificationTable] = Some(ct)
  override def truePositiveRate: Option[Array[Double]] = {
    val rate = new Array[Double]( n )
    //columns are true categories
    for ( j <- 0 to n - 1 ) {
      //row is predicted categories
      var sum = 0
      for ( i <- 0 to n - 1 ) {
        val t = ct.getCell( i, j )
        sum += t
      }
      // Each true class's rate is its diagonal cell divided by its column total. For example, a
      // column totalling 8 with 6 on the diagonal gives 0.75, and a column totalling 0 gives NaN.
      rate( j ) = ( ct.getCell( j, j ).toDouble / sum )
    }
    Some( rate )
  }

  override def gMean: Option[Double] = None

  override def update(yObserved: Double, yPredicted: Double, fw: Double): Unit = {
    // Labels and predictions are class indices, so fractional parts are truncated.
    val y = yObserved.toInt
    val pred = yPredicted.toInt
    val x = if (y == pred) 1 else 0
    meanVariance.update(x, fw)
    // Rows are predicted classes and columns are observed classes. The weight is added and then
    // truncated to Int, so a cell of 3 plus weight 1.5 becomes 4.
    val row = pred
    val col = y
    val t = ct.getCell(row, col)
    ct.setCell(row, col, (t + fw).toInt)
  }

  override def merge(another: EvaluationResult) {
    super.merge(another)
    another match {
      case anotherCET: ClassificationEvaluationResult => ct.merge(anotherCET.ct)
      // Merging with a regression result fails this assertion.
      case _ => assert(false)
    }
  }

  override def toString =
    s"classificationTable(" +
      s"super.toString = ${super.toString}," +
      s"ClassificationTable = ${ct.toString}, n = ${n} )"
}

private[cart] object RegressionEvaluationResult extends Serializable {
  def jValueEncode(value: RegressionEvaluationResult): JValue = {
    val json = ("meanVariance" -> WeightedMeanVariance.jValueEncode(value.meanVariance)) ~
      ("rSquareWMV" -> WeightedMeanVariance.jValueEncode(value.rSquareWMV))
    render(json)
  }

  def jValueDecode(jValue: JValue): RegressionEvaluationResult = {
    val meanVariance = WeightedMeanVariance.jValueDecode(jValue \ "meanVariance")
    val rSquareWMV = WeightedMeanVariance.jValueDecode(jValue \ "rSquareWMV")
    val result = new RegressionEvaluationResult()
    result.rSquareWMV = rSquareWMV
    result.meanVariance = meanVariance
    result
  }
}

private[cart] class RegressionEvaluationResult() extends EvaluationResult {
  var rSquareWMV = new WeightedMeanVariance

  /**
   * The square root of the weighted residual variance stands in for the root mean squared error.
   */
  override def rmse: Option[Double] = Some( math.sqrt( mse ) )
  private def mse = meanVariance.getVariance

  /**
   * Coefficient of determination
   */
  override def rsquare: Option[Double] = {
    // Both statistics receive the same weights in update and merge, so the (weight - 1) factors
    // cancel and the result is 1 minus residual variance over observed variance. For example, 2
    // over 8 gives 0.75.
    val denomiantor = rSquareWMV.getVariance * ( rSquareWMV.getWeight - 1 )
    val numerator = mse * ( meanVariance.getWeight - 1 )
    Some( 1 - numerator / denomiantor )
  }

  override def update(yObserved: Double, yPredicted: Double, fw: Double) {
    val mse = (yObserved - yPredicted) * (yObserved - yPredicted)
    // Residuals feed meanVariance, and the raw observed values feed rSquareWMV for the R-squared
    // denominator.
    meanVariance.update(yObserved - yPredicted, fw)
    rSquareWMV.update(yObserved, fw)
  }

  override def merge(another: EvaluationResult) {
    // This merges meanVariance directly, which has the same effect as calling the parent merge.
    meanVariance.merge(another.meanVariance)
    another match {
      case anotherRER: RegressionEvaluationResult => rSquareWMV.merge(anotherRER.rSquareWMV)
      case _ => assert(false)
    }
  }

  override def toString =
    s"RegressionEMStat(" +
      s"super.toString =${super.toString}" +
      s"rSquareWMV = ${rSquareWMV.toString()})"

}
