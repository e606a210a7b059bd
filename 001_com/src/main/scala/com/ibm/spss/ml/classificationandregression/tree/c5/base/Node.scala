/*
 * Holds the two node forms of a C5 decision tree. LearningNode is the mutable form used while the
 * tree is grown. Its companion object takes a node's chosen split, builds the children, enqueues
 * them for more work and keeps a per-feature map of the range or categories each child still
 * covers, sharing out records with missing values. Once grown, the tree is pruned with prePrune
 * and turned by toNode into LeafNode and InternalNode objects, which predict, tally a
 * classification table and encode to or decode from JSON. Node ids come from one mutable counter
 * in the companion object.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.base

import com.ibm.spss.ml.classificationandregression.tree.c5.C5
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import com.ibm.spss.ml.classificationandregression.tree.c5.pmml.{ DataDictionary, OperatorType, Predicate, SimplePredicate, SimpleSetBooleanOpType, SimpleSetPredicate, TruePredicate }
import com.ibm.spss.ml.classificationandregression.tree.c5.utils.Utils
import org.apache.spark.mllib.linalg.Vector
import org.apache.spark.sql.types.StructType
import org.json4s.JsonAST.JValue
import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods.render
import scala.collection.mutable

/**
 * This is the class used to build the tree model.
 *
 * @param id The node id
 * @param children The children of this node
 * @param split The split applied at this node, None when it is not split
 * @param parent The parent node, the root has no parent
 * @param index The index of this node in parent's children
 * @param splits The splits used to build this node
 * @param stats The statistics information like value frequencies
 * @param prediction The prediction of this node if it is treated as a leaf node
 * @param count The record count belong to this node
 */
private[c5] class LearningNode(
  override var id: Int,
  var children: Option[Array[LearningNode]],
  var split: Option[Split],
  var parent: Option[LearningNode],
  var index: Int,
  var splits: Option[Map[Int, Split]],
  var stats: NodeStats,
  override var prediction: Int,
  override var count: Double
) extends BaseNode[LearningNode] {

  /**
   * The record count of target's categories
   */
  override def recordCount: Array[Double] = stats.targetFrequency

  /**
   * The children of this node, or null when it has none.
   */
  override def getChildren: Array[LearningNode] = {
    // BaseNode.isLeaf tests this result for null, so both an unset and an empty Option make the
    // node a leaf.
    if (children != null && children != None) children.get else null
  }

  /**
   * Return true if this node is a root, otherwise return false
   */
  def isRoot: Boolean = parent == None

  /**
   * The depth from this node to the root
   */
  def treeDepth: Int = {
    // The root counts as depth 1, so a grandchild of the root returns 3.
    if (isRoot) 1 else 1 + parent.get.treeDepth
  }

  /**
   * Descends by the split's child index. It returns the node where descent stops, with null when
   * it stopped at a leaf, at a node with no split or at a node with no children. When
   * split.predict gives -1 it returns the children array, so the caller can combine every branch.
   */
  def predictImpl(features: Vector): (LearningNode, Array[LearningNode]) = {
    if (this.isLeaf || this.split.isEmpty) {
      (this, null)
    } else {
      val split = this.split.get
      val childIndex = split.predict(features)
      if (this.children.isEmpty) {
        (this, null)
      } else if (childIndex == -1) {
        (this, children.get)
      } else {
        children.get(childIndex).predictImpl(features)
      }
    }
  }

  /**
   * Return true if the input features belong to this node
   *
   * @param features Input features
   * @param splits Splits used to build this model
   */
  def isBelong(features: Vector, splits: Array[Array[Split]]): Boolean = {
    // Needs a split on this node and on every ancestor, since each Option.get throws on None. It
    // tests this node's own split first, then each ancestor's split up to the root, and stops at
    // the first one that rejects the features.
    var split = this.split.get
    var featureIndex = split.featureIndex
    var isBelong = split.isBelong(features)

    if (isBelong) {
      var current = this
      while (current.parent != None && isBelong == true) {
        current = current.parent.get
        split = current.split.get
        featureIndex = split.featureIndex
        isBelong = split.isBelong(features)
      }
      isBelong
    } else false
  }

  /**
   * The feature index of the split at this node, or -1 when the node has no split
   */
  def featureIndex(): Int = this.split match {
    case Some(split) => split.featureIndex
    case None => -1
  }

  /**
   * Go up recursively to find the split on a continuous filed
   *
   * @param featureIndex The filed index
   */
  def findContinuousSplit(featureIndex: Int): Split = {
    // Looks in order at this node's own split, then at this node's per-feature splits map, then at
    // the parent. If the root is reached without a match, the unmatched None parent throws a
    // MatchError. A node whose splits is None throws on the map lookup.
    if (split.isDefined && split.get.featureIndex == featureIndex) {
      split.get
    } else {
      splits.get.get(featureIndex) match {
        case Some(split1) => split1
        case None => parent match {
          case Some(parentNode) => parentNode.findContinuousSplit(featureIndex)
        }
      }
    }
  }

  /**
   * Builds the predicate that picks out child number index of the given split. For a categorical
   * split, -1 gives an IsMissing test. Otherwise the child's categories become an Equal test when
   * there is one value and the field has exactly two values, and an IsIn set test in every other
   * case. For the threshold splits, child 0 gets value <= threshold and every other child gets
   * value > threshold.
   */
  def fromSplit(split: Split, index: Int, dictionary: DataDictionary, fieldIndex: Int, isOrdinal: Boolean): Predicate = {
    val field = dictionary.dataFields(fieldIndex)
    val name = field.name
    val dataType = field.dataType
    split match {
      case split1: CategoricalSplit =>
        val values = field.values.get
        if (index == -1) {
          new SimplePredicate(OperatorType.IsMissing, null, name, dictionary)
        } else {
          // Map the category index to real value for predicate
          val cats = Predicate.findValue(split1.getCategories, index, values, dataType)
          if (cats.length == 1) {
            if (values.length == 2) {
              new SimplePredicate(OperatorType.Equal, cats(0), name, dictionary)
            } else {
              new SimpleSetPredicate(SimpleSetBooleanOpType.IsIn, cats, name, dictionary)
            }
          } else {
            new SimpleSetPredicate(SimpleSetBooleanOpType.IsIn, cats, name, dictionary)
          }
        }
      case split1: EqualFrequencySplit =>
        if (index == 0) {
          new SimplePredicate(OperatorType.LessOrEqual, split1.threshold, name, dictionary)
        } else {
          new SimplePredicate(OperatorType.GreaterThan, split1.threshold, name, dictionary)
        }
      case split1: EqualWidthSplit =>
        if (index == 0) {
          new SimplePredicate(OperatorType.LessOrEqual, split1.threshold, name, dictionary)
        } else {
          new SimplePredicate(OperatorType.GreaterThan, split1.threshold, name, dictionary)
        }
    }
  }

  /**
   * The predicate comes from the parent's split and this node's index within the parent. The
   * split's feature index is first mapped, through the metadata attribute index, to the field's
   * position in the dictionary. The root always gets a TruePredicate.
   */
  def toNode(dictionary: DataDictionary, metadata: C5Metadata): Node = {

    var predicate: Predicate = null
    if (isRoot) {
      predicate = new TruePredicate()
    } else {
      val parentNode = parent.get
      val idx = metadata.featureAttributes(parentNode.split.get.featureIndex).attribute.index.get
      predicate = fromSplit(parentNode.split.get, index, dictionary, idx, metadata.isOrdered(parentNode.split.get.featureIndex))
    }

    var node: Node = null
    if (children.isEmpty) {
      if (isRoot) {
        // A root with no children has no parent split, so its leaf gets feature index -1.
        node = new LeafNode(id, -1, prediction, stats.impurity, stats.count, stats.targetFrequency, stats.calcProbability(),
          stats.calcConfidence(), predicate, stats.risk)
      } else {
        val parentNode = parent.get
        val featureIndex = parentNode.split.get.featureIndex
        node = new LeafNode(id, featureIndex, prediction, stats.impurity, stats.count, stats.targetFrequency, stats.calcProbability(),
          stats.calcConfidence(), predicate, stats.risk)
      }
    } else {
      // Children are renumbered 0, 1, ... in array order before they are converted. splitNode
      // gives index 1 to both children of ordinal and equal-frequency splits, and fromSplit needs
      // index 0 to build the left child's predicate.
      var idx = 0
      children.get.foreach { x => x.index = idx; idx += 1 }
      node = new InternalNode(id, split.get.featureIndex, prediction, stats.impurity, stats.count, stats.targetFrequency,
        stats.calcProbability(), stats.calcConfidence(), predicate, split, children.get.map(_.toNode(dictionary, metadata)), stats.risk)
    }
    node
  }

  /**
   * Builds a DataDictionary from the schema, then converts as in the dictionary overload.
   */
  def toNode(schema: StructType, metadata: C5Metadata): Node = {

    val dictionary = DataDictionary.fromSchema(schema)
    toNode(dictionary, metadata)
  }

  /**
   * Weight of records not in the predicted class. With count 10 and 7 in the predicted class it
   * returns 3.
   */
  def calcError(): Double = {
    stats.count - stats.targetFrequency(stats.prediction)
  }

  /**
   * Adds up risk times count over the leaves under this node.
   */
  def totalFreqWeightedRisk(): Double = {
    if (isLeaf) stats.risk * stats.count
    else children.get.map(_.totalFreqWeightedRisk()).sum
  }

  def totalFreqWeighted(): Double = {
    if (isLeaf) stats.count
    else children.get.map(_.totalFreqWeighted()).sum
  }

  /**
   * Count-weighted mean of leaf risks. Leaves with risk 0.1 over 30 records and 0.4 over 10 give
   * (3 + 4) / 40 = 0.175.
   */
  def computeTreeRisk(): Double = {
    totalFreqWeightedRisk() / totalFreqWeighted()
  }

  /**
   * Works bottom-up, so each child subtree is pruned before its parent is judged. It returns the
   * error of whatever shape is kept, so parents compare against already pruned subtrees.
   */
  def prePrune(metadata: C5Metadata): Double = {
    if (isLeaf) calcError()
    else {
      val treeErrs = children.get.map(_.prePrune(metadata)).sum
      val leafErrs = calcError()
      // Without misclassification costs, a subtree is collapsed unless it cuts errors by more than
      // 0.1%. With leafErrs 10, a tree error of 9.995 is at least 9.99, so the node becomes a
      // leaf. When costs are set, no node is collapsed here.
      if (metadata.costs == null && treeErrs >= 0.999 * leafErrs) {
        children = None
        if (C5.isDebug) println("********* pre prune id: " + id + " leafErrs: " + leafErrs)
        leafErrs
      } else {
        if (C5.isDebug) println("********* pre prune id: " + id + " leafErrs: " + leafErrs + " treeErrs: " + treeErrs)
        treeErrs
      }
    }
  }

  /**
   * A learning node keeps no probability array, so this always returns null.
   */
  override def probability: Array[Double] = null
}

private[c5] object LearningNode extends Serializable {

  /**
   * One counter shared by every node built in this JVM.
   */
  var currentId = -1

  /**
   * The argument is ignored. Each call raises the counter by one and returns it, so after
   * resetId(-1) the first id is 0.
   */
  def generateId(id: Int): Int = {
    currentId += 1
    currentId
  }

  /**
   * After resetId(n), the next generated id is n + 1.
   */
  def resetId(id: Int) = {
    currentId = id
  }

  /**
   * Returns the node's per-feature map with featureIndex bound to the new split, keeping the
   * entries for other features. A node with no map gets a one-entry map. This overload records the
   * categories a child still covers.
   */
  def updateSplits(node: LearningNode, featureIndex: Int, categories: Map[Int, Int]): Map[Int, Split] = {
    val newSplit = new CategoricalSplit(featureIndex, categories)
    val splits = node.splits.getOrElse(null)
    if (splits == null) {
      Map(featureIndex -> newSplit)
    } else {
      splits + (featureIndex -> newSplit)
    }
  }

  /**
   * Same as the categorical overload, but records the equal-width range min..max cut into numSplit
   * bins.
   */
  def updateSplits(node: LearningNode, featureIndex: Int, min: Double, max: Double, numSplit: Int): Map[Int, Split] = {
    val newSplit = new EqualWidthSplit(featureIndex, min, max, numSplit)
    val splits = node.splits.getOrElse(null)
    if (splits == null) {
      Map(featureIndex -> newSplit)
    } else {
      splits + (featureIndex -> newSplit)
    }
  }

  /**
   * Same again, but records the equal-frequency range min..max with the cut points still in it.
   */
  def updateSplits(node: LearningNode, featureIndex: Int, min: Double, max: Double,
    points: Array[Double]): Map[Int, Split] = {
    val newSplit = new EqualFrequencySplit(featureIndex, points, min, max)
    val splits = node.splits.getOrElse(null)
    if (splits == null) {
      Map(featureIndex -> newSplit)
    } else {
      splits + (featureIndex -> newSplit)
    }
  }

  /**
   * valFreq(0) holds the missing-value weight and valFreq(i + 1) holds category i. The selected
   * categories are summed, then given a share of the missing weight in proportion to that sum.
   * With valFreq [4, 6, 10], total 20 and indices [0]: 6 + 6 * 4 / 16 = 7.5.
   */
  def calcCases(valFreq: Array[Double], indices: Array[Int], total: Double): Double = {
    var result = 0D
    indices.foreach(i => result += valFreq(i + 1))
    // A branch with zero cases gets no share of the missing weight.
    if (valFreq(0) > 0 && result > 0) { // Distribute missing records
      result += result * valFreq(0) / (total - valFreq(0))
    }
    result
  }

  /**
   * Bin i is keyed by points(i). The left side takes bins whose point is <= threshold, the right
   * side takes the rest, and missing weight is then shared out as in the category overload.
   */
  def calcCases(valFreq: Array[Double], points: Array[Double], threshold: Double, total: Double,
    isLeft: Boolean): Double = {
    var result = 0D
    for (i <- 0 until points.length) {
      if (isLeft) {
        if (points(i) <= threshold) {
          result += valFreq(i + 1)
        }
      } else {
        if (points(i) > threshold) {
          result += valFreq(i + 1)
        }
      }
    }
    if (valFreq(0) > 0 && result > 0) { // Distribute missing records
      result += result * valFreq(0) / (total - valFreq(0))
    }
    result
  }

  /**
   * The upper edge of bin i is min + (i + 1) * step. With min 0, max 10, numSplit 5 and threshold
   * 4, the edges are 2, 4, 6, 8 and 10, so bins 0 and 1 go left and bins 2 to 4 go right.
   */
  def calcCases(valFreq: Array[Double], min: Double, max: Double, numSplit: Int, threshold: Double, total: Double,
    isLeft: Boolean): Double = {
    var result = 0D
    var v = min
    val step = (max - min) / numSplit
    for (i <- 0 until numSplit) {
      v += step
      if (isLeft) {
        if (v <= threshold) {
          result += valFreq(i + 1)
        }
      } else {
        if (v > threshold) {
          result += valFreq(i + 1)
        }
      }
    }
    if (valFreq(0) > 0 && result > 0) { // Distribute missing records
      result += result * valFreq(0) / (total - valFreq(0))
    }
    result
  }

  /**
   * The node must already hold its chosen split. Every child is built with null stats, and each
   * child that still has cases is enqueued. The node's children are set last.
   */
  def splitNode(nodeQueue: mutable.Queue[LearningNode], root: LearningNode, node: LearningNode, stats: NodeStats, metadata: C5Metadata): Unit = {
    val optimalSplit = node.split.get
    optimalSplit match {
      case split: CategoricalSplit => {
        if (metadata.isOrdered(split.featureIndex)) {
          // For an ordered category field, the root's split for the same feature is the full
          // category map that the right child can be completed from.
          val topSplit = root.splits.get(split.featureIndex).asInstanceOf[CategoricalSplit]
          // The split marks left categories with 0 and right categories with 1.
          val leftCategories = split.getCategories.filter(x => (x._2 == 0)).toMap
          var cases = calcCases(node.stats.valFreq, leftCategories.map(x => x._1).toArray, node.count)
          val leftSplits = updateSplits(node, split.featureIndex, leftCategories)
          val leftNode = apply(node, 1, leftSplits, cases)
          nodeQueue.enqueue(leftNode)
          var rightCategories = split.getCategories.filter(x => (x._2 == 1))
          // When this split holds fewer categories than the root's map, the right side becomes
          // every pair in the root's map that does not equal a pair in the left map.
          if (topSplit.categoriesMap.size != split.getCategories.size) {
            rightCategories = topSplit.categoriesMap.toArray.diff(leftCategories.toArray[(Int, Int)]).toMap
          }
          cases = calcCases(node.stats.valFreq, rightCategories.map(x => x._1).toArray, node.count)
          val rightSplits = updateSplits(node, split.featureIndex, rightCategories)
          val rightNode = apply(node, 1, rightSplits, cases)
          nodeQueue.enqueue(rightNode)
          val nodes = Array(leftNode, rightNode)
          node.children = Some(nodes)
        } else {
          // Categories are grouped by the child value the split gives them and sorted by that
          // value. The position in that order becomes the child index.
          val values = Utils.splitByValue(split.getCategories).toArray.sortBy(_._1).zipWithIndex
          val nodes =
            values.map { x =>
              var cases = calcCases(node.stats.valFreq, x._1._2.map(x => x._1).toArray, node.count)
              // factor is the ratio of missing to non-missing weight in the node. With minLeaf 2,
              // cases 1.2 and factor 0.25, 1.2 * 1.25 = 1.5 is below 2, so the branch gets zero
              // cases.
              val factor = node.stats.valFreq(0) / (node.count - node.stats.valFreq(0))
              if (cases * (1 + factor) < C5.minLeaf) {
                cases = 0.0D
              }
              // Each child's own category map marks all of its categories with 0.
              val categories = x._1._2.map(c => (c._1, 0))
              val splits = updateSplits(node, split.featureIndex, categories)
              val childNode = apply(node, x._2, splits, cases)
              if (cases > 0) {
                nodeQueue.enqueue(childNode)
              } else {
                // No enough cases to be further splitted
                childNode.stats = new NodeStats(0.0, new Array[Double](stats.valFreq.length), new Array[Double](metadata.numClasses),
                  metadata.costs)
                childNode.prediction = node.prediction
              }
              childNode
            }
          node.children = Some(nodes)
        }
      }
      case split: EqualFrequencySplit => {
        // The left child keeps the range min..threshold and only the points at or below the
        // threshold. The right child keeps threshold..max and the points above it.
        val leftSplits = updateSplits(node, split.featureIndex, split.min, split.threshold, split.points.filter { _ <= split.threshold })
        var cases = calcCases(node.stats.valFreq, split.points, split.threshold, node.count, true)
        val leftNode = apply(node, 1, leftSplits, cases)
        nodeQueue.enqueue(leftNode)
        val rightSplits = updateSplits(node, split.featureIndex, split.threshold, split.max, split.points.filter { _ > split.threshold })
        // The right child gets whatever count the left child did not take, rather than a second
        // calcCases.
        cases = node.count - cases
        val rightNode = new LearningNode(generateId(0), None, None, Option(node), 1, Some(rightSplits), null, 0, cases)
        nodeQueue.enqueue(rightNode)
        val nodes = Array(leftNode, rightNode)
        node.children = Some(nodes)
      }
      case split: EqualWidthSplit => {
        // Each side is cut again into metadata.maxBins equal-width bins over its own half of the
        // range.
        val leftSplits = updateSplits(node, split.featureIndex, split.min, split.threshold, metadata.maxBins)
        var cases = calcCases(node.stats.valFreq, split.min, split.max, split.numSplit, split.threshold, node.count, true)
        // Create new node and enqueue it for following split.
        val leftNode = new LearningNode(generateId(0), None, None, Option(node), 0, Some(leftSplits), null, 0, cases)
        nodeQueue.enqueue(leftNode)
        val rightSplits = updateSplits(node, split.featureIndex, split.threshold, split.max, metadata.maxBins)
        cases = calcCases(node.stats.valFreq, split.min, split.max, split.numSplit, split.threshold, node.count, false)
        val rightNode = new LearningNode(generateId(0), None, None, Option(node), 1, Some(rightSplits), null, 0, cases)
        nodeQueue.enqueue(rightNode)
        val nodes = Array(leftNode, rightNode)
        node.children = Some(nodes)
      }
    }
  }

  /**
   * Construct a child node of parent with a newly generated id.
   */
  def apply(parent: LearningNode, index: Int, splits: Map[Int, Split], count: Double): LearningNode = {
    // The child has no split, no children, null stats and prediction 0 until it is filled in.
    new LearningNode(generateId(0), children = None, split = None, parent = Some(parent), index = index, splits = Some(splits), stats = null, prediction = 0, count = count)
  }

  /**
   * Construct an empty node with the given id.
   */
  def emptyNode(nodeIndex: Int): LearningNode = {
    // No parent, so isRoot is true. index is -1 and no per-feature splits are set.
    new LearningNode(nodeIndex, children = None, split = None, parent = None, index = -1, splits = None, stats = null, prediction = 0, count = 0)
  }
}

/**
 * The behaviour both node forms share. A null children array means a leaf.
 */
trait BaseNode[T] extends Serializable {

  var id: Int

  var prediction: Int

  var count: Double

  def isLeaf: Boolean = getChildren == null

  /**
   * A leaf has depth 1. Otherwise it is one more than the deepest child.
   */
  def subtreeDepth: Int = {
    if (getChildren == null) {
      1
    } else {
      1 + getChildren.map(_.asInstanceOf[BaseNode[T]].subtreeDepth).max
    }
  }

  def recordCount: Array[Double]

  def getChildren: Array[T]

  def featureIndex: Int

  def split: Option[Split]

  def probability: Array[Double]

  /**
   * Depth-first and pre-order. It returns the first node with the id, or null when none under this
   * node has it.
   */
  def findNodeById(nodeId: Int): BaseNode[T] = {
    if (id == nodeId) {
      this
    } else {
      if (getChildren != null) {
        for (i <- getChildren.indices) {
          val node = getChildren(i).asInstanceOf[BaseNode[T]].findNodeById(nodeId)
          if (node != null) {
            return node
          }
        }
      }
      null
    }
  }

}

abstract class Node(
  override var id: Int,
  override var prediction: Int,
  override var count: Double) extends BaseNode[Node] {

  def featureIndex: Int
  def impurity: Double
  def risk: Double

  def predict(features: Vector): LeafNode

  def predicate: Predicate
  def confidence: Array[Double]
  def probability: Array[Double]

  def toJson: String

  /**
   * The table is numClasses by numClasses, with rows for the predicted class and columns for the
   * actual class, filled from the leaves.
   */
  def classificationTable(metadata: C5Metadata): Array[Array[Long]] = {

    val table = new Array[Array[Long]](metadata.numClasses)
    for (i <- 0 until table.length) table(i) = new Array[Long](metadata.numClasses)
    updateClassificationTable(table)
    table
  }

  def updateClassificationTable(classificationTable: Array[Array[Long]]): Unit = {
    if (isLeaf) {
      val predicted = prediction
      for (i <- 0 until classificationTable.length) {
        // Each leaf adds its per-class counts, truncated to Long, to the row of its prediction. A
        // leaf predicting 2 with counts [3.7, 0, 5] adds 3, 0 and 5 to row 2.
        classificationTable(predicted)(i) += recordCount(i).toLong
      }
    } else {
      getChildren.foreach(_.updateClassificationTable(classificationTable))
    }
  }

}

object Node extends Serializable {
  /**
   * Only internal nodes write "split" and "children". readOneNode relies on the presence of
   * "children" to choose the node type.
   */
  def jValueEncode(value: Node): JValue = {

    val json =
      value match {
        case n: InternalNode =>
          val t =
            if (n.split != null) {
              Split.jValueEncode(n.split.get)
            } else {
              List[JValue]()
            }
          ("id" -> n.id) ~
            ("featureIndex" -> n.featureIndex) ~
            ("prediction" -> n.prediction) ~
            ("impurity" -> Double2JValue.toJValue(n.impurity)) ~
            ("count" -> n.count) ~
            ("risk" -> Double2JValue.toJValue(n.risk)) ~
            ("recordCount" -> n.recordCount.toList) ~
            ("probability" -> n.probability.map(v => JDouble(v)).toList) ~
            ("confidence" -> n.confidence.map(v => JDouble(v)).toList) ~
            ("predicate" -> Predicate.jValueEncode(n.predicate)) ~
            ("split" -> t.asInstanceOf[JValue]) ~
            ("children" -> n.children.map(jValueEncode).toList)
        case n: LeafNode =>
          ("id" -> n.id) ~
            ("featureIndex" -> n.featureIndex) ~
            ("prediction" -> n.prediction) ~
            ("impurity" -> Double2JValue.toJValue(n.impurity)) ~
            ("count" -> n.count) ~
            ("risk" -> Double2JValue.toJValue(n.risk)) ~
            ("recordCount" -> n.recordCount.toList) ~
            ("probability" -> n.probability.map(v => JDouble(v)).toList) ~
            ("confidence" -> n.confidence.map(v => JDouble(v)).toList) ~
            ("predicate" -> Predicate.jValueEncode(n.predicate))
      }
    render(json)
  }

  def jValueDecode(jValue: JValue, dict: DataDictionary): Node = {
    readOneNode(jValue, None, dict)
  }

  /**
   * Fields are read with json4s DefaultFormats, and the value must be a JSON object. An internal
   * node is built with null children, which are then filled from the decoded "children" entries in
   * order. Each child is decoded with no parent passed in.
   */
  def readOneNode(jValue: JValue, parent: Option[InternalNode], dict: DataDictionary): Node = {
    implicit val formats = org.json4s.DefaultFormats
    val childExist = jValue.asInstanceOf[JObject].values.get("children")
    val id = (jValue \ "id").extract[Int]
    val featureIndex = (jValue \ "featureIndex").extract[Int]
    val risk = Double2JValue.fromJValue(jValue \ "risk")
    val count = (jValue \ "count").extract[Double]
    val prediction = (jValue \ "prediction").extract[Int]
    val impurity = Double2JValue.fromJValue(jValue \ "impurity")
    val recordCount = (jValue \ "recordCount").extract[Array[Double]]
    val probability = (jValue \ "probability").extract[Array[Double]]
    val confidence = (jValue \ "confidence").extract[Array[Double]]
    val predicate = Predicate.jValueDecode((jValue \ "predicate"), dict)

    var curParent = parent
    if (childExist.isDefined) {
      val split = Split.jValueDecode((jValue \ "split"))
      curParent = Some(new InternalNode(id, featureIndex, prediction, impurity, count, recordCount.map(v => v.toDouble),
        probability, confidence, predicate, Some(split), null, risk))
      val children = (jValue \ "children")
      val nodeList = children.children.map { x => readOneNode(x, None, dict) }
      curParent.get.children = nodeList.toArray
      curParent.get
    } else {
      new LeafNode(id, featureIndex, prediction, impurity, count, recordCount.map(v => v.toDouble),
        probability, confidence, predicate, risk)
    }
  }
}

class LeafNode(
    id: Int,
    override val featureIndex: Int,
    prediction: Int,
    override val impurity: Double,
    count: Double,
    override val recordCount: Array[Double],
    override val probability: Array[Double],
    override val confidence: Array[Double],
    override val predicate: Predicate,
    override val risk: Double) extends Node(id, prediction, count) {

  /**
   * A leaf is where prediction ends, so it returns itself.
   */
  override def predict(features: Vector): LeafNode = {
    this
  }

  override def isLeaf: Boolean = true

  override def getChildren: Array[Node] = null

  override def split: Option[Split] = None

  /**
   * Builds the JSON text by hand. The predicate is wrapped in square brackets, and no split or
   * children appear.
   */
  override def toJson: String = {
    val recordCountStr = recordCount.map(x => s"$x").mkString(",")
    val probabilityStr = probability.map(x => s"$x").mkString(",")
    val confidenceStr = confidence.map(x => s"$x").mkString(",")

    s"""{"id":$id,"featureIndex":$featureIndex,"prediction":$prediction,"impurity":$impurity,"count":$count,
        |"recordCount":[$recordCountStr],
        |"probability":[$probabilityStr],
        |"confidence":[$confidenceStr],
        |"predicate":[${predicate.toJson}],
        |"risk":$risk }
        |""".stripMargin
  }
}

class InternalNode(
    id: Int,
    override val featureIndex: Int,
    prediction: Int,
    override val impurity: Double,
    count: Double,
    override val recordCount: Array[Double],
    override val probability: Array[Double],
    override val confidence: Array[Double],
    override val predicate: Predicate,
    val split: Option[Split],
    var children: Array[Node],
    override val risk: Double) extends Node(id, prediction, count) {

  override def isLeaf: Boolean = false

  /**
   * Follows the child index given by this node's split, recursing until a leaf returns itself.
   */
  override def predict(features: Vector): LeafNode = {
    val index = split.get.predict(features)
    val node = children(index)
    node.predict(features)
  }

  override def getChildren: Array[Node] = children

  override def toJson: String = {
    val splitString =
      // Children are written only when there is a split and at least one child. Each child is
      // wrapped as {"node": ...}. Otherwise "split" is written as null and children are left out.
      if (split != None && children.size > 0) {
        s""""split":${split.get.toJson}, "children":[${children.map { x => s"""{"node":${x.toJson}}""" }.mkString(",")}]""".stripMargin
      } else {
        """"split":null"""
      }
    val recordCountStr = recordCount.map(x => s"$x").mkString(",")
    val probabilityStr = probability.map(x => s"$x").mkString(",")
    val confidenceStr = confidence.map(x => s"$x").mkString(",")
    s"""{"id":$id,"featureIndex":$featureIndex,"prediction":$prediction,"impurity":$impurity,"count":$count,
        |"recordCount":[$recordCountStr],
        |"probability":[$probabilityStr],
        |"confidence":[$confidenceStr],
        |"predicate":[${predicate.toJson}],
        |"risk":$risk, $splitString}
        |""".stripMargin
  }
}
