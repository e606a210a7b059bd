package com.ibm.spss.ml.classificationandregression.tree.cart.split

import com.ibm.spss.ml.classificationandregression.tree.cart.ClassificationAccumStats
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.NominalTreeField
import com.ibm.spss.ml.classificationandregression.tree.cart.MissingValue

import scala.collection.mutable

private[cart] object GiniSplit {

  /**
   * Find the best split for a node
   * @param index the index of predcitor
   * @param predictorStats the class label distribution for each predictor
   * @param treeMetaData tree meta data including cost matrix, priors, etc
   * @param combinations boundary value and combinations for categorical predictor
   * @param nwJs weighted number of cases at node j (j is class label)
   * @return The best split
   */
  def findGiniSplit(
    index: Int,
    predictorStats: ClassificationAccumStats,
    treeMetaData: TreeMetaData,
    combinations: Combinations,
    nwJs: Array[Double]): Option[Split] = {
    val isCat = if (treeMetaData.catFeatures.get(index).isDefined) true else false
    val isUnOrdered = if (isCat && !treeMetaData.orderedFeatures.contains(index)) true else false
    val isCont = !isCat
    // Distinct predictor value indexes seen for any target class, sorted ascending.
    val predValsList = predictorStats.stats.values.flatMap(catStats => catStats.map(predStats => predStats._1).toSet).toSet.toList
    val predVals = predValsList.sortBy(x => x)
    // A split needs at least two distinct predictor values and at least two target classes.
    // Otherwise None is returned.
    if (predVals.size > 1 && predictorStats.stats.size > 1) {
      val computeStats = predictorStats.stats
      // step 1: sort predVals
      // step 2: calculate aggregated nwjtq where pivot predVal belong to
      // step 3: find max
      if (isCont) {
        predictorStats.updateStatisticsForContinuous
        // The later steps take the entry that comes last after a filter as that class's total up
        // to the split. So each class's list must be sorted by predictor index and hold running
        // totals.
        val contComputStats = computeStats.map(x => (x._1, x._2.toList.sortBy(_._1)))
        val (gItr, gPtr) = continuousNodeStats(contComputStats, treeMetaData, nwJs)
        // The last value is dropped because splitting there would leave the right branch empty.
        // Each delta is the parent impurity minus the impurities of both children, each weighted
        // by its share. For example, gItr 0.5, gPtr 1, a left branch of (0.2, 0.4) and a right
        // branch of (0.3, 0.6) give 0.5 - 0.08 - 0.18 = 0.24.
        val deltaIs = predVals.dropRight(1).map { x =>
          val (leftItr, leftPtr) = continuousLeftStats(x, contComputStats, treeMetaData, nwJs)
          val (rightItr, rightPtr) = continuousRightStats(x, contComputStats, treeMetaData, nwJs)
          (x, gItr - (leftItr * leftPtr) / gPtr - (rightItr * rightPtr) / gPtr)
        }
        val max = deltaIs.maxBy(x => x._2)
        val (leftC, rightC) = continuousCounts(max._1, contComputStats)
        // The improvement is also scaled by gPtr to give the node-weighted improvement.
        Some(ContinuousSplit(index, max._1, max._2, max._2 * gPtr, Array[Long](leftC.toInt, rightC.toInt)))
      } else {
        if (isUnOrdered) {
          val (gItr, gPtr) = categoricalStats(predVals, computeStats, treeMetaData, nwJs)
          val boundary = combinations.boundary
          // The target field is assumed to be a NominalTreeField. Any other type throws
          // ClassCastException here.
          val isBinaryTargetField = treeMetaData.originFields.get(treeMetaData.targetName).isDefined && treeMetaData.originFields.get(treeMetaData.targetName).get.asInstanceOf[NominalTreeField].isBinary
          // Every left/right subset is tried only up to the boundary and only for a non-binary
          // target. Otherwise the categories are ordered and only contiguous cuts along that order
          // are scored.
          if (predVals.size <= boundary && !isBinaryTargetField) {
            // combins yields pairs of positions into predVals, not predictor values, and those are
            // mapped back on the next lines.
            val combins = combinations.combins(predVals.size - 1)
            val criterions = combins.map { x =>
              val left = x._1.map(predVals(_))
              val right = x._2.map(predVals(_))
              val (leftItr, leftPtr) = categoricalStats(left, computeStats, treeMetaData, nwJs)
              val (rightItr, rightPtr) = categoricalStats(right, computeStats, treeMetaData, nwJs)
              ((left, gItr - (leftItr * leftPtr) / gPtr - (rightItr * rightPtr) / gPtr), right)
            }
            val max = criterions.maxBy(x => x._1._2)
            val (leftC, rightC) = categoricalCounts(max._1._1, predictorStats.stats)
            Some(CategoricalSplit(
              index,
              max._1._1.map(_.toDouble).toArray,
              max._2.map(_.toDouble).toArray,
              max._1._2,
              max._1._2 * gPtr,
              Array(leftC.toLong, rightC.toLong)))
          } else {
            val impuritySored = {
              if (isBinaryTargetField)
                // For a binary target, categories are ordered by class 0's weighted count. This
                // reads class 0's entry with get, so class 0 must be present in the stats.
                predVals.map(x => (x, if (computeStats.get(0).get.get(x).isDefined) computeStats.get(0).get.get(x).get(0) else 0.0)).sortBy(_._2).map(_._1)
              else
                // For other targets, categories are ordered by the impurity of each category
                // alone.
                predVals.map(x => (x, categoricalStats(List(x), computeStats, treeMetaData, nwJs))).sortBy(_._2._1).map(_._1)
            }
            // i stops one short of the end, so both sides always hold at least one category.
            val criterions = impuritySored.indices.dropRight(1).map { i =>
              val left = impuritySored.take(i + 1)
              val right = impuritySored.drop(i + 1)
              if (left.size > 0 && right.size > 0) {
                val (leftItr, leftPtr) = categoricalStats(left, computeStats, treeMetaData, nwJs)
                val (rightItr, rightPtr) = categoricalStats(right, computeStats, treeMetaData, nwJs)
                (i, (gItr - (leftItr * leftPtr) / gPtr - (rightItr * rightPtr) / gPtr))
              } else (-1, MissingValue.getMissing)
            }
            val max = criterions.filter(_._1 >= 0).maxBy(_._2)
            val (leftC, rightC) = categoricalCounts(impuritySored.take(max._1 + 1), predictorStats.stats)
            Some(CategoricalSplit(
              index,
              impuritySored.take(max._1 + 1).map(_.toDouble).toArray,
              impuritySored.drop(max._1 + 1).map(_.toDouble).toArray,
              max._2,
              max._2 * gPtr,
              Array(leftC.toLong, rightC.toLong)))
          }
        } else {
          val (gItr, gPtr) = categoricalStats(predVals, computeStats, treeMetaData, nwJs)
          // Ordered categories keep their natural order, and each cut keeps values up to
          // predVals(i) on the left.
          val criterions = predVals.indices.dropRight(1).map { i =>
            val left = predVals.take(i + 1)
            val right = predVals.drop(i + 1)
            if (left.size > 0 && right.size > 0) {
              val (leftItr, leftPtr) = categoricalStats(left, computeStats, treeMetaData, nwJs)
              val (rightItr, rightPtr) = categoricalStats(right, computeStats, treeMetaData, nwJs)
              (predVals(i), (gItr - (leftItr * leftPtr) / gPtr - (rightItr * rightPtr) / gPtr))
            } else (-1, MissingValue.getMissing)
          }
          val max = criterions.filter(_._1 >= 0).maxBy(x => x._2)
          // max._1 is a predictor value rather than a position, so the left side is rebuilt by
          // comparing values.
          val (leftC, rightC) = categoricalCounts(predVals.filter(_ <= max._1), predictorStats.stats)
          Some(CategoricalSplit(
            index,
            predVals.filter(_ <= max._1).map(_.toDouble).toArray,
            predVals.filter(_ > max._1).map(_.toDouble).toArray,
            max._2,
            max._2 * gPtr,
            Array[Long](leftC.toInt, rightC.toInt)))
        }
      }
    } else {
      // A continuous predictor with only one class still has its statistics updated before None is
      // returned. A predictor with several classes but a single value does not.
      if (predictorStats.stats.size == 1 && isCont)
        predictorStats.updateStatisticsForContinuous
      None
    }
  }

  /**
   * calculate impurity
   * @param predictorIndexes predictor value indexes
   * @param stat the class label distribution for the predictor
   * @param treeMetaData the tree meta data
   * @param nwJs number of cases for target class j
   * @return (impurity, total sum of weighted cases in the node)
   */
  def categoricalStats(
    predictorIndexes: List[Int],
    stat: mutable.Map[Int, mutable.Map[Int, Array[Double]]],
    treeMetaData: TreeMetaData,
    nwJs: Array[Double]) = {
    val pjtr = mutable.Map.empty[Int, Double]
    stat.foreach { a => //for each target j
      val x = a._2.filter(p => predictorIndexes.contains(p._1)).values
      if (x.size > 0) {
        val y = x.map(_(0)).reduce(_ + _)
        // Element 0 is the weighted count. Dividing by the class total and multiplying by the
        // prior gives p(j,t). nwJs must be nonzero for every class present.
        pjtr.put(a._1, y / nwJs(a._1) * treeMetaData.prior(a._1)) //adjusted for prior
      }
    }
    // If no class has a case in the chosen categories, pjtr is empty and the result is (0.0, 0.0).
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    val keys = nwjtqs.keys.toList
    val itemp = keys.flatMap { a =>
      keys.map { b =>
        // The cost matrix is read row-major with classNum columns. With two classes, zero
        // diagonal, unit off-diagonal costs and p(j|t) of 0.5 each, this gives 0.25 + 0.25 = 0.5,
        // the plain Gini index.
        treeMetaData.cost(a * treeMetaData.classNum + b) * nwjtqs(a) * nwjtqs(b)
      }
    }
    (itemp.sum, ptr)
  }

  /**
   * Count number of cases in left and right branches
   * @param leftPredictorValueIndexes predictor value indexes in left branch
   * @param stat the class label distribution for the predictor
   * @return (the number of cases in left branch, the number of cases in right branch)
   */
  def categoricalCounts(
    leftPredictorValueIndexes: List[Int],
    stat: mutable.Map[Int, mutable.Map[Int, Array[Double]]]) = {
    val count = Array(0.0, 0.0)
    stat.foreach { a =>
      a._2.toList.foreach { x =>
        if (leftPredictorValueIndexes.contains(x._1))
          count(0) = count(0) + x._2(1)
        else
          count(1) = count(1) + x._2(1)
      }
    }
    (count(0), count(1))
  }

  /**
   * Count number of cases in left and right branches for continuous predictor
   * @param leftPredictorValueIndex binary split on predictor at the index
   * @param stat the class label distribution for the predictor
   * @return (the number of cases in left branch, the number of cases in right branch)
   */
  def continuousCounts(
    leftPredictorValueIndex: Int,
    stat: mutable.Map[Int, List[(Int, Array[Double])]]) = {
    val count = Array(0.0, 0.0)
    val missingIndex = stat.values.map(_.last._1).max
    stat.foreach { a =>
      val left = a._2.filter(_._1 <= leftPredictorValueIndex)
      if (left.size > 0)
        count(0) = count(0) + left.last._2(1)
      // Element 1 is the case count used for branch sizes, while element 0 feeds the impurity.
      count(1) = count(1) + a._2.last._2(1)
    }
    // count(1) first collects each class's grand total, so the left part is subtracted to leave
    // only the right branch.
    count(1) -= count(0)
    (count(0), count(1))
  }

  /**
   * Calculate stats for all node
   * @param stat the class label distribution for the predictor
   * @param treeMetaData the tree meta data
   * @param nwJs number of cases for target class j
   * @return (impurity, number of cases in the node)
   */
  def continuousNodeStats(
    stat: mutable.Map[Int, List[(Int, Array[Double])]],
    treeMetaData: TreeMetaData,
    nwJs: Array[Double]) = {
    val pjtr = mutable.Map.empty[Int, Double]
    stat.foreach { a => //for each target j
      pjtr.put(a._1, a._2.last._2(0) / nwJs(a._1) * treeMetaData.prior(a._1)) // adjusted for prior
    }
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    val keys = nwjtqs.keys.toList
    val itemp = keys.flatMap { a =>
      keys.map { b =>
        treeMetaData.cost(a * treeMetaData.classNum + b) * nwjtqs(a) * nwjtqs(b)
      }
    }
    (itemp.sum, ptr)
  }

  /**
   * Calculate stats for left branch after split
   * @param predictorIndex select predVal with predictorIndex as split point
   * @param stat the class label distribution for the predictor
   * @param treeMetaData the tree meta data
   * @param nwJs number of cases for target class j
   * @return (impurity, number of cases in left branch)
   */
  def continuousLeftStats(
    predictorIndex: Int,
    stat: mutable.Map[Int, List[(Int, Array[Double])]],
    treeMetaData: TreeMetaData,
    nwJs: Array[Double]) = {
    val pjtr = mutable.Map.empty[Int, Double]
    stat.foreach { a => //for each target j
      val sortedPred = a._2
      val left = sortedPred.filter(_._1 <= predictorIndex)
      val right = sortedPred.filter(_._1 > predictorIndex)
      if (left.size > 0) {
        val value = left.last._2(0)
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1)) // adjusted for prior
      }
    }
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    val keys = nwjtqs.keys.toList
    val itemp = keys.flatMap { a =>
      keys.map { b =>
        treeMetaData.cost(a * treeMetaData.classNum + b) * nwjtqs(a) * nwjtqs(b)
      }
    }
    (itemp.sum, ptr)
  }

  /**
   * Calculate stats for right branch after split
   * @param predictorIndex select predVal with predictorIndex as split point
   * @param stat the class label distribution for the predictor
   * @param treeMetaData the tree meta data
   * @param nwJs number of cases for target class j
   * @return (impurity, number of cases in right branch)
   */
  def continuousRightStats(
    predictorIndex: Int,
    stat: mutable.Map[Int, List[(Int, Array[Double])]],
    treeMetaData: TreeMetaData,
    nwJs: Array[Double]) = {
    val pjtr = mutable.Map.empty[Int, Double]
    stat.foreach { a => //for each target j
      val sortedPred = a._2
      val left = sortedPred.filter(_._1 <= predictorIndex)
      val right = sortedPred.filter(_._1 > predictorIndex)
      if (left.size > 0 && right.size > 0) {
        // The right share is the running total at the last index minus the total at the split. A
        // class with no entries above the split is left out.
        val value = right.last._2(0) - left.last._2(0)
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1)) // adjusted for prior
      } else if (right.size > 0) {
        val value = right.last._2(0)
        pjtr.put(a._1, value / nwJs(a._1) * treeMetaData.prior(a._1)) // adjusted for prior
      }
    }
    val ptr = pjtr.values.sum
    val nwjtqs = pjtr.map(x => (x._1, x._2 / ptr))
    val keys = nwjtqs.keys.toList
    val itemp = keys.flatMap { a =>
      keys.map { b =>
        treeMetaData.cost(a * treeMetaData.classNum + b) * nwjtqs(a) * nwjtqs(b)
      }
    }
    (itemp.sum, ptr)
  }

}
