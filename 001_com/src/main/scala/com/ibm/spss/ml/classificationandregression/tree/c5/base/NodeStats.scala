/*
 * Summarises a C5 tree node from a flat view of counts, laid out one feature value after another
 * with one count per target class under each. calculate takes the view for one feature, folds it
 * into per-value totals and per-class totals, and builds a NodeStats from them. The constructor
 * then derives count, prediction and risk in that order, because each later field reads the
 * earlier ones.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.base

import com.ibm.spss.ml.classificationandregression.tree.c5.matrix.StatMatrix
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import com.ibm.spss.ml.classificationandregression.tree.c5.utils.Utils.indexOfMax
import scala.collection.mutable

/**
 * Stats class for C50 Node.
 */
class NodeStats(
  var impurity: Double, // impurity
  var valFreq: Array[Double], // value distribution on this feature, ordered by feature value
  var targetFrequency: Array[Double], // target frequency under this feature
  var costs: Array[Array[Double]] // cost matrix
) extends Serializable {

  var count: Double = targetFrequency.sum
  var prediction: Int = calcAssignment()

  /**
   * Without costs, risk is the share of weight outside the predicted class: frequencies [6,2,2]
   * predict class 0 and give (2+2)/10 = 0.4. With costs, each class's weight is charged
   * costs(actual)(predicted).
   */
  var risk: Double = {
    val numClasses = targetFrequency.length
    if (costs == null) {
      Range(0, numClasses).map(x => x match {
        case x if x != prediction => targetFrequency(x)
        case _ => 0.0
      }).sum / count
    } else {
      Range(0, numClasses).map(x =>
        targetFrequency(x) * costs(x)(prediction)).sum / count
    }
  }

  /**
   * Calculate value distribution
   */
  def calcDistribution(): Array[Double] = {
    // An empty node returns its all-zero frequencies unchanged rather than dividing by zero.
    if (count == 0) {
      targetFrequency
    } else {
      targetFrequency.map(_ / count)
    }
  }

  /**
   * Adds one to each class before dividing, so [3,1] with count 4 gives [4/6, 2/6].
   */
  def calcConfidence(): Array[Double] = {
    val t = count + targetFrequency.length
    targetFrequency.map(x => (x + 1) / t)
  }

  def calcProbability(): Array[Double] = {
    val weightedSum = targetFrequency.sum
    if (weightedSum != 0.0) targetFrequency.map(_ / weightedSum)
    else targetFrequency
  }

  /**
   * Calculate prediction class based on value frequency.
   */
  def calcAssignment(): Int = {
    indexOfMax(targetFrequency)
  }

}

object NodeStats extends Serializable {

  /**
   * Calculate target class frequency, ordered by target level
   */
  def calcTargetFrequency(array: Iterable[Double], numClasses: Int): Array[Double] = {
    val freq = new Array[Double](numClasses)
    var i = 0
    array.foreach { value =>
      // Wraps the class index every numClasses values, so a view [a0,b0,a1,b1] with two classes
      // sums to [a0+a1, b0+b1].
      if (i == numClasses) i = 0
      freq(i) += value
      i += 1
    }
    freq
  }

  /**
   * Calculate value frequency.
   */
  def calcFeatureFrequency(array: mutable.IndexedSeqView[Double, Array[Double]],
    numClasses: Int): Array[Double] = {
    // Gives one slot per feature value, so the same view gives [a0+b0, a1+b1].
    val freq = new Array[Double](array.size / numClasses)
    var featureIdx = 0
    var targetIdx = 0
    array.foreach { value =>
      freq(featureIdx) += value
      targetIdx += 1
      if (targetIdx == numClasses) {
        targetIdx = 0
        featureIdx += 1
      }
    }
    freq
  }

  /**
   * Calculate target/feature distribution
   */
  def calcFeatureTargetDist(array: mutable.IndexedSeqView[Double, Array[Double]],
    numClasses: Int): Array[Array[Double]] = {
    val distribubtion: Array[Array[Double]] = new Array(array.size / numClasses)
    Range(0, distribubtion.length).foreach(i => distribubtion(i) = new Array(numClasses))
    var featureIdx = 0
    var targetIdx = 0
    array.foreach { value =>
      // Moves to the next row before writing rather than after, so the final value still lands in
      // the last row instead of past it.
      if (targetIdx == numClasses) {
        targetIdx = 0
        featureIdx += 1
      }
      distribubtion(featureIdx)(targetIdx) = value
      targetIdx += 1
    }
    distribubtion
  }

  def calculate(
    metadata: C5Metadata,
    matrix: StatMatrix,
    featureIndex: Int,
    impurity: Double): NodeStats = {
    val stats = matrix.view(featureIndex)
    val valFreq = calcFeatureFrequency(stats, metadata.numClasses)
    val targetFrequency = calcTargetFrequency(stats, metadata.numClasses)

    new NodeStats(impurity, valFreq, targetFrequency, metadata.costs)
  }

}
