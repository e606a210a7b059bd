/*
 * Derives interpretation statistics from a fitted C5 tree. At construction it walks the tree once,
 * breadth-first, and fixes the order of its non-empty leaves and non-empty nodes. Each statistics
 * method reads one of those two arrays, so row i of its node-by-class matrix and slot i of its
 * output arrays belong to the same node. Leaf record counts feed ACCategGrouping4CatTarget for
 * significance, influential categories and modes, and feed TargetClassAnalysis for cumulative
 * metrics of one target class. Effect sizes, accuracy gain and tree size are mapped onto a 0 to 1
 * interestingness scale by monotone cubic interpolation and then averaged, plain and weighted.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.me
import scala.collection.mutable.Queue
import scala.collection.mutable.ListBuffer
import com.ibm.spss.ml.classificationandregression.tree.c5.base.{ Node, InternalNode, LeafNode }
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import scala.collection.mutable
import scala.collection.JavaConversions._
import com.qualara.ac.acmath.util.ACCategGrouping4CatTarget
import com.qualara.math.matrix.DenseRectMatrix
import com.qualara.math.MissingValue
import com.qualara.ac.acmath.output.DataInterestInsights._
import java.util.ArrayList
import com.qualara.ac.acmath.output.TargetClassAnalysis
import com.ibm.spss.ml.classificationandregression.tree.c5.utils.Utils
import com.ibm.spss.ml.classificationandregression.tree.cart.MonotoneCubicInterpolation

case class InterpretationAndInsights(metadata: C5Metadata, node: Node) extends Serializable {
  /**
   * The traversal runs once, when the instance is built, so later changes to the tree are not
   * reflected in leafNodes, allNodes or the counts below.
   */
  val collectNodes = collectionNodes(node)
  val leafNodes = collectNodes._1
  val allNodes = collectNodes._2
  val rootNode = node
  val nLeafNodes = leafNodes.length
  val nAllNodes = allNodes.length

  /**
   * Traverse the tree breadth-first and collect the non-empty leaf nodes and all non-empty nodes
   * {{{
   *  Note: nodes are collected from top to bottom, from left to right.
   * }}}
   */
  def collectionNodes(rootNode: Node): (Array[Node], Array[Node]) = {
    val queue = new Queue[Node]()
    val leaves = new ListBuffer[Node]()
    val all = new ListBuffer[Node]()
    // A null root leaves the queue empty, so both returned arrays are empty.
    if (rootNode != null) {
      queue.enqueue(rootNode)
    }
    while (queue.nonEmpty) {
      val node = queue.dequeue()
      // A node with zero count goes into neither array, but its children are still enqueued, so
      // its non-empty descendants are still collected.
      if (node.count != 0)
        all.append(node)
      node match {
        case i: InternalNode =>
          // Children are enqueued in stored order, which yields top-to-bottom, left-to-right
          // order, and every matrix built later follows this row order.
          i.children.foreach(queue.enqueue(_))
        case t: LeafNode => {
          if (t.count != 0) leaves.append(t)
        }
      }
    }
    (leaves.toArray, all.toArray)
  }
  /**
   * Group the leaf nodes by the mode of their record counts
   * return a map from the mode category (numClasses when the mode is missing) to its leaf nodes
   */
  def calcGroupingLeafNodes: mutable.HashMap[Int, mutable.HashSet[Node]] = {
    val groups: mutable.HashMap[Int, mutable.HashSet[Node]] = new mutable.HashMap()
    val n = metadata.numClasses
    val leafModeMap: mutable.HashMap[Long, Double] = new mutable.HashMap()
    leafNodes
      .foreach { leaf =>
        val ds = leaf.recordCount
        // A leaf with an empty recordCount keeps mode Int.MinValue. The strict comparison below
        // keeps the first maximum, so counts [3, 7, 7] give mode 1.
        var max = Double.MinValue
        var mode = Int.MinValue
        (0 until ds.length).foreach { i =>
          if (max < ds(i)) {
            max = ds(i)
            mode = i
          }
        }
        // The map is keyed by leaf id, so leaves sharing an id collapse into one entry.
        leafModeMap.put(leaf.id, mode)
      }
    leafModeMap
      .foreach(t =>
        {
          val id = t._1
          val mode = t._2
          // Finds the first leaf with this id, scanning the whole leaf array for every map entry.
          val node = leafNodes.filter(node => node.id == id)(0)
          if (mode.isNaN) {
            if (groups.get(n) == None) {
              groups(n) = new mutable.HashSet()
            }
            groups(n).add(node)
          } else if (groups.get(mode.toInt) == None) {
            groups(mode.toInt) = new mutable.HashSet()
            groups(mode.toInt).add(node)
          } else {
            groups(mode.toInt).add(node)
          }
        })
    groups
  }

  def computeInterestingness: Interestingness = {
    var nodeID = mutable.ArrayBuffer.empty[Int]
    var isSignificantNode = mutable.ArrayBuffer.empty[Int]
    var chiSquare = mutable.ArrayBuffer.empty[Double]
    var pValue = mutable.ArrayBuffer.empty[Double]
    var df = mutable.ArrayBuffer.empty[Int]
    var effectSize = mutable.ArrayBuffer.empty[Double]
    var interestingness = mutable.ArrayBuffer.empty[Double]

    var nodeIDOfIC = mutable.ArrayBuffer.empty[Int]
    var influentialCategory = mutable.ArrayBuffer.empty[Int]
    var chiSquareOfIC = mutable.ArrayBuffer.empty[Double]
    var adjPValue = mutable.ArrayBuffer.empty[Double]
    var dfOfIC = mutable.ArrayBuffer.empty[Int]
    var effectSizeOfIC = mutable.ArrayBuffer.empty[Double]
    var interestingnessOfIC = mutable.ArrayBuffer.empty[Double]
    var lowOrHigh = mutable.ArrayBuffer.empty[Int]

    var goodnessInterest: Double = 0.0
    var accuracy: Double = Double.NaN
    var accuracy0: Double = Double.NaN
    var accuracyInsight: Double = Int.MinValue
    var modelSizeInterestingness: Double = Double.NaN
    var unusualInterestingness: Double = Double.NaN
    var averageInterestingness: Double = Double.NaN
    var maxInterestingness: Double = Double.NaN

    var averageWeightInterestingness: Double = Double.NaN
    val nCats = metadata.numClasses
    // Row i holds the record counts of leafNodes(i). Exactly nCats values are copied, so each
    // recordCount needs at least numClasses entries.
    val mNRecs = new DenseRectMatrix(nLeafNodes, nCats)
    val mat = mNRecs.getMatrix()
    for (i <- 0 until nLeafNodes) {
      val node = leafNodes(i)
      Array.copy(node.recordCount.map(_.toDouble), 0, mat, i * nCats, nCats)
    }
    val categGrouping = new ACCategGrouping4CatTarget(mNRecs)
    categGrouping.setSigLevel(metadata.getSigLevel)
    // Marks significant rows at the configured significance level before the per-leaf queries
    // below read them.
    categGrouping.findSigCells()

    // Maps an effect size to interestingness through these points, for example effect size 0.04
    // gives 0.33 and 0.36 gives 0.67.
    val distThresholds1 = List[Double](0.0, 0.04, 0.36, 1.0)
    val interScores1 = List[Double](0.0, 0.33, 0.67, 1.0)
    var monotoneCubicInterpolation: MonotoneCubicInterpolation = new MonotoneCubicInterpolation()
    monotoneCubicInterpolation.setDistinctThresholdValues(distThresholds1, interScores1)
    monotoneCubicInterpolation.setHandleOutside(true)

    // sigIndex counts the significant leaves seen so far, and the getSigCell getters are indexed
    // by that count, not by row. If only rows 2 and 5 are significant, row 5 reads entry 1.
    var sigIndex: Int = 0
    for (i <- 0 until nLeafNodes) {
      val node = leafNodes(i)
      nodeID.+=(node.id)
      if (categGrouping.isCellSignif(i)) {
        isSignificantNode.+=(1)
        chiSquare.+=(categGrouping.getSigCellChiSq(sigIndex))
        df.+=(nCats - 1)
        pValue.+=(categGrouping.getSigCellPValue(sigIndex))
        effectSize.+=(categGrouping.getSigCellEffSize(sigIndex))
        interestingness.+=(monotoneCubicInterpolation.calcMonotoneCubicInterpolation(categGrouping.getSigCellEffSize(sigIndex)))
        sigIndex += 1
      } else {
        // A leaf that is not significant still gets one slot in every per-leaf array, with NaN
        // statistics but df still nCats - 1, which keeps the arrays aligned.
        isSignificantNode.+=(0)
        chiSquare.+=(Double.NaN)
        df.+=(nCats - 1)
        pValue.+=(Double.NaN)
        effectSize.+=(Double.NaN)
        interestingness.+=(Double.NaN)
      }
      var inflCategs = new ArrayList[Integer]
      var isHighCateg = new ArrayList[java.lang.Boolean]
      var categChiSq = new ArrayList[java.lang.Double]
      var categPVal = new ArrayList[java.lang.Double]
      var categEffSize = new ArrayList[java.lang.Double]
      // A return of -1 adds nothing. Otherwise each influential category adds one row with the
      // leaf's id, df 1 and the UNUSUALHIGH or UNUSUALLOW ordinal.
      if (-1 != categGrouping.findInflCategs(i, inflCategs, isHighCateg, categChiSq, categPVal, categEffSize)) {
        (0 until inflCategs.size()).foreach { j =>
          {
            nodeIDOfIC.+=(node.id)
            influentialCategory.+=(inflCategs.get(j))
            chiSquareOfIC.+=(categChiSq.get(j))
            adjPValue.+=(categPVal.get(j))
            dfOfIC.+=(1)
            effectSizeOfIC.+=(categEffSize.get(j))
            interestingnessOfIC.+=(monotoneCubicInterpolation.calcMonotoneCubicInterpolation(categEffSize.get(j)))
            lowOrHigh.+=(if (isHighCateg.get(j)) UnusualInsight.UNUSUALHIGH.ordinal() else UnusualInsight.UNUSUALLOW.ordinal())
          }
        }
      }
    }

    var modeCount: Double = 0
    var totalCount: Double = 0
    for (node <- leafNodes) {
      // The prediction is used as a class index. Leaves with 40 of 50 and 30 of 50 records in
      // their predicted class give an accuracy of 70/100 = 0.7.
      modeCount += node.recordCount(node.prediction.toInt)
      totalCount += node.count
    }
    accuracy = modeCount / totalCount
    // Baseline accuracy is the share of root records in the root's predicted class.
    accuracy0 = rootNode.recordCount(rootNode.prediction.toInt) / rootNode.count
    // Goodness stays 0 when the tree does no better than the baseline. Otherwise the baseline maps
    // to 0 and perfect accuracy maps to 1.
    if (accuracy >= accuracy0) {
      val distThresholds2 = List[Double](accuracy0, 1.0)
      val interScores2 = List[Double](0.0, 1.0)
      goodnessInterest = new MonotoneCubicInterpolation().calcMonotoneCubicInterpolation(distThresholds2, interScores2, accuracy)
    }

    // Cut points are 0.33 and 0.67, and the Insight ordinal is stored as a Double.
    accuracyInsight = if (goodnessInterest <= 0.33) Insight.WEAK.ordinal() else if (goodnessInterest > 0.67) Insight.STRONG.ordinal() else Insight.MODERATE.ordinal()

    // This reuses the interpolator set up for effect sizes, so it must come after the per-leaf
    // loop above.
    var distThresholds = List[Double](Double.NegativeInfinity, -100.0, -50.0, -3.0)
    var interScores = List[Double](0.0, 0.33, 0.67, 1.0)

    monotoneCubicInterpolation.setDistinctThresholdValues(distThresholds, interScores)
    monotoneCubicInterpolation.setHandleOutside(true)
    // The node count is negated so that smaller trees score higher: 3 nodes give 1, 50 give 0.67
    // and 100 give 0.33.
    modelSizeInterestingness = monotoneCubicInterpolation.calcMonotoneCubicInterpolation(-allNodes.size)

    unusualInterestingness = 0D
    var count: Int = 0
    for (i <- 0 until interestingness.size) {
      if (!MissingValue.isMissing(interestingness(i))) {
        count += 1;
        unusualInterestingness += interestingness(i)
      }
    }
    // If no leaf has a non-missing value, count is zero and the Double division 0/0 yields NaN.
    unusualInterestingness = unusualInterestingness / count
    // Positions are fixed: 0 is goodness, 1 is model size and 2 is unusual. Configured weights are
    // read by the same positions.
    var interestnessArray: Array[Double] = new Array[Double](3)
    interestnessArray(0) = goodnessInterest
    interestnessArray(1) = modelSizeInterestingness
    interestnessArray(2) = unusualInterestingness
    val size = interestnessArray.size
    val weights = new Array[Double](size)

    var total: Double = 0
    // If all three scores are missing, max stays Double.MinValue and the average becomes NaN.
    maxInterestingness = Double.MinValue
    count = 0
    for (i <- 0 until size) {
      if (!MissingValue.isMissing(interestnessArray(i))) {
        total += interestnessArray(i)
        if (interestnessArray(i) > maxInterestingness) {
          maxInterestingness = interestnessArray(i)
        }
        count += 1
      }
    }
    averageInterestingness = total / count

    var totalWeights: Double = 0.0
    var totalValues: Double = 0.0
    val interestingnessWeight = metadata.interestingnessWeight
    for (i <- 0 until size) {
      if (!MissingValue.isMissing(interestnessArray(i))) {
        // Missing scores keep weight 0 and are skipped. With no configured weights and scores 0.5,
        // 1.0 and missing, each weight is 0.5 and the weighted average is 0.75.
        weights(i) = if (interestingnessWeight.isEmpty) 1D / count else interestingnessWeight(i)
        totalWeights += weights(i)
        totalValues += weights(i) * interestnessArray(i)
      }
    }
    averageWeightInterestingness = totalValues / totalWeights;

    var interesValues: InterestingessValues = InterestingessValues(accuracy, goodnessInterest, accuracyInsight, modelSizeInterestingness,
      unusualInterestingness, averageInterestingness, maxInterestingness, averageWeightInterestingness)

    val res: Interestingness = Interestingness(nodeID.toArray, nodeIDOfIC.toArray, isSignificantNode.toArray, chiSquare.toArray, chiSquareOfIC.toArray,
      pValue.toArray, df.toArray, dfOfIC.toArray, effectSize.toArray, effectSizeOfIC.toArray, interestingness.toArray,
      interestingnessOfIC.toArray, influentialCategory.toArray, adjPValue.toArray, lowOrHigh.toArray, interesValues)

    res
  }

  /**
   * Returns four parallel arrays over allNodes in traversal order: node id, a leaf flag of 1 or 0,
   * count truncated to Int, and risk.
   */
  def computeNodeDiagnostics: Tuple4[Array[Int], Array[Int], Array[Int], Array[Double]] = {
    val count = allNodes.size
    val nodeID = new Array[Int](count)
    val isLeafNode = new Array[Int](count)
    val nodeSize = new Array[Int](count)
    val riskEstimate = new Array[Double](count)
    var i: Int = 0
    for (node <- allNodes) {
      nodeID(i) = node.id
      if (node.isLeaf) {
        isLeafNode(i) = 1
      } else {
        isLeafNode(i) = 0
      }
      nodeSize(i) = node.count.toInt
      riskEstimate(i) = node.risk
      i += 1
    }
    (nodeID, isLeafNode, nodeSize, riskEstimate)
  }

  /**
   * Returns node id, predicted category and confidence for every non-empty node, with row i of the
   * matrix built from allNodes(i). Unlike computeInterestingness, no significance level is set
   * here.
   */
  def computeModeRelatedStatistics: Tuple3[Array[Int], Array[Int], Array[Double]] = {

    var nNodes = allNodes.size
    var nCats = metadata.numClasses
    var mNRecs = new DenseRectMatrix(nNodes, nCats)
    var mat = mNRecs.getMatrix()

    for (i <- 0 until nNodes) {
      var node = allNodes(i)
      Array.copy(node.recordCount.map(_.toDouble), 0, mat, i * nCats, nCats)
    }
    var categGrouping = new ACCategGrouping4CatTarget(mNRecs)
    var nodeID = new Array[Int](nNodes)
    var modes = new Array[Int](nNodes)
    var confidences = new Array[Double](nNodes)

    for (i <- 0 until nNodes) {
      val node = allNodes(i)
      val nModes = categGrouping.getNModes(i)
      // A single mode gives its predicted category and the library's confidence.
      if (nModes == 1) {
        nodeID(i) = node.id
        modes(i) = categGrouping.getPredictedCategory(i, 0)
        confidences(i) = categGrouping.getConfidence(i)
      } else {
        // Every pass writes the same slot i, so the last mode is the one kept, with confidence 0.
        // If nModes is 0, the slot keeps its defaults of id 0, mode 0 and confidence 0.0.
        for (j <- 0 until nModes) {
          nodeID(i) = node.id
          modes(i) = categGrouping.getPredictedCategory(i, j)
          confidences(i) = 0.0
        }
      }
    }
    (nodeID, modes, confidences)
  }

  /**
   * Builds leaf-by-class matrices of probabilities and record counts, runs TargetClassAnalysis for
   * one class and maps its groups back to node ids.
   */
  def computeTargetClassAnalysis: TargetClassAnalysisValues = {
    val nNodes = leafNodes.size
    val nCats = metadata.numClasses
    val mProbabilities = new DenseRectMatrix(nNodes, nCats)
    val mNRecs = new DenseRectMatrix(nNodes, nCats)
    val mat = mProbabilities.getMatrix
    val mat2 = mNRecs.getMatrix
    for (i <- 0 until nNodes) {
      val node = leafNodes(i)
      Array.copy(node.probability, 0, mat, i * nCats, nCats)
      Array.copy(node.recordCount.map(_.toDouble), 0, mat2, i * nCats, nCats)
    }
    var theTargetClass = metadata.getTargetClass
    // -1 means no target class is configured, so the class with the smallest root frequency is
    // used, the first on ties: root counts [50, 10, 10] pick class 1.
    if (-1 == theTargetClass) {
      theTargetClass = 0
      val frequency = rootNode.recordCount
      var minFrequency = rootNode.recordCount(0).toDouble
      for (i <- 1 until frequency.size) {
        if (frequency(i) < minFrequency) {
          minFrequency = frequency(i)
          theTargetClass = i
        }
      }
    }
    var targetClassAnalysis = new TargetClassAnalysis(mProbabilities, mNRecs, theTargetClass)
    val nGroup = targetClassAnalysis.getNumOfGroups()
    var nodeID = new Array[Int](nGroup)

    val groups = targetClassAnalysis.getGroups()
    //need to get from node not from labelID
    for (i <- 0 until groups.size()) {
      val g = groups.get(i)
      // A non-negative group entry is a leaf row index, which is translated to that leaf's node
      // id; a negative entry is passed through unchanged.
      if (g >= 0) {
        val node = leafNodes(g)
        nodeID(i) = node.id
      } else {
        nodeID(i) = g
      }
    }
    // Each cumulative series is converted element by element into a Scala Double array, while the
    // true positive rates and the classification table are passed on as returned.
    val cumulativeAccuracy = targetClassAnalysis.getModelAccuracies.map(_.toDouble).toArray
    val cumulativeGMean = targetClassAnalysis.getGMeans.map(_.toDouble).toArray
    val cumulativeFMeasure = targetClassAnalysis.getFMeasure.map(_.toDouble).toArray
    val probability = targetClassAnalysis.getProbabilities.map(_.toDouble).toArray
    val cumulativePercentage = targetClassAnalysis.getPercentages.map(_.toDouble).toArray
    val cumulativeFPR = targetClassAnalysis.getFalsePositiveRates.map(_.toDouble).toArray
    val cumulativePPV = targetClassAnalysis.getPositivePredictiveValues.map(_.toDouble).toArray
    val mTPR = targetClassAnalysis.getTruePositiveRates()
    val classification = targetClassAnalysis.getClassificationTable
    TargetClassAnalysisValues(nodeID, theTargetClass, cumulativeAccuracy, cumulativeGMean, cumulativeFMeasure, probability,
      cumulativePercentage, cumulativeFPR, cumulativePPV, mTPR, classification)
  }

  /**
   * Builds a one-hot vector with 1 at the position Utils.indexOfMax returns and 0 elsewhere, and
   * returns it with that position.
   */
  def createIndicators(value: Array[Double]): (Array[Int], Int) = {
    val result = new Array[Int](value.length)
    val resultIndex = Utils.indexOfMax(value)
    var i: Int = 0
    while (i < result.length) {
      if (i == resultIndex) {
        result(i) = 1
      } else {
        result(i) = 0
      }
      i += 1
    }
    (result, resultIndex)
  }

  /**
   * Builds the full indicator vector only to return its position.
   */
  def getIndexOfIndicators(value: Array[Double]): Int = {
    createIndicators(value)._2
  }

}

/**
 * Summary scores from computeInterestingness, where accuracyInsight holds an Insight ordinal
 * stored as a Double.
 */
case class InterestingessValues(accuracy: Double, goodnessInterest: Double, accuracyInsight: Double,
  modelSizeInterestingness: Double, unusualInterestingness: Double, averageInterestingness: Double,
  maxInterestingness: Double, averageWeightInterestingness: Double)
/**
 * Two families of parallel arrays. nodeID, isSignificantNode, chiSquare, pValue, df, effectSize
 * and interestingness hold one entry per non-empty leaf. The OfIC arrays, influentialCategory,
 * adjPValue and lowOrHigh hold one entry per influential category.
 */
case class Interestingness(nodeID: Array[Int], nodeIDOfIC: Array[Int], isSignificantNode: Array[Int], chiSquare: Array[Double], chiSquareOfIC: Array[Double],
  pValue: Array[Double], df: Array[Int], dfOfIC: Array[Int], effectSize: Array[Double], effectSizeOfIC: Array[Double], interestingness: Array[Double],
  interestingnessOfIC: Array[Double], influentialCategory: Array[Int], adjPValue: Array[Double], lowOrHigh: Array[Int], interesValues: InterestingessValues)

/**
 * nodeID has one entry per TargetClassAnalysis group, and theTargetClass is the class actually
 * analysed, after the rarest-class fallback.
 */
case class TargetClassAnalysisValues(nodeID: Array[Int], theTargetClass: Int, cumulativeAccuracy: Array[Double],
  cumulativeGMean: Array[Double], cumulativeFMeasure: Array[Double], probability: Array[Double], cumulativePercentage: Array[Double],
  cumulativeFPR: Array[Double], cumulativePPV: Array[Double], mTPR: Array[Array[java.lang.Double]], classificationTable: Array[Array[Double]])
