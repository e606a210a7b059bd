/*
 * Scores binary splits of one predictor with the twoing criterion and returns the best as a split.
 * findTwoingSplit reads statistics keyed by target class and then by predictor value; slot 0 of
 * each array feeds class proportions and slot 1 feeds the child counts stored on the split. The
 * stats helpers turn a subset of the statistics into prior-weighted class shares p(j|t) plus their
 * unnormalised total. computeCriterion compares the left and right shares, and the counts helpers
 * size the two children. Continuous predictors try each sorted value as a threshold, ordered
 * nominal ones each prefix, and unordered nominal ones either every pairing or prefixes of a
 * sorted order.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.split

import scala.collection.mutable
import com.ibm.spss.ml.classificationandregression.tree.cart.ClassificationAccumStats
import com.ibm.spss.ml.classificationandregression.tree.cart.MissingValue
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.NominalTreeField
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import scala.math._

private[cart] object TwoingSplit {

  /**
   * For each class j with any value in predictorIndexes, sums slot 0 over those values, divides by
   * nwJs(j) and multiplies by prior(j); other classes are left out. Returns each class's share of
   * the total plus the total, e.g. weights 2 and 6 give shares 0.25 and 0.75 with total 8.
   */
  def categoricalStats(
    predictorIndexes: List[Int],
    stat: mutable.Map[Int, mutable.Map[Int, Array[Double]]],
    treeMetaData: TreeMetaData,
    nwJs: Array[Double]): Tuple2[mutable.Map[Int, Double], Double] = {
    val pjtr = mutable.Map.empty[Int, Double]
    (stat).foreach(a => {
      val x = (a._2).filter(p => predictorIndexes.contains(p._1)).values
      if (x.size > 0) {
        val y = x.map(v => (v(0))).reduce(_ + _)
        pjtr.put(a._1, y / nwJs(a._1) * treeMetaData.prior(a._1))
      }
    }) // j
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    (nwjtqs, ptr)
  }

  /**
   * Adds slot 1 across every class, putting values listed in leftPredictorValueIndexes on the left
   * and all other values on the right.
   */
  def categoricalCounts(leftPredictorValueIndexes: List[Int],
    stat: mutable.Map[Int, mutable.Map[Int, Array[Double]]]): Tuple2[Double, Double] = {
    val count = Array(0D, 0D)
    stat.foreach(a => {
      a._2.toList.foreach(x => {
        if (leftPredictorValueIndexes.contains(x._1)) {
          count(0) += x._2(1)
        } else {
          count(1) += x._2(1)
        }
      })
    })
    (count(0), count(1))
  }

  /**
   * Reads each class's sorted list as running totals: the last entry at or below the threshold is
   * its left count and its last entry is its total, so right is total minus left. No list may be
   * empty, since last and max throw on empty collections.
   */
  def continuousCounts(leftPredictorValueIndex: Int,
    stat: mutable.Map[Int, List[(Int, Array[Double])]]): Tuple2[Double, Double] = {
    val count = Array(0D, 0D)
    val maxIndex = stat.values.map(x => x.last._1).max
    stat.foreach(a => {
      val left = a._2.filter(_._1 <= leftPredictorValueIndex)
      if (left.size > 0) {
        count(0) += left.last._2(1)
      }
      count(1) += a._2.last._2(1)
    })
    count(1) -= count(0)
    (count(0), count(1))
  }

  /**
   * Same weighting as categoricalStats, with slot 0 of each class's last sorted entry taken as
   * that class's node total.
   */
  def continuousNodeStats(stat: mutable.Map[Int, List[(Int, Array[Double])]],
    treeMetaData: TreeMetaData,
    nwJs: Array[Double]): Tuple2[mutable.Map[Int, Double], Double] = {
    val pjtr = mutable.Map.empty[Int, Double]
    (stat).foreach(a => {
      pjtr.put(a._1, ((a._2).last)._2(0) / nwJs(a._1) * treeMetaData.prior(a._1))
    }) // j
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    (nwjtqs, ptr)
  }

  /**
   * Takes slot 0 of the last entry at or below predictorIndex. Classes whose values all lie above
   * the threshold are dropped from the left proportions.
   */
  def continuousLeftStats(predictorIndex: Int,
    stat: mutable.Map[Int, List[(Int, Array[Double])]],
    treeMetaData: TreeMetaData,
    nwJs: Array[Double]): Tuple2[mutable.Map[Int, Double], Double] = {
    val pjtr = mutable.Map.empty[Int, Double]
    (stat).foreach(a => {
      val sortedPred = a._2
      val left = sortedPred.filter(_._1 <= predictorIndex)
      val right = sortedPred.filter(_._1 > predictorIndex)
      if (left.size > 0) {
        val v = left.last._2
        val value = v(0)
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1))
      }
    }) // j
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    (nwjtqs, ptr)
  }

  /**
   * Each class's right value is its last running total minus its total at the threshold, or the
   * whole last total when nothing lies at or below it. Totals of 3 at the threshold and 10 at the
   * end give 7 before weighting. Classes with nothing above the threshold are left out.
   */
  def continuousRightStats(predictorIndex: Int,
    stat: mutable.Map[Int, List[(Int, Array[Double])]],
    treeMetaData: TreeMetaData,
    nwJs: Array[Double]): Tuple2[mutable.Map[Int, Double], Double] = {
    val pjtr = mutable.Map.empty[Int, Double]
    (stat).foreach(a => {
      val sortedPred = a._2
      val left = sortedPred.filter(_._1 <= predictorIndex)
      val right = sortedPred.filter(_._1 > predictorIndex)
      if (left.size > 0 && right.size > 0) {
        val v0 = left.last._2
        val v1 = right.last._2
        val value = v1(0) - v0(0)
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1))
      } else if (right.size > 0) {
        val v = right.last._2
        val value = v(0)
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1))
      }
    }) // j
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    (nwjtqs, ptr)
  }

  /**
   * Computes pL * pR * (sum over classes of |p(j|left) - p(j|right)|)^2, walking class keys 0 up
   * to the largest key in either map and reading absent keys as 0. Left {0: 0.8, 1: 0.2}, right
   * {0: 0.3, 1: 0.7} and pL = pR = 0.5 give a sum of 1.0 and a result of 0.25. Both maps must be
   * non-empty because keys.max throws on empty input.
   */
  def computeCriterion(leftPj_t: mutable.Map[Int, Double],
    rightPj_t: mutable.Map[Int, Double],
    pL: Double, pR: Double) = {
    val maxL = leftPj_t.keys.max
    val maxR = rightPj_t.keys.max
    val max_i = if (maxL > maxR) maxL else maxR
    var totalDiff = 0D
    for (i <- 0 to max_i) {
      totalDiff = totalDiff + abs(leftPj_t.getOrElse(i, 0.0) - rightPj_t.getOrElse(i, 0.0))
    }
    pL * pR * totalDiff * totalDiff
  }

  def findTwoingSplit(
    index: Int,
    predictorStats: ClassificationAccumStats,
    treeMetaData: TreeMetaData,
    combinations: Combinations,
    nwJs: Array[Double]): Option[Split] = {
    // A feature is categorical when it is listed in catFeatures. It is unordered when it is
    // categorical and absent from orderedFeatures.
    val isCat = treeMetaData.catFeatures.get(index).isDefined
    val isUnOrdered =
      if (isCat && !treeMetaData.orderedFeatures.contains(index)) { true }
      else false
    val isCont = !(isCat)
    // Get predictor values
    val predValsList = predictorStats.stats.values.flatMap(x => x.map(a => a._1).toSet).toSet.toList
    // Collects the distinct value indexes seen in any class, in ascending order. Because maxBy
    // keeps the first maximum, ties go to the earliest candidate.
    val predVals = predValsList.sortBy(a => a)
    // A split needs at least two distinct values and at least two target classes; otherwise None
    // is returned.
    if (predVals.size > 1 && predictorStats.stats.size > 1) {
      val computeStats = predictorStats.stats
      if (isCont) {
        // C & S
        predictorStats.updateStatisticsForContinuous
        // Sorting each class's entries by value lets last and the <= filters in the continuous
        // helpers read running totals at a threshold. These copies are built after
        // updateStatisticsForContinuous.
        val contComputStats = computeStats.map(a => { (a._1, a._2.toList.sortBy(x => x._1)) }) // sorted by cat value
        val (_, gPtr1) = TwoingSplit.continuousNodeStats(contComputStats, treeMetaData, nwJs)
        // The largest value is never tried as a threshold, so each candidate has values on the
        // right. pl and pr are child totals divided by the node total gPtr1.
        val deltaIs = predVals.dropRight(1).map(x => {
          // sub-nodes probabilities
          val (pjTrl, leftPtr) = continuousLeftStats(x, contComputStats, treeMetaData, nwJs)
          val (pjTrr, rightPtr) = continuousRightStats(x, contComputStats, treeMetaData, nwJs)
          val pl = leftPtr / gPtr1
          val pr = rightPtr / gPtr1
          val criterion = TwoingSplit.computeCriterion(pjTrl, pjTrr, pl, pr)
          (x, criterion)
        })
        val max = deltaIs.maxBy(_._2)
        val (leftC, rightC) = continuousCounts(max._1, contComputStats)
        // Stores the threshold, the criterion and the criterion scaled by gPtr1, with the child
        // counts truncated to Int.
        Some(ContinuousSplit(index, max._1, max._2, max._2 * gPtr1, Array(leftC.toInt, rightC.toInt)))
      } else if (isUnOrdered) {
        // N
        val (_, gPtr) = TwoingSplit.categoricalStats(predVals, computeStats, treeMetaData, nwJs) // node probabilities
        val boundary = combinations.boundary
        // This is true only when the target appears in originFields and, cast to NominalTreeField,
        // reports itself binary. The cast throws for any other field type.
        val isBinaryTargetField = treeMetaData.originFields.get(treeMetaData.targetName).isDefined &&
          treeMetaData.originFields.get(treeMetaData.targetName).get.asInstanceOf[NominalTreeField].isBinary()
        // Every pairing from combins(predVals.size - 1) is scored only for at most boundary values
        // and a non-binary target. Each pairing holds positions into predVals, which are mapped
        // back to value indexes.
        if (predVals.size <= boundary && !isBinaryTargetField) {
          val combins = combinations.combins(predVals.size - 1)
          val criterions = combins.map(x => {
            val left = x._1.map(i => predVals(i))
            val right = x._2.map(i => predVals(i))
            // sub-nodes probabilities
            val (pjTrl, leftPtr) = TwoingSplit.categoricalStats(left, computeStats, treeMetaData, nwJs)
            val (pjTrr, rightPtr) = TwoingSplit.categoricalStats(right, computeStats, treeMetaData, nwJs)
            val pl = leftPtr / gPtr
            val pr = rightPtr / gPtr
            val criterion = TwoingSplit.computeCriterion(pjTrl, pjTrr, pl, pr)
            (left, criterion, right)
          })
          val max = criterions.maxBy(_._2)
          val (leftC, rightC) = categoricalCounts(max._1, predictorStats.stats)
          Some(CategoricalSplit(index, max._1.map(x => x.toDouble).toArray, max._3.map(x =>
            x.toDouble).toArray, max._2, max._2 * gPtr, Array(leftC.toLong, rightC.toLong)))
        } else {
          // Otherwise the values are ordered once and only prefixes of that order are scored. A
          // binary target orders by class 0's slot-0 statistic per value, using 0 when absent;
          // computeStats must contain class 0. Any other target orders by the first element of
          // GiniSplit.categoricalStats for the single value.
          val impuritySored =
            if (isBinaryTargetField) {
              predVals.map(x => {
                (x, if (computeStats(0).get(x).isDefined) (computeStats(0))(x)(0) else 0D)
              }).sortBy(_._2).map(_._1)
            } else {
              predVals.map(x => {
                (x, GiniSplit.categoricalStats(List(x), computeStats, treeMetaData, nwJs))
              }).sortBy { case (x, y) => y._1 }.map(_._1)
            }
          // Candidate i puts the first i+1 ordered values on the left and the rest on the right,
          // for i from 0 to size-2.
          val criterions = impuritySored.indices.dropRight(1).map(i => {
            val left = impuritySored.take(i + 1)
            val right = impuritySored.drop(i + 1)
            if (left.size > 0 && right.size > 0) {
              // sub-nodes probabilities
              val (pjTrl, leftPtr) = TwoingSplit.categoricalStats(left, computeStats, treeMetaData, nwJs)
              val (pjTrr, rightPtr) = TwoingSplit.categoricalStats(right, computeStats, treeMetaData, nwJs)
              val pl = leftPtr / gPtr
              val pr = rightPtr / gPtr
              val criterion = TwoingSplit.computeCriterion(pjTrl, pjTrr, pl, pr)
              (i, criterion)
            } else (-1, MissingValue.getMissing)
          })
          val max = criterions.filter(_._1 >= 0).maxBy(_._2)
          // The winning position is turned back into both children's value lists and counts.
          val (leftC, rightC) = categoricalCounts(impuritySored.take(max._1 + 1), predictorStats.stats)
          Some(CategoricalSplit(index, impuritySored.take(max._1 + 1).map(x => x.toDouble).toArray, impuritySored.drop(max._1 + 1)
            .map(x => x.toDouble).toArray, max._2, max._2 * gPtr, Array(leftC.toLong, rightC.toLong)))
        }
      } else {
        // Ordered nominal predictors keep ascending value order and score each prefix split.
        val (_, gPtr) = TwoingSplit.categoricalStats(predVals, computeStats, treeMetaData, nwJs)
        // Each candidate records predVals(i) as its boundary, so the winner's left child holds
        // every value at or below it.
        val criterions = predVals.indices.dropRight(1).map(i => {
          val left = predVals.take(i + 1)
          val right = predVals.drop(i + 1)
          if (left.size > 0 && right.size > 0) {
            // sub-nodes probabilities
            val (pjTrl, leftPtr) = TwoingSplit.categoricalStats(left, computeStats, treeMetaData, nwJs)
            val (pjTrr, rightPtr) = TwoingSplit.categoricalStats(right, computeStats, treeMetaData, nwJs)
            val pl = leftPtr / gPtr
            val pr = rightPtr / gPtr
            val criterion = TwoingSplit.computeCriterion(pjTrl, pjTrr, pl, pr)
            (predVals(i), criterion)
          } else (-1, MissingValue.getMissing)

        })
        val max = criterions.filter(_._1 >= 0).maxBy(_._2)
        val (leftC, rightC) = categoricalCounts(predVals.filter(_ <= max._1), predictorStats.stats)
        Some(CategoricalSplit(index, predVals.filter(_ <= max._1).map(x => x.toDouble).toArray, predVals.filter(_ > max._1).map(x => x.toDouble).toArray, max._2, max._2 * gPtr, Array(leftC.toInt, rightC.toInt)))

      }
    } else {
      // A continuous predictor with a single target class still has its statistics updated before
      // None is returned.
      if (!isCat && predictorStats.stats.size == 1) { // continuous predictor with only one target class
        predictorStats.updateStatisticsForContinuous
      }
      None
    }
  }

}
