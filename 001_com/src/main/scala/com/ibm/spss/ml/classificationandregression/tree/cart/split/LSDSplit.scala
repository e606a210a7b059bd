package com.ibm.spss.ml.classificationandregression.tree.cart.split

import com.ibm.spss.ml.classificationandregression.tree.cart._
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata._

private[cart] object LSDSplit {

  /**
   * Returns the best split for the variable indexed by index with respect to the given statistics.
   * None will be returned if no valid split exists
   *
   * @param index the index of the input variable considering splitting
   * @param predictorStats the attributes-values statistics for the predictor
   * @param treeMetaData MetaData of the Tree include the parameters and catgories information
   * @param combinations combinations of categories
   * @param nwJs the weighted total for the node
   *
   * @return Option[Split]: Some(split) if a valid split exists, where Split can be a
   *         ContinuousSplit or a CategoricalSplit,
   *         None if no valid split is found
   */
  def findLSDSplit(index: Int,
    predictorStats: RegressionAccumStats,
    treeMetaData: TreeMetaData,
    combinations: Combinations,
    nwJs: Array[Double]): Option[Split] = {
    val isCat = treeMetaData.catFeatures.get(index).isDefined
    val isUnOrdered = (isCat && !treeMetaData.orderedFeatures.contains(index))
    // Any feature that is not categorical is treated as continuous, even when contFeatures has no
    // entry for it.
    val isCont = treeMetaData.contFeatures.get(index).isDefined || (!isCat)

    val predValsList = predictorStats.stats.keys.toList
    val predVals = predValsList.sortBy(x => x)
    val computeStats = predictorStats.stats.toList.sortBy(x => x._1)

    // A single predictor value, or a node whose target does not vary, yields None. The cumulative
    // update makes a continuous feature's last entry hold the node's totals.
    if (isCont) predictorStats.updateStatisticsForContinuous
    if (predVals.size <= 1 || (if (isCont) computeStats.last._2(2) else categoricalStats(predVals, computeStats)._1) == 0.0) {
      None
    } else {
      if (isCont) {
        val (gItr, gPtr) = continuousNodeStats(computeStats)
        // The largest value is not a candidate point, because cutting there would leave the right
        // side empty.
        val detaIs = predVals.dropRight(1).map {
          x =>
            {
              val (leftItr, leftPtr) = continuousLeftStats(x, computeStats)
              val (rightItr, rightPtr) = continuousRightStats(x, computeStats)
              (x, (gItr - leftItr * leftPtr / gPtr - rightItr * rightPtr / gPtr))
            }
        }
        val max = detaIs.maxBy(_._2)
        val (leftCount, rightCount) = continousCounts(max._1, computeStats)
        Some(new ContinuousSplit(index = index, point = max._1, impurity = max._2,
          improvement = max._2 * gPtr / nwJs(0), freqCounts = Array(leftCount.toLong, rightCount.toLong)))

      } else if (isUnOrdered) {
        val (gItr, gPtr) = categoricalStats(predVals, computeStats)
        // Categories are ranked by the first value categoricalSortStats returns for each alone, so
        // only the k-1 prefix/suffix cuts of that order are tried.
        val impuritySored = predVals.map { x => (x, categoricalSortStats(List(x), computeStats)) }.sortBy(_._2._1).map(_._1)
        // an empty left side gives no valid split, so the first index is skipped
        val criterions = impuritySored.indices.drop(1).map { i =>
          {
            val left = impuritySored.take(i)
            val right = impuritySored.drop(i)
            val (leftItr, leftPtr) = categoricalStats(left, computeStats)
            val (rightItr, rightPtr) = categoricalStats(right, computeStats)
            (i, (gItr - leftItr * leftPtr / gPtr - rightItr * rightPtr / gPtr))
          }
        }
        val max = criterions.maxBy(_._2)
        // A winning index i sends the first i ranked categories left.
        val (leftCount, rightCount) = categoricalCounts(impuritySored.take(max._1), computeStats)
        Some(new CategoricalSplit(index = index, left = impuritySored.take(max._1).map(_.toDouble).toArray,
          right = impuritySored.drop(max._1).map(_.toDouble).toArray,
          impurity =
            max._2, improvement = max._2 * gPtr / nwJs(0), freqCounts = Array(leftCount.toLong, rightCount.toLong)))
      } else {
        val (gItr, gPtr) = categoricalStats(predVals, computeStats)
        val criterions = predVals.indices.map { i =>
          {
            val left = predVals.take(i)
            val right = predVals.drop(i)
            if (left.size > 0 && right.size > 0) {
              val (leftItr, leftPtr) = categoricalStats(left, computeStats)
              val (rightItr, rightPtr) = categoricalStats(right, computeStats)
              (i, (gItr - leftItr * leftPtr / gPtr - rightItr * rightPtr / gPtr))
            } else (-1, Double.NaN)
          }
        }
        // Drops the (-1, NaN) entry for i = 0, where the left side would be empty.
        val max = criterions.filter(_._1 != -1).maxBy(_._2)
        val (leftCount, rightCount) = categoricalCounts(predVals.take(max._1), computeStats)
        Some(new CategoricalSplit(index = index, left = predVals.take(max._1).map(_.toDouble).toArray,
          right = predVals.drop(max._1).map(_.toDouble).toArray,
          impurity = max._2, improvement = max._2 * gPtr / nwJs(0), freqCounts = Array(leftCount.toLong, rightCount.toLong)))
      }
    }
  }

  /**
   * accumulate the statistics from attibutes in categoricalValues
   */
  def categoricalStats(predictorIndexes: List[Int], stats: List[(Int, Array[Double])]): (Double, Double) = {
    val selectStats = stats.filter {
      pred => predictorIndexes.contains(pred._1)
    }.map(_._2)
    selectStats match {
      case x :: Nil => (x(2), x(0))
      case x :: xs => {
        // Accumulates into a copy so updateStats leaves the first entry of stats as it was.
        val result = x.clone
        selectStats.tail.foreach(stat => RegressionAccumStats.updateStats(result, stat(0), stat(1), stat(2), stat(3)))
        (result(2), result(0))
      }
      // No matching entries gives NaN for both values.
      case Nil => (Double.NaN, Double.NaN)
    }
  }
  /**
   * accumulate the statistics from attibutes in categoricalValues
   */
  def categoricalSortStats(predictorIndexes: List[Int], stats: List[(Int, Array[Double])]): (Double, Double) = {
    val selectStats = stats.filter {
      pred => predictorIndexes.contains(pred._1)
    }.map(_._2)
    selectStats match {
      case x :: Nil => (x(1), x(0))
      case x :: xs => {
        val result = x.clone
        selectStats.tail.foreach(stat => RegressionAccumStats.updateStats(result, stat(0), stat(1), stat(2), stat(3)))
        (result(1), result(0))
      }
      case Nil => (Double.NaN, Double.NaN)
    }
  }

  /**
   * for the sequence data of attibutes, calculate the sum of the whole sequence data
   */
  def continuousNodeStats(sortedStat: List[(Int, Array[Double])]): (Double, Double) = {
    val statsNode = sortedStat.last._2
    (statsNode(2), statsNode(0))
  }

  /*
   * Calculate the count of the categorical::=Array(leftCount, rightCount)
   */
  def categoricalCounts(leftPredictorValueIndexes: List[Int],
    sortedStat: List[(Int, Array[Double])]): (Double, Double) = {
    val count = Array(0.0, 0.0)
    sortedStat.foreach {
      a =>
        {
          // Every value not listed for the left side is counted on the right.
          if (leftPredictorValueIndexes.contains((a._1))) count(0) += a._2(3) else count(1) += a._2(3)
        }
    }
    (count(0), count(1))
  }

  def continousCounts(point: Int, sortedStat: List[(Int, Array[Double])]): (Double, Double) = {
    val count = Array(0.0, 0.0)
    val left = sortedStat.filter(x => x._1 <= point)

    // The last entry at or below the point gives the left count, and the right count is the rest.
    // Example: counts 3, 5, 9 with the point at the second key give 5 and 4.
    count(0) = if (left.length > 0) left.last._2(3) else 0.0
    count(1) = sortedStat.last._2(3) - count(0)
    (count(0), count(1))
  }

  /**
   * for a subset of data of a attribute, calculate  (vTl, wTl)
   */
  def continuousLeftStats(predictorIndex: Int, sortedStat: List[(Int, Array[Double])]): (Double, Double) = {
    val left = sortedStat.filter {
      pred => pred._1 <= predictorIndex
    }
    // These helpers treat the last entry at or below a point as the totals of that side, so
    // entries must be cumulative in key order.
    if (left.nonEmpty)
      (left.last._2(2), left.last._2(0))
    else (MissingValue.getMissing, MissingValue.getMissing)
  }

  /**
   * for the data of attribute, calculate  (vTr, wTr) of the right side, wTr=wT-wTl
   */
  def continuousRightStats(predictorIndex: Int, sortedStat: List[(Int, Array[Double])]): (Double, Double) = {
    val left = sortedStat.filter {
      pred => pred._1 <= predictorIndex
    }
    val right = sortedStat.filter {
      pred => pred._1 > predictorIndex
    }

    // With nothing above the point, the left totals are returned unchanged.
    if (left.nonEmpty && right.nonEmpty) {
      val statsNode = sortedStat.last._2
      val statsLeft = left.last._2
      val wTr = statsNode(0) - statsLeft(0)
      // Right mean from weighted sums. Example: wT=10, yT=3, wL=4, yL=2 give wTr=6 and
      // yTr=(30-8)/6≈3.67.
      val yTr = (statsNode(0) * statsNode(1) - statsLeft(0) * statsLeft(1)) / wTr
      // Removes the left share from the node's weighted spread and corrects for each mean's shift
      // from the node mean, written as differences of squares.
      val vTr = (statsNode(0) * statsNode(2) - statsLeft(0) * statsLeft(2) - statsLeft(0) * (statsLeft(1) - statsNode(1)) *
        (statsLeft(1) + statsNode(1)) - wTr * (yTr - statsNode(1)) * (yTr + statsNode(1))) / wTr
      (vTr, wTr)
    } else if (left.nonEmpty) {
      (left.last._2(2), left.last._2(0))
    } else {
      (MissingValue.getMissing, MissingValue.getMissing)
    }
  }
}
