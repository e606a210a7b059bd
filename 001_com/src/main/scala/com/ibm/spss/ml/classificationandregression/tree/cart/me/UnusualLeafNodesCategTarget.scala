/*
 * Flags leaf nodes of a classification tree whose target-class counts differ significantly from
 * the other leaves, and within each leaf finds the categories that drive that difference. Nodes
 * are first gathered by a breadth-first walk, then a leaf-by-category count matrix goes to
 * ACCategGrouping4CatTarget for significance testing. Per-leaf results fill one set of parallel
 * buffers, and per-category results fill a second set with one row per influential category.
 * Effect sizes become interestingness scores through monotone cubic interpolation, so
 * computeForCategoricalTarget must run before getInterestingness returns anything.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import java.util.ArrayList
import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.{HashMap, Queue}
import com.ibm.spss.ml.classificationandregression.tree.cart.{InternalNode,LeafNode,MonotoneCubicInterpolation, Node}
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import com.ibm.spss.ml.classificationandregression.tree.cart.MissingValue
import com.qualara.ac.acmath.util.ACCategGrouping4CatTarget
import com.qualara.math.matrix.DenseRectMatrix

private[cart] class UnusualLeafNodesCategTarget(root: Node, tm: TreeMetaData)
  extends Serializable
  with UnusualLeafNodes {

  /**
   * Keyed by node id, so a repeated id keeps only the last node visited.
   */
  val nodeMap = HashMap.empty[Long, Node]
  val leafMap = HashMap.empty[Long, LeafNode]

  /**
   * Entry i of each per-leaf buffer belongs to leaf i of leafList; interestingness gets values
   * only for significant leaves, so it is shorter than nodeID whenever some leaf is not
   * significant.
   */
  var nodeID = ArrayBuffer.empty[Long]
  var isSignificantNode = ArrayBuffer.empty[Int]
  var chiSquare = ArrayBuffer.empty[Double]
  var pValue = ArrayBuffer.empty[Double]
  var df = ArrayBuffer.empty[Int]
  var effectSize = ArrayBuffer.empty[Double]
  var interestingnessAll = ArrayBuffer.empty[Double]
  var interestingness = ArrayBuffer.empty[Double]

  //"influential categories" for categorical target
  var inflCategs = new ArrayList[Integer]
  var isHighCateg = new ArrayList[java.lang.Boolean]
  var categChiSq = new ArrayList[java.lang.Double]
  var categPVal = new ArrayList[java.lang.Double]
  var categEffSize = new ArrayList[java.lang.Double]
  /**
   * One row per influential category across all leaves; nodeIDOfIC says which leaf each row came
   * from.
   */
  var nodeIDOfIC = ArrayBuffer.empty[Long]
  var influentialCategory = ArrayBuffer.empty[Int]
  var chiSquareOfIC = ArrayBuffer.empty[Double]
  var adjPValue = ArrayBuffer.empty[Double]
  var dfOfIC = ArrayBuffer.empty[Int]
  var effectSizeOfIC = ArrayBuffer.empty[Double]
  var interestingnessOfIC = ArrayBuffer.empty[Double]
  var lowOrHigh = ArrayBuffer.empty[Int]

  /**
    * Compute unusual leaf nodes and influential categories for categorical target
    */
  def computeForCategoricalTarget(): Unit = {
    // lowOrHigh stores positions in this list, so UNUSUALLOW is 2 and UNUSUALHIGH is 3.
    val unusualInsight = List[String]("UNKNOWN", "NORMAL", "UNUSUALLOW", "UNUSUALHIGH", "UNUSUAL")
    leavesAndNodes(root)
    // Row order comes from the HashMap's value iterator, and matrix rows and all per-leaf buffers
    // follow it.
    val leafList = leafMap.valuesIterator.toList
    val nLeafNodes = leafList.size
    val nCats = tm.classNum
    val mNRecs = new DenseRectMatrix(nLeafNodes, nCats)
    for (i <- 0 until nLeafNodes) {
      val node = leafList(i)
      val targetFreqCounts = node.targetFreqCounts
      for (j <- 0 to nCats - 1) {
        // Classes that never occur in a leaf count as zero, giving a full nCats-wide row.
        val targetFreqCount = targetFreqCounts.getOrElse(j, 0L)
        mNRecs.setElem(i, j, targetFreqCount)
      }
    }
    //initialize an instance of ACCategGrouping4CatTarget
    val categGrouping = new ACCategGrouping4CatTarget(mNRecs)
    val sigLevel = tm.sigLevel
    categGrouping.setSigLevel(sigLevel) //set the level
    categGrouping.findSigCells
    //initialize the interpolation nodes: distinct thresholds and interestingness values
    val distThresholds = List[Double](0.0, 0.04, 0.36, 1.0)
    val interScores = List[Double](0.0, 0.33, 0.67, 1.0)
    val monotoneCubicInterpolation = new MonotoneCubicInterpolation()
    monotoneCubicInterpolation.setDistinctThresholdValues(distThresholds, interScores)
    monotoneCubicInterpolation.setHandleOutside(true)
    // The getSigCell accessors are indexed by the order of significant leaves, not by leaf row; if
    // only rows 0 and 2 are significant, row 2 reads index 1.
    var sigIndex = 0
    for (i <- 0 until nLeafNodes) {
      val node = leafList(i)
      nodeID += node.id
      val isSig = categGrouping.isCellSignif(i)
      if (isSig) {
        isSignificantNode += 1
        //significant
        val chiSq = categGrouping.getSigCellChiSq(sigIndex)
        chiSquare += chiSq
        df += nCats - 1
        val pVal = categGrouping.getSigCellPValue(sigIndex)
        pValue += pVal
        val effSize = categGrouping.getSigCellEffSize(sigIndex)
        effectSize += effSize
        val interest = monotoneCubicInterpolation.calcMonotoneCubicInterpolation(effSize)
        interestingnessAll += interest
        interestingness += interest
        sigIndex += 1
      }
      else {
        isSignificantNode += 0
        // Non-significant leaves still get a row, padded with the missing-value marker to keep the
        // buffers aligned.
        chiSquare += MissingValue.getMissing
        df += nCats - 1
        pValue += MissingValue.getMissing
        effectSize += MissingValue.getMissing
        interestingnessAll += MissingValue.getMissing
      }
      // Fills the five Java lists for leaf i; a result of -1 means nothing is appended for this
      // leaf.
      val result = categGrouping.findInflCategs(i, inflCategs, isHighCateg, categChiSq, categPVal, categEffSize)
      if (result != -1) {
        val id = node.id
        for (j <- 0 until inflCategs.size) {
          nodeIDOfIC += id
          influentialCategory += inflCategs.get(j)
          val chiSq = categChiSq.get(j)
          chiSquareOfIC += chiSq
          val pVal = categPVal.get(j)
          adjPValue += pVal
          // Each influential-category test has one degree of freedom, unlike the nCats - 1 of the
          // whole-leaf test.
          dfOfIC += 1
          val effSize = categEffSize.get(j)
          effectSizeOfIC += effSize
          val interest = monotoneCubicInterpolation.calcMonotoneCubicInterpolation(effSize)
          interestingnessOfIC += interest
          val isHigh = isHighCateg.get(j)
          var iUnusual = 0
          if (isHigh) {
            iUnusual = unusualInsight.indexOf("UNUSUALHIGH")
          }
          else {
            iUnusual = unusualInsight.indexOf("UNUSUALLOW")
          }
          lowOrHigh += iUnusual
        }
      }
    }
  }

  /**
    * Get all leaf nodes and internal nodes, and
    * put all of them in hashmaps, respectively
    *
    * @param root the root node of the tree
    */
  def leavesAndNodes(root: Node): Unit = {
    // Every reachable node goes into nodeMap, and leaves also go into leafMap.
    UnusualLeafNodesUtil.foreachNode(root, {
      node =>
        nodeMap.put(node.id, node)
        node match {
          case _: LeafNode => {
            leafMap.put(node.id, node.asInstanceOf[LeafNode])
          }
          case _ =>
        }
    })
  }

  /**
   * Holds scores only for significant leaves, in leaf order.
   */
  override def getInterestingness: Array[Double] = {
    interestingness.toArray
  }
}

private[cart] object UnusualLeafNodesUtil {
  // breadth-first traversal of the tree
  def foreachNode(root: Node, f: Node => Unit): Unit = {
    // A FIFO queue gives level order; each InternalNode must have both children, since the Option
    // gets would throw on None.
    val queue = new Queue[Node]()
    queue.enqueue(root)
    while (!queue.isEmpty) {
      val node = queue.dequeue()
      f(node)
      node match {
        case node: InternalNode => {
          queue.enqueue(node.left.get)
          queue.enqueue(node.right.get)
        }
        case _ =>
      }
    }
  }
}
