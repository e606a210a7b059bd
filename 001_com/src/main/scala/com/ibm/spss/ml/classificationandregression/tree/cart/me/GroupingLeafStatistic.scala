/*
 * Splits tree leaves into groups for mode expansion. For classification, each leaf joins the group
 * of every target category that ties for its highest count, and the leaf's confidence is recorded.
 * For regression, leaves are sorted by mean, and each leaf's mean is t-tested against the
 * count-weighted overall mean using a pooled standard error. One pass, from the highest mean down,
 * picks the leaves that are significantly high. A second pass, from the lowest mean up, picks
 * significantly low leaves among the rest. Every remaining leaf goes to the medium group.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.ibm.spss.ml.classificationandregression.tree.cart._
import scala.collection.mutable.{ HashMap => MutableHashMap, HashSet => MutableHashSet }
import com.qualara.math.statistics.DistributionFunctions

/**
 * Hold on leaves' information
 */
private[cart] abstract class GroupingLeafStatistic() extends Serializable {
  
  /**
   * Leaves keyed by their id; the regression code looks up every sorted id here and asserts that
   * it is present.
   */
  val leaves: Map[Long, LeafNode]
 
  def leafGroup: LeafGroup
}

/**
 * Classification Mode Expansion leaf statistic
 */
private[cart] class ClassificationGLSStat(n: Int, override val leaves: Map[Long, LeafNode]) 
                                            extends GroupingLeafStatistic {
  
  /**
   * Holds the confidences
   */
  val confidence: MutableHashMap[Long, Double] = new MutableHashMap[Long, Double]()
  
  /**
   * Each call builds a new LeafGroup and writes into the shared confidence map, so getConfidence
   * stays empty until this has run.
   */
  override def leafGroup: LeafGroup = {
    
    val leafGroup = new LeafGroup(false, n)
    
    for ((id, leaf) <- leaves) {

      val nfj = leaf.targetFreqCounts
      val max = nfj.maxBy(_._2)
      val maxNf = max._2
      val modeJs = nfj.filter { _._2 == maxNf }.keys
      val temp = nfj.filterNot(_._2 == maxNf)
      // For counts {a:6, b:3, c:1}, the mode is a and secondNf is 3. For {a:4, b:4, c:2}, both a
      // and b are modes and secondNf is 2. A single category gives 0.
      val secondNf = if (temp.isEmpty) 0 else temp.maxBy(_._2)._2
      
      modeJs foreach (leafGroup.addTo(leaf, _))
      // Confidence is the margin over the runner-up as a share of the leaf's count, e.g. (6 − 3) /
      // 10 = 0.3.
      confidence.put(id, (maxNf.toDouble - secondNf.toDouble) / leaf.freqCount)
    }
    leafGroup
  }
  
  def getConfidence = confidence.toMap
}

/**
 * Regression Mode Expansion leaf statistic
 */
private[cart] class RegressionGLSStat(override val leaves: Map[Long, LeafNode], significanceLevel: Double) 
                                      extends GroupingLeafStatistic {
  
  /**
   * The indices for the regressionStats array 
   */
  private val varianceIndex = 2
  private val meanIndex = 1
  private val countIndex = 0
  
  override def leafGroup: LeafGroup = {
    
    val leafGroup = new LeafGroup(true)
    
    // Sort leaves by target mean
    val sortedLeaves = sortLeavesByTargetMean   
    
    // Compute standard error
    val (standardErrors, totalN, sumNV, overallMean) = calculateStandardError(sortedLeaves)

    val highIdSet = new MutableHashSet[Long]
    val lowIdSet = new MutableHashSet[Long]
    // high group
    for (i <- 0 to sortedLeaves.length - 1) {
      val id = sortedLeaves(i)
      val mean = targetMeanOf(id)
      val sT = standardErrorOf(id, standardErrors)
      val tValue = (mean - overallMean) / sT
      
      // Degrees of freedom are the total count minus the number of leaves, the same denominator
      // used for the pooled variance.
      val df = totalN - sortedLeaves.length
      val tempPValue = DistributionFunctions.cdfT(tValue, df)
      if (MissingValue.isMissing(tempPValue)) assert(false)
      // An upper-tail p-value, so only means clearly above the overall mean can enter the high
      // group.
      val pValue = 1.0 - tempPValue
      leaves.get(id) match {
        case Some(x) => { 
          if (pValue <= significanceLevel) {
            leafGroup.addToHigh(x, tValue)
            highIdSet += id
          }
        }
        case None => assert(false)
      }
    }
    
    // low group
    for (i <- sortedLeaves.length - 1 to 0 by -1) {
      // Walking upward from the lowest mean, leaves already placed high are skipped.
      val id = sortedLeaves(i)
      if (!highIdSet.contains(id)) {
	      val mean = targetMeanOf(id)
	      val sT = standardErrorOf(id, standardErrors)
	      val tValue = (mean - overallMean) / sT
	      
	      val df = totalN - sortedLeaves.length
	      // Uses |t|, so a leaf far enough from the overall mean in either direction qualifies
	      // here.
	      val tempPValue = DistributionFunctions.cdfT(scala.math.abs(tValue), df)
          if (MissingValue.isMissing(tempPValue)) assert(false)
	      val pValue = 1.0 - tempPValue
	      
	      leaves.get(id) match {
	        case Some(x) => { 
	          if (pValue <= significanceLevel) {
	            leafGroup.addToLow(x, tValue)
	            lowIdSet.add(id)
	          }
	        }
	        case None => assert(false)
	      }
      }
    }
    
    // medium group
    val mediumIdArray = sortedLeaves.filter(p => (!highIdSet.contains(p) && !lowIdSet.contains(p)))
    // Medium leaves still get their t-value, so every leaf in the LeafGroup carries one.
    for (id <- mediumIdArray) {
      leaves.get(id) match {
        case Some(x) => { 
          val mean = targetMeanOf(id)
          val sT = standardErrorOf(id, standardErrors)
          val tValue = (mean - overallMean) / sT
          leafGroup.addToMedium(x, tValue)
        }
        case None    => assert(false)
      }
    }
    
    leafGroup
  }
  
  private def standardErrorOf(id: Long, map: MutableHashMap[Long, Double]): Double = {
    var stdErr: Double = Double.NaN
    map.get(id) match {
      case Some(x) => stdErr = x
      case None => assert(false)
    }
    stdErr
  }
  
  private def targetMeanOf(id: Long) = leaves.get(id).get.regressionStats(meanIndex)
  private def countOf(id: Long) = leaves.get(id).get.regressionStats(countIndex)
  private def varianceOf(id: Long) = leaves.get(id).get.regressionStats(varianceIndex)
 
  private def calculateStandardError(sortedLeaves: Array[Long]) = {
    val standardError: MutableHashMap[Long, Double] = new MutableHashMap()
    var N = 0.0
    var meanY = 0.0
    var sumNV = 0.0
    for ((id, leaf) <- leaves) {
      val count = countOf(id)
      val vFT = varianceOf(id)
      val mean = targetMeanOf(id)
      N += count
      sumNV += count * vFT
      meanY += count * mean
    }
    // If the counts sum to zero, the overall mean becomes NaN.
    meanY /= N
    for (i <- 0 to (sortedLeaves.size - 1)) {
      val id = sortedLeaves(i)
      val nT = countOf(id)
      // The pooled variance sumNV / (N − k) is scaled by 1/nT, e.g. sumNV = 40, N = 20, k = 4, nT
      // = 5 gives √(40 / 80) ≈ 0.707.
      val sT = Math.sqrt(sumNV / (nT * (N - leaves.size)))
      standardError.put(id, sT)
    }   
    (standardError, N, sumNV, meanY)
  }
  
  private def sortLeavesByTargetMean() = {
    val sortedLeaves: Array[Long] = new Array(leaves.size)
    // The >= comparator puts higher target means first, so index 0 holds the largest mean.
    val array = scala.util.Sorting.stableSort(leaves.toSeq, 
                                  (m:(Long, LeafNode), n:(Long, LeafNode)) => targetMeanOf(m._1) >= targetMeanOf(n._1))
    for (i <- 0 to (array.length - 1)) {
      sortedLeaves(i) = array(i)._1
    }
    sortedLeaves
  } 
}
