/*
 * Finds leaves of a regression tree whose mean target is unusually low or high.
 * computeForContinuousTarget walks the tree into id-keyed maps, passes each leaf's count, mean and
 * variance to ACCategGrouping, and appends the leaves to parallel output buffers in LOW, MIDDLE,
 * HIGH order. It then flags unusual leaves and scores each leaf's distance from the median of the
 * leaf means, turning that distance into interestingness. getInterestingness returns only an empty
 * array until computeForContinuousTarget has run.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.ibm.spss.ml.classificationandregression.tree.cart.Node
import com.ibm.spss.ml.classificationandregression.tree.cart.LeafNode
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import scala.collection.mutable.HashMap
import scala.collection.mutable.ArrayBuffer
import java.util.ArrayList
import com.qualara.ac.acmath.util.ACCategGrouping
import com.ibm.spss.ml.classificationandregression.tree.cart.MonotoneCubicInterpolation
import com.ibm.spss.ml.classificationandregression.tree.cart.MissingValue

private[cart] class UnusualLeafNodesContTarget(
  root: Node,
  tm: TreeMetaData) extends Serializable with UnusualLeafNodes {

  /**
   * Filled by leavesAndNodes; the iteration order of leafMap's values fixes the leaf positions
   * that ACCategGrouping reports.
   */
  val leafMap = new HashMap[Long, LeafNode]
  val nodeMap = new HashMap[Long, Node]

  /**
   * The k-th entries of nodeID, meanGroup, tStatistic, pValue and df all describe the same leaf.
   */
  var nodeID = ArrayBuffer.empty[Long] // output 
  var meanGroup = ArrayBuffer.empty[Int] // output 
  var tStatistic = ArrayBuffer.empty[Double] // output 
  var pValue = ArrayBuffer.empty[Double] // output 
  var df = ArrayBuffer.empty[Int] // output 
  /**
   * Holds codes from groupInsight: 0 UNKNOWN, 1 LOW, 2 MIDDLE, 3 HIGH.
   */
  var lowOrHigh = ArrayBuffer.empty[Int]
  var outlierStrength = ArrayBuffer.empty[Double]
  var interestingness = ArrayBuffer.empty[Double]

  /*
   * Compute the unusual leaf nodes for continuous target
   */
  def computeForContinuousTarget(): Unit = {

    // A label's position here is the code stored in meanGroup and lowOrHigh, so indexOf("HIGH")
    // gives 3.
    val groupInsight = List("UNKNOWN", "LOW", "MIDDLE", "HIGH")
    leavesAndNodes(root)
    // Taken once so that positions stay fixed, because every index returned by ACCategGrouping is
    // a position in this list.
    val leafList = leafMap.valuesIterator.toList
    val nLeafNodes = leafList.size

    // initialization
    lowOrHigh = ArrayBuffer.fill(nLeafNodes)(0)
    outlierStrength = ArrayBuffer.fill(nLeafNodes)(0.0)
    interestingness = ArrayBuffer.fill(nLeafNodes)(0.0)
    val countsArray = Array.ofDim[Double](nLeafNodes)
    val meansArray = Array.ofDim[Double](nLeafNodes)
    val variancesArray = Array.ofDim[Double](nLeafNodes)

    // get the counts, means, variances for each leaf node
    var index = 0
    leafList.foreach { leafNode =>
      {
        // Reads regressionStats as count, mean and variance, in that order.
        countsArray(index) = leafNode.regressionStats(0)
        meansArray(index) = leafNode.regressionStats(1)
        variancesArray(index) = leafNode.regressionStats(2)
        index += 1
      }
    }

    // call ACCategGrouping methods to get the statistics
    val sigLevel = tm.sigLevel
    val nodeGrouping = new ACCategGrouping(variancesArray, meansArray, countsArray, sigLevel)
    val alHigh = new ArrayList[java.lang.Integer]
    val alLow = new ArrayList[java.lang.Integer]
    val alMiddle = new ArrayList[java.lang.Integer]
    val tValuesHigh = new ArrayList[java.lang.Double]
    val tValuesLow = new ArrayList[java.lang.Double]
    val pValuesHigh = new ArrayList[java.lang.Double]
    val pValuesLow = new ArrayList[java.lang.Double]
    // Fills the lists with leafList positions; tValuesLow.get(j) and pValuesLow.get(j) pair with
    // alLow.get(j) by position.
    nodeGrouping.getCategGroups(alHigh, alLow, alMiddle)
    nodeGrouping.getTValues(tValuesHigh, tValuesLow)
    nodeGrouping.getPValues(pValuesHigh, pValuesLow)

    // get the outputs: nodeID, meanGroup, tStatistic, pValue, df
    for (i <- 0 until (alLow.size)) {
      // Walks the group backwards: with size 3, i = 0, 1, 2 gives j = 2, 1, 0.
      val j = alLow.size - i - 1 // reverse order
      val node = leafList(alLow.get(j))
      nodeID += node.id
      meanGroup += groupInsight.indexOf("LOW")
      tStatistic += tValuesLow.get(j)
      pValue += pValuesLow.get(j)
      df += nodeGrouping.getDF.toInt
    }
    for (i <- 0 until (alMiddle.size)) {
      val j = alMiddle.size - i - 1 // reverse order
      val node = leafList(alMiddle.get(j))
      nodeID += node.id
      meanGroup += groupInsight.indexOf("MIDDLE")
      tStatistic += MissingValue.getMissing
      pValue += MissingValue.getMissing
      // A middle leaf has no test, so its t and p are missing and null.asInstanceOf[Int] stores 0.
      df += null.asInstanceOf[Int]
    }
    for (i <- 0 until (alHigh.size)) {
      val j = alHigh.size - i - 1 // reverse order
      val node = leafList(alHigh.get(j))
      nodeID += node.id
      meanGroup += groupInsight.indexOf("HIGH")
      tStatistic += tValuesHigh.get(j)
      pValue += pValuesHigh.get(j)
      df += nodeGrouping.getDF.toInt
    }

    val alUnusualHigh = new ArrayList[java.lang.Integer]
    val alUnusualLow = new ArrayList[java.lang.Integer]
    nodeGrouping.getUnusualCategs(alUnusualHigh, alUnusualLow)

    // find the node index in leafList, use the index to find the leafNodeIndex in node array by id
    for (i <- 0 until (alUnusualHigh.size)) {
      val idx = alUnusualHigh.get(i)
      val id = leafList(idx).id
      // Here lowOrHigh is indexed by the leaf's position in nodeID, as built by the loops above.
      val leafNodeInd = nodeID.indexOf(id)
      lowOrHigh(leafNodeInd) = groupInsight.indexOf("HIGH")
    }
    for (i <- 0 until (alUnusualLow.size)) {
      val idx = alUnusualLow.get(i)
      val id = leafList(idx).id
      val leafNodeInd = nodeID.indexOf(id)
      // LOW is assigned after HIGH, so a leaf in both lists ends as LOW.
      lowOrHigh(leafNodeInd) = groupInsight.indexOf("LOW")
    }

    val mad = nodeGrouping.getMedianOfAbsoluteDeviation
    val median = nodeGrouping.getMedianOfMeans
    val meanAD = nodeGrouping.getMeanAD
    // Maps absolute strength 0 to score 0, 2 to 0.33, 3 to 0.67 and infinity to 1.
    val distThresholds = List(0.0, 2.0, 3.0, Double.PositiveInfinity)
    val interScores = List(0.0, 0.33, 0.67, 1.0)
    val monotoneCubicInterpolation = new MonotoneCubicInterpolation
    monotoneCubicInterpolation.setDistinctThresholdValues(distThresholds, interScores)
    monotoneCubicInterpolation.setHandleOutside(true)

    for (i <- 0 until nLeafNodes) {
      // If the MAD is about zero, falls back to the mean absolute deviation. Example: mean 14,
      // median 10, mad 2 gives 4 / 2.9652 ≈ 1.35.
      if (Math.abs(mad) <= 1.0e-12) {
        outlierStrength(i) = (meansArray(i) - median) / (1.253314 * meanAD);
      } else {
        outlierStrength(i) = (meansArray(i) - median) / (1.4826 * mad);
      }
      // A strength of 1.35 lies between the knots 0 and 2, so its score falls between 0 and 0.33.
      interestingness(i) = monotoneCubicInterpolation.calcMonotoneCubicInterpolation(Math.abs(outlierStrength(i)));
    }
  }

  /**
   * Stores every visited node in nodeMap and the leaves also in leafMap; a repeated id overwrites
   * the earlier entry.
   */
  def leavesAndNodes(root: Node): Unit = {
    UnusualLeafNodesUtil.foreachNode(root, node => {
      nodeMap.put(node.id, node);
      node match {
        case leaf: LeafNode => leafMap.put(node.id, leaf);
        case _ => ;
      }
    })
  }

  /**
   * get the Interestingness
   */
  override def getInterestingness: Array[Double] = {
    // Indexed by leafList position, as set in the final loop of computeForContinuousTarget.
    interestingness.toArray
  }

}
