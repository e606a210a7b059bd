/*
 * Finds the best binary split of one predictor for a classification tree node using the ordered
 * twoing criterion. findOrderedTwoingSplit reads per-class statistics for the predictor and
 * handles it as continuous, unordered categorical or ordered categorical. The stats helpers turn a
 * set of predictor values into per-class proportions, scaled by nwJs and the priors, plus their
 * total. computeCriterion scores a left/right pair of those results. The best candidate becomes a
 * ContinuousSplit or CategoricalSplit, with record counts taken from the counts helpers.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.split

import com.ibm.spss.ml.classificationandregression.tree.cart.ClassificationAccumStats
import com.ibm.spss.ml.classificationandregression.tree.cart.MissingValue
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.NominalTreeField
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData

private[cart] object OrderedTwoingSplit {
  
  /**
   * For each class, sums element 0 of the arrays whose predictor value is in predictorIndexes,
   * divides by that class's nwJs entry and multiplies by its prior. A class with no matching value
   * is left out rather than stored as zero. Returns the values normalised to sum to 1, plus their
   * sum, which callers divide by the node total to get pL or pR.
   */
  def categoricalStats(predictorIndexes: List[Int], stat: scala.collection.mutable.Map[Int, scala.collection.mutable.Map[Int, Array[Double]]],
                       treeMetaData: TreeMetaData, nwJs: Array[Double]): (scala.collection.mutable.Map[Int, Double], Double) = {
    val pjtr = scala.collection.mutable.Map.empty[Int, Double]
    stat.foreach(a => {
      val x = a._2.filter(p => predictorIndexes.contains(p._1)).values
      if (x.size > 0) {
        val y = x.map(_(0)).reduce(_ + _)
        // Example: sum 4, nwJs 10, prior 0.5 gives 0.2; with a second class at 0.15, ptr is 0.35
        // and the proportions are about 0.571 and 0.429.
        pjtr.put(a._1, y / nwJs(a._1) * treeMetaData.prior(a._1))
      }
    })
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    (nwjtqs, ptr)
  }

  /**
   * Counts records from element 1 of each array, summed over all classes; any value not listed on
   * the left is counted on the right.
   */
  def categoricalCounts(leftPredictorValueIndexes: List[Int], 
                        stat: scala.collection.mutable.Map[Int, scala.collection.mutable.Map[Int, Array[Double]]]) = {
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
   * Reads each sorted class list as running totals: the last entry at or below the threshold is
   * the left count, and the last entry overall is the class total. Right is the total minus left.
   */
  def continuousCounts(leftPredictorValueIndex: Int, 
                       stat: scala.collection.mutable.Map[Int, List[(Int, Array[Double])]]) = {
    val count = Array(0D, 0D)
    val maxPred = stat.values.map(_.last._1).max
    stat.foreach(a => {
      val left = a._2.filter(x => x._1 <= leftPredictorValueIndex)
      if (left.size > 0) {
        count(0) += left.last._2(1)
      }
      count(1) += a._2.last._2(1)
    })
    count(1) -= count(0)
    (count(0), count(1))
  }
  
  /**
   * Takes the last entry of each sorted list as the class's node-wide weighted sum; the caller
   * keeps only the total, as gPtr.
   */
  def continuousNodeStats(stat: scala.collection.mutable.Map[Int, List[(Int, Array[Double])]], 
                          treeMetaData: TreeMetaData, nwJs: Array[Double]) = {
    val pjtr = scala.collection.mutable.Map.empty[Int, Double]
    stat.foreach(a => {
      pjtr.put(a._1, a._2.last._2(0) / nwJs(a._1) * treeMetaData.prior(a._1))
    })
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    (nwjtqs, ptr) 
  }
  
  /**
   * A class contributes its running total at the last value at or below the threshold, and is
   * omitted if all its values lie above it.
   */
  def continuousLeftStats(predictorIndex: Int, stat: scala.collection.mutable.Map[Int, List[(Int, Array[Double])]], 
                          treeMetaData: TreeMetaData, nwJs: Array[Double]): (scala.collection.mutable.Map[Int, Double], Double) = {
    val pjtr = scala.collection.mutable.Map.empty[Int, Double]
    stat.foreach(a => {
      val sortedPred = a._2
      val left = sortedPred.filter(x => x._1 <= predictorIndex)
      val right = sortedPred.filter(_._1 > predictorIndex)
      if (left.size > 0) {
        val value = left.last._2(0) 
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1))
      }
    })
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    (nwjtqs, ptr)
  }
  
  /**
   * A class contributes its total minus its left running total, or its whole total when nothing
   * lies at or below the threshold. Example: totals 3, 5, 9 at values 1, 2, 4 with threshold 2
   * give 9 − 5 = 4.
   */
  def continuousRightStats(predictorIndex: Int, stat: scala.collection.mutable.Map[Int, List[(Int, Array[Double])]], 
                           treeMetaData: TreeMetaData , nwJs: Array[Double]): (scala.collection.mutable.Map[Int, Double], Double) = {
    val pjtr = scala.collection.mutable.Map.empty[Int, Double]
    stat.foreach(a => {
      val sortedPred = a._2
      val left = sortedPred.filter(x => x._1 <= predictorIndex)
      val right = sortedPred.filter(_._1 > predictorIndex)
      if (left.size > 0 && right.size > 0) {
        val value = right.last._2(0) -  left.last._2(0)
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1))
      } else if (right.size > 0 ) {
        val value = right.last._2(0)
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1)) 
      }
    })
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    (nwjtqs, ptr) 
  }
  
  /**
   * Sums left minus right proportions over classes from the smallest key in either map through c1
   * inclusive, counting absent classes as 0, then squares the sum and scales it by pL·pR. Example:
   * left {0: 0.6, 1: 0.4}, right {0: 0.2, 1: 0.8}, pL = pR = 0.5: c1 = 0 gives 0.25·0.16 = 0.04,
   * while c1 = 1 gives 0 because the full sums cancel. Both maps must be non-empty, or min throws.
   */
  def computeCriterion(leftPj_t: scala.collection.mutable.Map[Int, Double], rightPj_t: scala.collection.mutable.Map[Int, Double], 
                       pL: Double, pR: Double, c1: Int) = {
    val minL = leftPj_t.keys.min
    val minR = rightPj_t.keys.min
    val min_i = if (minL < minR) minL else minR
    var totalDiff = 0D
    (min_i to c1).foreach(i => {
      totalDiff += leftPj_t.getOrElse(i, 0D) - rightPj_t.getOrElse(i, 0D)
    })
    pL * pR * totalDiff * totalDiff
  }
  
  def findOrderedTwoingSplit(
      index: Int,
      predictorStats: ClassificationAccumStats,
      treeMetaData: TreeMetaData,
      combinations: Combinations,
      nwJs: Array[Double]
      ): Option[Split] = {
    // Categorical means catFeatures holds the index. Categorical predictors missing from
    // orderedFeatures are unordered, and every non-categorical predictor is continuous.
    val isCat = if (treeMetaData.catFeatures.get(index).isDefined) true else false
    val isUnOrdered = isCat && !treeMetaData.orderedFeatures.contains(index)
    val isCont = !isCat

    val predValsList = predictorStats.stats.values.flatMap { catStats => 
      catStats.map(x => x._1).toSet
      }.toSet.toList
    val predVals = predValsList.sortBy(x => x)
    val minTarget = predictorStats.stats.keys.min
    val maxTarget = predictorStats.stats.keys.max

    // With one distinct value or one target class there is nothing to split. A continuous
    // predictor with one class still has its statistics updated.
    if (predVals.size <= 1 || predictorStats.stats.size <= 1) {
      if (predictorStats.stats.size == 1 && isCont) {
        predictorStats.updateStatisticsForContinuous
      }
      None
    } else {
      val computeStats = predictorStats.stats
      if (isCont) {
        // Runs before contComputStats is built from the same stats, since the helpers read the
        // sorted lists as running totals.
        predictorStats.updateStatisticsForContinuous
        val contComputStats = computeStats.map(a => {
          (a._1, a._2.toList.sortBy(_._1))
        })
        val (_, gPtr) = continuousNodeStats(contComputStats, treeMetaData, nwJs)
        // Calculate best split
        val deltaIs = predVals.dropRight(1).map { x =>
            val (pj_trl, leftPtr) = continuousLeftStats(x, contComputStats, treeMetaData, nwJs)
            val (pj_trr, rightPtr) = continuousRightStats(x, contComputStats, treeMetaData, nwJs)
            val pl = leftPtr / gPtr
            val pr = rightPtr / gPtr
            (x, (minTarget to maxTarget).map(i => computeCriterion(pj_trl, pj_trr, pl, pr, i + 1)).max)
          }
        // Improvement rescales the normalised criterion by the node total gPtr.
        val max = deltaIs.maxBy(_._2)
        val (leftC1, rightC1) = continuousCounts(max._1, contComputStats)
        Some(new ContinuousSplit(index = index, point = max._1, impurity = max._2,
          improvement = max._2 * gPtr, freqCounts = Array[Long](leftC1.toInt, rightC1.toInt)))
      } else if (isUnOrdered) {
        val (_, gPtr) = categoricalStats(predVals, computeStats, treeMetaData, nwJs)
        // Calculate the best splits for categorical
        val boundary = combinations.boundary
        // The cast assumes the target's origin field is a NominalTreeField.
        val isBinaryTargetField = treeMetaData.originFields.get(treeMetaData.targetName).isDefined && 
          treeMetaData.originFields.get(treeMetaData.targetName).get.asInstanceOf[NominalTreeField].isBinary
        // For at most boundary categories and a non-binary target, every partition from combins(n
        // − 1) is scored after mapping its two index lists to category values.
        if (predVals.size <= boundary && !isBinaryTargetField) { // Use combination method when target is not binary
          val combins = combinations.combins(predVals.size - 1)
          val criterions = combins.map { combin =>
            val left = combin._1.map(predVals(_))
            val right = combin._2.map(predVals(_))
        	val (pj_trl, leftPtr) = categoricalStats(left, computeStats, treeMetaData, nwJs)
        	val (pj_trr, rightPtr) = categoricalStats(right, computeStats, treeMetaData, nwJs)
        	val pl = leftPtr / gPtr
        	val pr = rightPtr / gPtr
        	val ordered_deltas = (minTarget to maxTarget).map(i => computeCriterion(pj_trl, pj_trr, pl, pr, i + 1))
            ((left, ordered_deltas.max), right)
          }
          val max = criterions.maxBy(_._1._2)
          // Count the number of records for left and right branches
          val (leftC1, rightC1) = categoricalCounts(max._1._1, predictorStats.stats)
          Some(new CategoricalSplit(
              index = index, 
              left = max._1._1.map(_.toDouble).toArray, 
              right = max._2.map(_.toDouble).toArray, 
              impurity = max._1._2, 
              improvement = max._1._2 * gPtr, 
              freqCounts = Array(leftC1.toLong, rightC1.toLong)))
        } else { // Similar to ordered except the categories is sorted based impurity
          // Otherwise only prefix splits of one ordering are tried. A binary target orders
          // categories by the class-0 weighted value, using 0 when a category has no class-0
          // entry. Any other target orders them by the first component of
          // GiniSplit.categoricalStats for each single category.
          val impuritySored = if (isBinaryTargetField) {
        	  predVals.map(x => (x, {if (!computeStats.get(0).get.get(x).isDefined) 0D else computeStats.get(0).get.get(x).get(0)})).sortBy(_._2).map(_._1)
          } else {
        	  predVals.map(x => (x, GiniSplit.categoricalStats(List(x), computeStats, treeMetaData, nwJs)))
        	  .sortBy(_._2._1).map(_._1)
          }
          val criterions = impuritySored.indices.dropRight(1).map { i =>
            val left = impuritySored.take(i + 1)
            val right = impuritySored.drop(i + 1)
            if (left.size > 0 && right.size > 0) {
              val (pj_trl, leftPtr) = categoricalStats(left, computeStats, treeMetaData, nwJs)
              val (pj_trr, rightPtr) = categoricalStats(right, computeStats, treeMetaData, nwJs)
              val pl = leftPtr / gPtr
              val pr = rightPtr / gPtr
              val ordered_deltas = (minTarget to maxTarget).map(j => computeCriterion(pj_trl, pj_trr, pl, pr, j + 1))
              (i, ordered_deltas.max)
            } else {
              (-1, MissingValue.getMissing)
            }
          }
          // Entries tagged −1 are dropped before the maximum is taken; max._1 + 1 is the size of
          // the winning prefix.
          val max = criterions.filter(_._1 >= 0).maxBy(_._2)
          val (leftC1, rightC1) = categoricalCounts(impuritySored.take(max._1 + 1), predictorStats.stats)
          Some(new CategoricalSplit(
              index = index, 
              left = impuritySored.take(max._1 + 1).map(_.toDouble).toArray, 
              right = impuritySored.drop(max._1 + 1).map(_.toDouble).toArray, 
              impurity = max._2, 
              improvement = max._2 * gPtr, 
              freqCounts = Array(leftC1.toLong, rightC1.toLong)))
        }
      } else { // ordered
        // Ordered categories keep ascending order and split after each value but the last. The
        // winning cut value is stored, and left is rebuilt as every value at or below it.
        val (_, gPtr) = categoricalStats(predVals, computeStats, treeMetaData, nwJs)
        val criterions = predVals.indices.dropRight(1).map { i =>
          val left = predVals.take(i + 1)
          val right = predVals.drop(i + 1)
          if (left.size > 0 && right.size > 0) {
            val (pj_trl, leftPtr) = categoricalStats(left, computeStats, treeMetaData, nwJs)
            val (pj_trr, rightPtr) = categoricalStats(right, computeStats, treeMetaData, nwJs)
        	val pl = leftPtr / gPtr
        	val pr = rightPtr / gPtr
        	val ordered_deltas = (minTarget to maxTarget).map(j => computeCriterion(pj_trl, pj_trr, pl, pr, j + 1))
            (predVals(i), ordered_deltas.max)
          } else {
            (-1, MissingValue.getMissing)
          }
        }
        val max = criterions.filter(_._1 >= 0).maxBy(_._2)
        val (leftC1, rightC1) = categoricalCounts(predVals.filter(_ <= max._1), predictorStats.stats)
        Some(new CategoricalSplit(
          index = index, 
          left = predVals.filter(_ <= max._1).map(_.toDouble).toArray, 
          right = predVals.filter(_ > max._1).map(_.toDouble).toArray, 
          impurity = max._2, 
          improvement = max._2 * gPtr, 
          freqCounts = Array[Long](leftC1.toInt, rightC1.toInt)))
      }
    }
  }
  
}
