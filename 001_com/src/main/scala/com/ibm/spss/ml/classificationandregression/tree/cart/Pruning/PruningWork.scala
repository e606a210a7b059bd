/*
 * Prunes a grown CART tree by cost-complexity. Each node gets a PruningWork record in the shared
 * pruningMap, holding its own risk, the summed risk and leaf count of its subtree, and the
 * smallest complexity below it. prune first collapses splits that do not lower risk. It then keeps
 * cutting the weakest link and refreshing the records of its ancestors, numbering each cut, until
 * the root is a single leaf. The resulting nested subtrees are scored by test-sample risk when a
 * test RDD is given, or by learning risk otherwise, optionally widened by a standard-error rule,
 * and finalTree collapses every node cut up to the chosen rank. setPruneSettings must run before
 * prune, because both read the object's shared vars.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.Pruning

import com.ibm.spss.ml.classificationandregression.tree.cart.{ InternalNode, Node, RiskEstimation }
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.rdd.RDD
import org.apache.spark.SparkContext
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.math.{ min, sqrt }

/**
 * Pruning state of one node: nodeRt is its own risk, branchRt the summed risk of the leaves of its
 * current subtree, terminalNums their count, gt the smallest complexity in the subtree, and cutID
 * the rank of the cut that made it a leaf (-1 until then).
 */
private[cart] class PruningWork(
    var nodeRt: Double = 0D,
    var branchRt: Double = 0D,
    var gt: Double = Double.MaxValue,
    var terminalNums: Int = 1,
    var cutID: Int = -1) {

  /**
   * Complexity per leaf saved is (nodeRt - branchRt) / (terminalNums - 1), so nodeRt 10, branchRt
   * 6 and three leaves give 2. A leaf gets Double.MaxValue so it is never the weakest link, and a
   * negative value is clamped to 0.
   */
  def computNodeComplexity() = {
    var result: Double = 0D
    if (terminalNums == 1) {
      result = Double.MaxValue
    } else {
      result = (nodeRt - branchRt) / (terminalNums - 1).toDouble
      if (result <= 0.0D) { result = 0.0D }
    }
    result
  }

  /**
   * Leaf count and branch risk are summed first because computNodeComplexity reads them, so gt
   * becomes the minimum of both children's gt and this node's fresh complexity.
   */
  def update(left: PruningWork, right: PruningWork): Unit = {
    terminalNums = left.terminalNums + right.terminalNums
    branchRt = left.branchRt + right.branchRt
    gt = min(min(left.gt, right.gt), computNodeComplexity())
  }

  /**
   * Makes the record behave as a leaf after a cut: one terminal, branch risk equal to its own risk
   * and gt back to Double.MaxValue. The caller sets cutID.
   */
  def resetToDefaults(): Unit = {
    this.terminalNums = 1
    this.branchRt = this.nodeRt
    this.gt = Double.MaxValue
  }

  /**
   * Snapshots the values, so later in-place updates through pruningMap leave the copies kept in
   * the subtree lists unchanged.
   */
  override def clone(): PruningWork = new PruningWork(this.nodeRt, this.branchRt, this.gt, this.terminalNums, this.cutID)

}

private[cart] object PruningWork {

  def apply = new PruningWork

  /**
   * Records of every node keyed by node id, filled by initPruningWork and mutated in place by
   * updateAncestors; shared by all methods here and kept across calls.
   */
  var pruningMap: mutable.Map[Long, PruningWork] = mutable.Map.empty
  var adjustTreeMetadata: TreeMetaData = null
  var isTestSample = false
  var isbSERule = true
  var bSERuleFactor = 1.0
  var learningSample: Option[RDD[LabeledPoint]] = None
  var testSample: Option[RDD[LabeledPoint]] = None
  var isClass = true

  def setPruneSettings(treeMetaData: TreeMetaData, learning: Option[RDD[LabeledPoint]], test: Option[RDD[LabeledPoint]],
    bSE: Boolean = true, bSEFactor: Double = 1D) = {
    this.adjustTreeMetadata = treeMetaData
    this.testSample = test
    this.isbSERule = bSE
    this.bSERuleFactor = bSEFactor
    this.learningSample = learning
    // isTestSample only turns true here; prune sets it again from its own argument.
    if (test.isDefined) this.isTestSample = true
    isClass = adjustTreeMetadata.classNum > 1
  }

  /**
   * The testSample parameter shadows the object's field, and it alone decides isTestSample for
   * this run.
   */
  def prune(rootNode: Node, testSample: Option[RDD[LabeledPoint]] = None): Node = {
    if (testSample.isEmpty) {
      isTestSample = false
    } else {
      isTestSample = true
      if (isClass) {
        // For classification, each test row is routed down the tree to fill per-node test class
        // counts, and the risk estimation then runs with isTestSample set.
        val result = testDataPassForWholeClassTree(testSample.get, rootNode, adjustTreeMetadata.freqFeature)
        updateFullyClassTreeUsingTest(rootNode, result)
        if (adjustTreeMetadata.userSpecifiedPrior) {
          RiskEstimation.updateRiskEstimationForWholeClassTreeWithPriors(rootNode, rootNode, adjustTreeMetadata, isTestSample)
        } else {
          RiskEstimation.updateRiskEstimationForWholeClassTree(rootNode, adjustTreeMetadata, rootNode.testFreqCount, isTestSample)
        }
      } else {
        val controllerResultsForPruning = RiskEstimation.dataPassForWholeRegressionTree(testSample.get.sparkContext, testSample.get, rootNode, adjustTreeMetadata)
        RiskEstimation.updateRiskEstimationForWholeRegrTree(rootNode, adjustTreeMetadata, controllerResultsForPruning, rootNode.testFreqCount, isTestSample)
      }
    }
    // Useless splits are collapsed first, so the records built next cover only the remaining tree.
    pruneUselessBranches(rootNode)
    initPruningWork(rootNode)
    var nSubTrees = 0
    var nTerminals = 0
    val pruneResubList: ArrayBuffer[PruningWork] = new ArrayBuffer[PruningWork]
    var cutNodeList: ArrayBuffer[Node] = new ArrayBuffer[Node]
    var crt_complexity = 0.0
    do {
      val rootComplexity = pruningMap(rootNode.id).computNodeComplexity
      pruneResubList += pruningMap(rootNode.id).clone
      crt_complexity = rootComplexity
      val cutNode = findWeakestLink(rootNode)
      cutNodeList += cutNode
      nSubTrees += 1
      updateAncestors(rootNode, cutNode, nSubTrees)
      nTerminals = pruningMap(rootNode.id).terminalNums
    } while (nTerminals > 1)
    pruneResubList += pruningMap(rootNode.id).clone

    // find the final tree.
    val finalTreeRank =
      // The returned rank is a count of cuts, where 0 keeps the whole tree.
      if (isTestSample) selectSubtreeFromTesting(rootNode, cutNodeList, testSample.get)
      else selectSubtreeFromLearning(rootNode, pruneResubList)

    finalTree(rootNode, finalTreeRank)

  }

  /**
   * Applies cuts 1 through finalTreeRank. Descending from the top, the first internal node whose
   * cutID lies in that range is swapped for its asLeaf form in its parent, where an even id means
   * the left child, and nothing below it is visited. With rank 2, the nodes cut in the first two
   * steps become leaves. Only a collapsed root changes the returned node.
   */
  def finalTree(
    node: Node,
    finalTreeRank: Int): Node = {
    var finalNode = node
    if (finalNode.isInternal) {
      val crtRank = pruningMap(finalNode.id).cutID
      if (crtRank > 0 && crtRank <= finalTreeRank) {
        if (!finalNode.parent.isEmpty) {
          if (finalNode.id % 2L == 0L)
            finalNode.parent.get.asInstanceOf[InternalNode].left = Some(finalNode.asInstanceOf[InternalNode].asLeaf)
          else
            finalNode.parent.get.asInstanceOf[InternalNode].right = Some(finalNode.asInstanceOf[InternalNode].asLeaf)
        } else { // means there is only root node in the tree
          finalNode = finalNode.asInstanceOf[InternalNode].asLeaf
        }
      } else {
        finalTree(finalNode.asInstanceOf[InternalNode].left.get, finalTreeRank)
        finalTree(finalNode.asInstanceOf[InternalNode].right.get, finalTreeRank)
      }
    }
    finalNode
  }

  /*
   *  Using test sample to determine the best tree
   */
  def selectSubtreeFromTesting(
    node: Node,
    cutNodeList: ArrayBuffer[Node],
    testSample: RDD[LabeledPoint]): Int = {

    // prune the tree using test sample
    var rootNode = node
    // Rebuilds every record from test risks, which also resets the cutIDs. It then replays the
    // learning cuts in order, so each subtree's branchRt becomes its test risk and cut k again
    // gets cutID k.
    initPruningWork(rootNode, true)
    val tsPruneList = new ArrayBuffer[PruningWork]
    val rootPWork = pruningMap(rootNode.id)
    if (isbSERule) tsPruneList += rootPWork.clone

    var crtTree = 0
    var crtRisk = rootPWork.branchRt
    var itree = 1
    cutNodeList.foreach(cut => {
      updateAncestors(rootNode, cut, itree)
      itree = itree + 1
      val nodePWork: PruningWork = pruningMap(rootNode.id)
      if (isbSERule) tsPruneList += nodePWork.clone
      // Using <= means a tie goes to the later, smaller tree.
      if (nodePWork.branchRt <= crtRisk) {
        crtRisk = nodePWork.branchRt
        crtTree = itree - 1
      }
    })

    // Better way to determine subtree 
    if (isbSERule) {
      // Index k of tsPruneList is the test snapshot of tree k, matching the ranks used here.
      val riskStd = computeRiskStd(rootNode, crtTree)
      crtTree = selectSESubTree(tsPruneList, crtTree, crtRisk + riskStd * bSERuleFactor)
    }
    crtTree
  }

  /**
   * Standard error of the risk of the rank-crtTree subtree, computed from its leaf set. Regression
   * reads the learning sample even after pruning on a test sample.
   */
  def computeRiskStd(rootNode: Node, crtTree: Int): Double = {
    val leafSet = mutable.Set.empty[Node]
    collectPrunedTreeLeafNodes(rootNode, crtTree, pruningMap, leafSet)
    val leafList = leafSet.toList
    val se =
      if (isClass)
        computePrunedCatRiskStd(rootNode, leafList)
      else
        computePrunedRegrRiskStd(learningSample.get.sparkContext, learningSample.get, rootNode, leafList, adjustTreeMetadata)
    se
  }

  /**
   * Returns the largest index from startSubtree on whose branchRt is at most maxRisk, or
   * startSubtree if none qualify. For example, risks 5, 4, 4.2, 6 with start 1 and maxRisk 4.5
   * give 2.
   */
  def selectSESubTree(prunList: ArrayBuffer[PruningWork], startSubtree: Int, maxRisk: Double): Int = {
    var finalIndex = startSubtree
    for (i <- startSubtree until prunList.length) {
      val pw = prunList(i)
      if (pw.branchRt <= maxRisk) {
        finalIndex = i
      }
    }
    finalIndex
  }

  def selectSubtreeFromLearning(
    node: Node,
    work: ArrayBuffer[PruningWork]): Int = {
    require(!work.isEmpty)
    // crtRisk stays at the full tree's risk. crtTree becomes the last index before the first
    // subtree whose risk exceeds it, so risks 3, 3, 3.5 give 1, and the SE bound is added to that
    // same risk.
    var crtRisk = work(0).branchRt
    var crtTree = 0
    var (i, found) = (1, false)
    while (i < work.length && !found) {
      if (crtRisk < work(i).branchRt) {
        found = true
      } else {
        crtTree = i
      }
      i = i + 1
    }

    // Better way to determine subtree 
    if (isbSERule) {
      val riskStd = computeRiskStd(node, crtTree)
      crtTree = selectSESubTree(work, crtTree, crtRisk + riskStd * bSERuleFactor)
    }
    crtTree
  }

  def updateAncestors(
    node: Node,
    cutNode: Node,
    subTree: Int): Unit = {
    // The cut node's record becomes a leaf stamped with rank subTree. Each ancestor up to the root
    // is then recomputed from its two children, so the root describes the whole pruned tree, while
    // records below the cut stay as they were.
    pruningMap(cutNode.id).resetToDefaults()
    pruningMap(cutNode.id).cutID = subTree
    var parent = cutNode.parent
    while (parent != None) {
      val p = parent.get.asInstanceOf[InternalNode]
      pruningMap(p.id).update(pruningMap(p.left.get.id), pruningMap(p.right.get.id))
      parent = p.parent
    }
  }

  /**
   * Descends while a node's own complexity exceeds the subtree minimum gt, taking the left child
   * when its gt equals that minimum and the right child otherwise. It stops at a node whose
   * complexity equals the minimum. A leaf reached this way is replaced by its parent, since a leaf
   * cannot be cut.
   */
  def findWeakestLink(node: Node): Node = {
    var rootNode = node
    var nodeComplexity = pruningMap(rootNode.id).computNodeComplexity
    val branchComplexity = pruningMap(rootNode.id).gt
    while (nodeComplexity > branchComplexity && !rootNode.isLeaf) {
      val root = rootNode.asInstanceOf[InternalNode]
      val left = root.left.get
      val right = root.right.get
      rootNode = if (pruningMap(left.id).gt == branchComplexity) left else right
      nodeComplexity = pruningMap(rootNode.id).computNodeComplexity
    }
    if (rootNode.isLeaf && rootNode.parent.isDefined)
      rootNode = rootNode.parent.get
    rootNode
  }

  /**
   * Post-order walk that returns the node's risk when its subtree was collapsed, or -1 otherwise.
   * An internal node collapses only when both children returned a risk and its own risk is at most
   * their sum, and it is then put into its parent as asLeaf. A -1 from any child blocks every
   * ancestor.
   */
  def pruneUselessBranches(
    node: Node,
    useTestSample: Boolean = false): Double = {
    var nodeRt = node.risk
    if (!node.isLeaf) {
      val leftRt: Double = pruneUselessBranches(node.asInstanceOf[InternalNode].left.get)
      val rightRt: Double = pruneUselessBranches(node.asInstanceOf[InternalNode].right.get)
      if (leftRt >= 0 && rightRt >= 0 && nodeRt <= leftRt + rightRt) {
        if (!node.parent.isEmpty) {
          if (node.id % 2L == 0L) {
            node.parent.get.asInstanceOf[InternalNode].left = Some(node.asInstanceOf[InternalNode].asLeaf)
          } else {
            node.parent.get.asInstanceOf[InternalNode].right = Some(node.asInstanceOf[InternalNode].asLeaf)
          }
        }
      } else {
        nodeRt = -1.0D
      }
    }
    nodeRt

  }

  /**
   * Built post-order so each internal node is updated from finished children. Leaves start with
   * nodeRt and branchRt equal to the risk and gt at Double.MaxValue, and entries with an existing
   * id are overwritten.
   */
  def initPruningWork(
    node: Node,
    isTestSample: Boolean = false): PruningWork = {
    val risk = if (isTestSample) node.testRisk else node.risk
    val id = node.id
    val pr = new PruningWork(risk, risk)
    if (!node.isLeaf) {
      val leftPW = initPruningWork(node.asInstanceOf[InternalNode].left.get, isTestSample)
      val rightPW = initPruningWork(node.asInstanceOf[InternalNode].right.get, isTestSample)
      pr.update(leftPW, rightPW)
    }
    pruningMap += (id -> pr)
    pr
  }

  /**
   * Collects the leaves of the rank-treeIndex subtree. A leaf is added as it is, an internal node
   * whose cutID does not exceed treeIndex is added as asLeaf, and otherwise the left side is
   * recursed while the loop continues down the right. With an empty map every rank counts as
   * treeIndex, so only the root is collected.
   */
  def collectPrunedTreeLeafNodes(
    rootNode: Node,
    treeIndex: Int,
    pruningMap: mutable.Map[Long, PruningWork],
    leafSet: mutable.Set[Node]): Unit = {
    var root = rootNode
    do {
      require(treeIndex >= 0)
      val rank = if (pruningMap.nonEmpty) pruningMap(root.id).cutID else treeIndex
      if (root.isLeaf) {
        leafSet.add(root)
        return
      } else if (rank <= treeIndex) {
        leafSet.add(root.asInstanceOf[InternalNode].asLeaf)
        return
      } else {
        collectPrunedTreeLeafNodes(root.asInstanceOf[InternalNode].left.get, treeIndex, pruningMap, leafSet)
        root = root.asInstanceOf[InternalNode].right.get
      }
    } while (true)
  }

  def computePrunedCatRiskStd(
    root: Node,
    leafList: List[Node],
    isTestSample: Boolean = false): Double = {
    var riskEstimationForTree: Double = 0D
    var riskEstimationVariance: Double = 0D
    if (adjustTreeMetadata.userSpecifiedPrior) {
      riskEstimationForTree = RiskEstimation.riskEstimationForClassTreeWithPriors(root, leafList, adjustTreeMetadata, isTestSample)
      riskEstimationVariance = RiskEstimation.riskEstimationForClassTreeWithPriorsVar(root, leafList, adjustTreeMetadata, isTestSample)
    } else {
      riskEstimationForTree = RiskEstimation.riskEstimationForClassTree(root, leafList, adjustTreeMetadata, isTestSample)
      riskEstimationVariance = RiskEstimation.riskEstimationForClassTreeVar(root, leafList, adjustTreeMetadata, riskEstimationForTree, isTestSample)
    }
    // A negative variance is clamped to zero. A variance not below Double.MaxValue, NaN included,
    // yields -Double.MaxValue, which with a positive bSERuleFactor drives the SE bound hugely
    // negative.
    if (riskEstimationVariance < 0.0D)
      riskEstimationVariance = 0.0D
    if (riskEstimationVariance < Double.MaxValue) sqrt(riskEstimationVariance) else -Double.MaxValue
  }

  def computePrunedRegrRiskStd(
    sparkContext: SparkContext,
    rdd: RDD[LabeledPoint],
    root: Node,
    leafList: List[Node],
    adjustTreeMetadata: TreeMetaData): Double = {
    var riskEstimationForTree: Double = 0D
    var riskEstimationVariance: Double = 0D
    val controllerResults = RiskEstimation.dataPassForRegressionTree(sparkContext, rdd, root, adjustTreeMetadata)
    riskEstimationForTree = RiskEstimation.riskEstimationForRegrTree(root, leafList, adjustTreeMetadata, controllerResults)
    riskEstimationVariance = RiskEstimation.riskEstimationForRegrTreeVar(root, leafList, adjustTreeMetadata, controllerResults, riskEstimationForTree)
    // Same clamping and overflow handling as in the classification case.
    if (riskEstimationVariance < 0.0D)
      riskEstimationVariance = 0.0D
    if (riskEstimationVariance < Double.MaxValue) sqrt(riskEstimationVariance) else -Double.MaxValue
  }

  /*
     * DataPass for test sample to Update Composite Information from Test Sample
     */
  def testDataPassForWholeClassTree(rdd: RDD[LabeledPoint], rootNode: Node, freqFeature: Int = -1): mutable.Map[Int, ClassAggregator] = {
    val bcRootNode = rdd.sparkContext.broadcast(rootNode).value
    // Each partition routes every row from the root through internal nodes with a non-empty split,
    // tallying it at each node passed and at the node where it stops. Per-node aggregators are
    // merged with reduceByKey and collected to the driver, keyed by ids truncated to Int.
    val finalResult: mutable.Map[Int, ClassAggregator] = mutable.Map(rdd.mapPartitions(rows => {
      val results = mutable.Map[Int, ClassAggregator]()
      def mapFunction(input: Iterator[LabeledPoint]): Iterator[(Int, ClassAggregator)] = {
        while (input.hasNext) {
          val row = input.next
          var node = bcRootNode
          var stop = false
          while (!stop) {
            node match {
              case in: InternalNode if !in.split.isEmpty =>
                results.getOrElseUpdate(node.id.toInt, new ClassAggregator(freqFeature)).update(row)
                node = if (in.isLeft(row.features.toArray)) in.left.get else in.right.get
              case _ =>
                results.getOrElseUpdate(node.id.toInt, new ClassAggregator(freqFeature)).update(row)
                stop = true
            }
          }
        }
        results.toIterator

      }
      mapFunction(rows)
    })
      .reduceByKey((a, b) => a.merge(b))
      .collectAsMap.toSeq: _*)
    finalResult

  }

  def updateFullyClassTreeUsingTest(node: Node, classSum: mutable.Map[Int, ClassAggregator]): Unit = {
    // A node no test row reached gets freqCount 0. The test class counts go beside the learning
    // counts, into testTargetFreqCounts, where the test risk estimates read them.
    val classAggregator = classSum.getOrElse(node.id.toInt, new ClassAggregator(-1))
    classAggregator.targetFreqCounts.foreach(p => node.testTargetFreqCounts.put(p._1, p._2))
    node.testFreqCount = classAggregator.freqCount
    if (node.isInternal) {
      updateFullyClassTreeUsingTest(node.asInstanceOf[InternalNode].left.get, classSum)
      updateFullyClassTreeUsingTest(node.asInstanceOf[InternalNode].right.get, classSum)
    }
  }
}

/**
 * Per-node tally of rows: a weighted count per class label and a weighted total.
 */
private[cart] class ClassAggregator(
  private[this] val freqFeature: Int = -1)
  extends Serializable {
  var targetFreqCounts = mutable.Map.empty[Int, Long]
  var freqCount: Long = 0L

  def update(
    row: LabeledPoint): ClassAggregator = {
    // Row weight is 1 unless a frequency feature is set, in which case its value is truncated to
    // Long (2.7 counts as 2). The label is truncated to an Int class key.
    val freqVal = if (freqFeature == -1) 1L else row.features(freqFeature).toLong
    val target = row.label.toInt
    val value = freqVal + targetFreqCounts.getOrElse(target, 0L)
    freqCount = freqCount + freqVal
    targetFreqCounts.update(target, value)
    this
  }

  /**
   * Adds the other aggregator's class counts and total into this one in place and returns this
   * one.
   */
  def merge(
    other: ClassAggregator): ClassAggregator = {
    other.targetFreqCounts.foreach(elem => {
      val key = elem._1
      val value = elem._2 + this.targetFreqCounts.getOrElse(key, 0L)
      this.targetFreqCounts.update(key, value)
    })
    this.freqCount = this.freqCount + other.freqCount
    this
  }

}
