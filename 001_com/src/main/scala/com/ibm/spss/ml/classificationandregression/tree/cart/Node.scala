/*
 * Models the nodes of a CART decision tree and their JSON form: an internal node sends a row left
 * or right by its split until a leaf returns its stored prediction. When the split's predictor is
 * missing, the first surrogate split with a present value decides instead. The companion object
 * grows the tree by giving a growable internal node two new growable children, and encodes or
 * decodes a whole tree by recursing from the root. Nodes are mutable, so counts, risk, impurity,
 * split and children are filled in after construction, during growing or decoding.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

import org.json4s.JsonDSL._
import org.json4s._
import org.json4s.jackson.JsonMethods.{ fromJValue => _, _ }
import com.ibm.spss.ml.classificationandregression.tree.cart.common.Double2JValue._
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata._
import _root_.com.ibm.spss.ml.classificationandregression.tree.cart.split.Split

import scala.collection.mutable
import MissingValue._

sealed abstract class Node extends Serializable {
  val id: Long
  val parent: Option[InternalNode]
  var prediction: Double
  val targetFreqCounts: mutable.Map[Int, Long]
  /**
   * Defaults to an empty map; both concrete node classes override it with their own constructor
   * parameter.
   */
  val testTargetFreqCounts: mutable.Map[Int, Long] = mutable.Map.empty[Int, Long]
  var freqCount: Long
  var testFreqCount: Long
  var risk: Double
  var testRisk: Double
  def predict(row: Array[Double]): Double
  def bytes: Long
  def toDebugString: String
  def isLeaf: Boolean
  def isInternal: Boolean = !isLeaf

  /**
   * Empty until set; readOneNode fills it from the decoded JSON, and jValueEncode writes it back
   * out as a list of doubles.
   */
  var regressionStats: Array[Double] = Array.empty[Double]
}

private[cart] object Node {

  def jValueEncode(value: Node): JValue = {

    // Encodes the subtree in preorder: an internal node's object nests its split and the full
    // encodings of both children, so one call on the root serialises the whole tree.
    val json = value match {
      case internal: InternalNode => {
        // Both targetCats and catCounts are built from this one array, so position i in each
        // refers to the same category; readOneNode relies on that pairing when it zips them back
        // together.
        val pairs = internal.targetFreqCounts.toArray
        val json: JValue = {
          ("id" -> internal.id) ~
            ("split" -> Split.jValueEncode(internal.split.get)) ~
            ("right" -> jValueEncode(internal.right.get)) ~
            ("left" -> jValueEncode(internal.left.get)) ~
            ("targetCats" -> JArray(pairs.map(p => JInt(p._1)).toList)) ~
            ("catCounts" -> JArray(pairs.map(p => JInt(p._2)).toList)) ~
            ("impurity" -> internal.impurity) ~
            ("prediction" -> internal.prediction) ~
            ("risk" -> internal.risk) ~
            ("freqCount" -> internal.freqCount) ~
            ("surrogate" -> {
              // A missing surrogate list is written as an empty array; readOneNode turns an empty
              // array back into None.
              if (internal.surrogate.isDefined) JArray(internal.surrogate.get.map {
                Split.jValueEncode
              }.toList)
              else JArray(Array.empty[JValue].toList)
            }) ~
            ("regressionStats" -> JArray(internal.regressionStats.map(JDouble(_)).toList))

        }
        json
      }
      case leaf: LeafNode => {
        val pairs = leaf.targetFreqCounts.toArray
        val json: JValue = {
          ("id" -> leaf.id) ~
            ("risk" -> leaf.risk) ~
            ("freqCount" -> leaf.freqCount) ~
            ("prediction" -> leaf.prediction) ~
            ("targetCats" -> JArray(pairs.map(p => JInt(p._1)).toList)) ~
            ("catCounts" -> JArray(pairs.map(p => JInt(p._2)).toList)) ~
            ("regressionStats" -> JArray(leaf.regressionStats.map(JDouble(_)).toList))
        }
        json
      }
    }
    render(json)
  }

  /**
   * @note This cannot recover the node information not in the tree
   *       which is `growable`, majority in surrogate
   */
  def jValueDecode(jValue: JValue): Node = {
    readOneNode(jValue, None)
  }

  def readOneNode(jValue: JValue, parent: Option[InternalNode]): Node = {
    implicit val formats = DefaultFormats
    // Whether the object has a "split" key decides if an internal node or a leaf is rebuilt; the
    // cast requires jValue to be a JSON object.
    val splitExist = jValue.asInstanceOf[JObject].values.get("split")
    val id: Long = (jValue \ "id").extract[Long]
    // risk, prediction and impurity are read with the imported Double2JValue fromJValue rather
    // than the hidden jackson one.
    val risk: Double = fromJValue(jValue \ "risk")
    val freqCount: Long = (jValue \ "freqCount").extract[Long]
    val prediction: Double = fromJValue(jValue \ "prediction")
    val targetCats: Array[Int] = (jValue \ "targetCats").extract[Array[Int]]
    val catCounts: Array[Long] = (jValue \ "catCounts").extract[Array[Long]]
    val regressionStats: Array[Double] = (jValue \ "regressionStats").extract[Array[Double]]

    val targetFreq = mutable.Map.empty[Int, Long]
    targetFreq ++= targetCats.zip(catCounts).toMap
    var curParent = parent
    if (splitExist.isDefined) {
      val split = Split.jValueDecode(jValue \ "split")
      // Internal-node JSON must hold a "surrogate" array, even an empty one, because this cast
      // expects a JArray.
      val surrogateArray = (jValue \ "surrogate").asInstanceOf[JArray].arr.toArray.map(Split.jValueDecode(_))
      val surrogate = if (surrogateArray.length > 0) Some(surrogateArray)
      else None
      val impurity: Double = fromJValue(jValue \ "impurity")
      // The parent is built before its children so that each child's immutable parent field can
      // point at it; the children are attached afterwards through the mutable left and right
      // fields.
      curParent = Some(new InternalNode(id, curParent, prediction,
        impurity, freqCount, targetFreqCounts = targetFreq,
        split = Some(split), surrogate = surrogate, risk = risk))
      curParent.get.regressionStats = regressionStats
      val left = readOneNode(jValue \ "left", curParent)
      val right = readOneNode(jValue \ "right", curParent)
      curParent.get.left = Some(left)
      curParent.get.right = Some(right)
      curParent.get
    } else {
      // Fields not in the JSON, such as test counts and risk, growable, stats and bin bounds, fall
      // back to their constructor or field defaults.
      val leaf = new LeafNode(id, curParent, prediction,
        freqCount, targetFreqCounts = targetFreq, risk = risk)
      leaf.regressionStats = regressionStats
      leaf
    }
  }

  /**
   * The basic handler to return the growing children
   * @param internalNode The node to grow
   * @param split The split information
   * @param stopRule The stopping rule
   * @return     None if this node should be a leaf
   *             Some(left, right) for the new growing children
   */
  def growingNode(internalNode: InternalNode,
                  split: Split,
                  surrogate: Option[Array[Split]],
                  stopRule: StopRule): Option[(InternalNode, InternalNode)] = {
    // A missing split impurity ends growing here and leaves the node untouched.
    if (isMissing(split.impurity)) {
      return None
    }

    internalNode.impurity = split.impurity
    // A node made by newGrowingNode has freqCount -1, so its count is taken from the split. For
    // example, split counts (30, 70) give 100, while a child that already had 30 keeps 30.
    internalNode.freqCount = if (internalNode.freqCount > 0) internalNode.freqCount else split.freqCounts.sum
    // acceptStop returns a tuple whose first element being true means stop. Impurity and freqCount
    // are already recorded either way; split and children are set only when growing continues.
    val checkResult = StopRule.acceptStop(internalNode, split, stopRule)
    if (checkResult._1) {
      // stopping
      None
    } else {
      internalNode.split = Some(split)
      internalNode.surrogate = surrogate

      // Heap-style numbering: node 1 has children 2 and 3, and node 3 has 6 and 7, so ids stay
      // unique and identify the path from the root.
      val left = newGrowingNode(internalNode.id * 2, Some(internalNode))
      left.freqCount = split.freqCounts(0)
      val right = newGrowingNode(internalNode.id * 2 + 1, Some(internalNode))
      right.freqCount = split.freqCounts(1)
      internalNode.left = Some(left)
      internalNode.right = Some(right)

      Some((left, right))
    }
  }

  /**
   * Return a new node as growable
   */
  def newGrowingNode(id: Long, parent: Option[InternalNode]): InternalNode = {
    // Only positivity is checked; the numbering in growingNode makes children unique only when the
    // root is 1.
    require(id > 0, s"Node id should start with 1, but $id.")
    // Positional arguments set prediction and impurity to missing, and freqCount and testFreqCount
    // to -1 as "not yet known" markers.
    new InternalNode(id, parent, missingValue, missingValue,
      -1, -1, mutable.Map.empty[Int, Long])
  }

}

/**
 * Decision tree leaf node.
 * @param prediction  Prediction this node makes
 */
private[cart] final class LeafNode(
  override val id: Long,
  override val parent: Option[InternalNode],
  override var prediction: Double = MissingValue.getMissing,
  override var freqCount: Long = 0,
  override var testFreqCount: Long = 0,
  override val targetFreqCounts: mutable.Map[Int, Long] = mutable.Map.empty[Int, Long],
  override val testTargetFreqCounts: mutable.Map[Int, Long] = mutable.Map.empty[Int, Long],
  override var risk: Double = 0.0,
  override var testRisk: Double = 0.0
) extends Node {

  /**
   * A leaf ignores the row and returns the prediction stored on it.
   */
  override def predict(row: Array[Double]): Double = prediction

  def getFrequencies: Array[Double] = {
    null
  }

  override def isLeaf: Boolean = true

  override val bytes = 40L

  override def toDebugString = {
    val counts = targetFreqCounts.toArray.map(x => { s"""{"index":${x._1},"value":${x._2}}""" }).mkString(",")
    s"""{"id":$id,"prediction":$prediction,"caseSize":$freqCount,"targetFreqCounts":[$counts],"regressionStats":[${regressionStats.mkString(",")}],"risk":$risk }\r
        |""".stripMargin

  }

}

/**
 * Decision tree internal node.
 * @param split   Split to apply to a feature value
 * @param left    Left child node
 * @param right   Right child node
 */
private[cart] final class InternalNode(
  override val id: Long,
  override val parent: Option[InternalNode],
  override var prediction: Double = MissingValue.getMissing,
  var impurity: Double = MissingValue.getMissing,
  override var freqCount: Long = 0,
  override var testFreqCount: Long = 0,
  override val targetFreqCounts: mutable.Map[Int, Long] = mutable.Map.empty[Int, Long],
  override val testTargetFreqCounts: mutable.Map[Int, Long] = mutable.Map.empty[Int, Long],
  var left: Option[Node] = None,
  var right: Option[Node] = None,
  var split: Option[Split] = None,
  var surrogate: Option[Array[Split]] = None,
  override var risk: Double = 0.0,
  override var testRisk: Double = 0.0
) extends Node {

  var growable: Boolean = true

  // Left/right bin boundaries for splitting the bins
  var binBoundsLeft: Array[Double] = null
  var binBoundsRight: Array[Double] = null

  /**
   * Marked transient, so Java serialization skips these accumulated stats and a deserialized node
   * does not carry them.
   */
  @transient var stats: Option[Array[PredictorAccumStats]] = None

  // The bytes of accumulating the stats
  var growingBytes: Long = 0L

  /**
   * Recurses through isLeft at each internal node until a leaf's stored prediction is reached.
   */
  override def predict(row: Array[Double]): Double = {
    if (left.isEmpty && right.isEmpty) {
      throw new NotImplementedError()
    }
    if (isLeft(row)) {
      left.get.predict(row)
    } else {
      right.get.predict(row)
    }
  }

  def isLeft(row: Array[Double]): Boolean = {
    if (split.isEmpty) {
      throw new NotImplementedError()
    }
    // The split's own predictor value decides unless it is missing, in which case the surrogates
    // are tried.
    if (isMissing(row(split.get.index))) {
      isSurrogateLeft(row)
    } else {
      split.get.isLeft(row)
    }
  }

  private[this] def isSurrogateLeft(row: Array[Double]): Boolean = {
    if (surrogate.isEmpty) {
      throw new NotImplementedError()
    }
    // Surrogates are tried in array order, and the first one whose predictor value is present
    // makes the decision.
    surrogate.get.find { p =>
      val value = row(p.index)
      !isMissing(value)
    } match {
      case Some(p) => {
        p.isLeft(row)
      }
      case None => {
        ???
      }
    }
  }

  def asLeaf: LeafNode = {
    // The leaf keeps this node's id, parent, counts and risks and receives the same map objects,
    // so later updates to either node's count maps show in both. regressionStats is not passed, so
    // the leaf starts with an empty array.
    new LeafNode(id, parent, prediction, freqCount, testFreqCount, targetFreqCounts, testTargetFreqCounts, risk, testRisk)
  }

  // The bytes for this node object, excluding stats
  override def bytes: Long = {
    // Each absent child or split counts as 1. For example, a node with two leaf children and a
    // split of s bytes gives 24 + 40 + 40 + s.
    val leftSize = if (left.isEmpty) 1 else left.get.bytes
    val rightSize = if (right.isEmpty) 1 else right.get.bytes
    val splitSize = if (split.isEmpty) 1 else split.get.bytes

    6 * 4 + leftSize + rightSize + splitSize
  }

  override def toDebugString = {
    val splitString = {
      // The split and both children are printed only when all three are set; otherwise only
      // "split":null appears, so a growing node prints without subtrees.
      if (split.isDefined && right.isDefined && left.isDefined) {
        s""""split":{ ${split.get.toDebugString} },"surrogate":$surrogateToString,\r
            |   "left":${left.get.toDebugString},\r
            |   "right":${right.get.toDebugString}""".stripMargin

      } else {
        "\"split\":null"
      }
    }
    val counts = targetFreqCounts.toArray.map(x => { s"""{"index":${x._1},"value":${x._2}}""" }).mkString(",")
    s"""{"id":$id,"prediction":$prediction,"impurity":$impurity,"caseSize":$freqCount,"targetFreqCounts":[$counts],"regressionStats":[${regressionStats.mkString(",")}],"risk":$risk,$splitString}""".stripMargin

  }

  private[this] def surrogateToString = {
    surrogate match {
      case Some(su) => {
        val bd = new StringBuilder
        bd.append("[").append(su.map(_.toString).toList.mkString(",")).append("]")
        bd.toString
      }
      case None => "[]"
    }
  }

  /**
   * Splits a parent's bins between the two children, and each child gives every bin with more than
   * one case maxBins / nonEmpty equal sub-bins. binFreqs needs nBounds + 1 entries because index
   * nBounds is read. Example: bounds (10,20,30), freqs (2,5,3,2), split index 1 and maxBins 4 give
   * binBoundsLeft [10,15] and binBoundsRight [25,30].
   */
  def adjustBinBounds(maxBins: Int, binBounds: List[Double], binFreqs: List[Double], splitBoundIndex: Int) {
    // Adjust the bin upper bounds, allocating maxBins proportionately
    val nBounds = binBounds.size
    var sumFreqLeft = 0.0
    var nonEmptyLeft = 0
    for (i <- 0 to splitBoundIndex) {
      sumFreqLeft += binFreqs(i)
      if (binFreqs(i) > 0) nonEmptyLeft += 1
    }
    val newBinsLeft = maxBins / nonEmptyLeft
    // Though nBounds < maxBins for this node, the new binBounds for the children may exceed maxBins together
    var nBoundsLeft = 0
    var i_start = 0
    var k = 0
    // Sets i_start to one past the first bin with a positive frequency in 0..splitBoundIndex. Bins
    // up to and including it add no left bounds, and binBounds(i - 1) below always has i ≥ 1.
    while (k <= splitBoundIndex && i_start == 0) {
      if (binFreqs(k) > 0)
        i_start = k + 1
      k += 1
    }
    for (i <- i_start to splitBoundIndex) {
      if (binFreqs(i) > 1) nBoundsLeft += newBinsLeft
      else if (binFreqs(i) == 1) nBoundsLeft += 1
    }
    binBoundsLeft = new Array[Double](nBoundsLeft)
    var iBoundsA = 0
    for (i <- i_start to splitBoundIndex) {
      if (binFreqs(i) > 1) {
        // The left side records the lower edge of each sub-bin, while the right side below records
        // the upper edge after stepping.
        var cur = binBounds(i - 1) // Lower bound
        val right = binBounds(i) // Upper bound
        val step = (right - cur) / newBinsLeft
        for (j <- 0 until newBinsLeft) {
          binBoundsLeft(iBoundsA) = cur
          cur += step
          iBoundsA += 1
        }
      } else if (binFreqs(i) == 1) {
        binBoundsLeft(iBoundsA) = binBounds(i - 1)
        iBoundsA += 1
      }
    }
    var sumFreqRight = 0.0
    var nonEmptyRight = 0
    for (i <- splitBoundIndex + 1 to nBounds) {
      sumFreqRight += binFreqs(i)
      if (binFreqs(i) > 0) nonEmptyRight += 1
    }
    val newBinsRight = maxBins / nonEmptyRight
    var nBoundsRight = 0
    for (i <- splitBoundIndex + 1 until nBounds) {
      if (binFreqs(i) > 1) nBoundsRight += newBinsRight
      else if (binFreqs(i) == 1) nBoundsRight += 1
    }
    // When the last bin is empty, the right array is made one shorter, and the iBoundsA <
    // nBoundsRight checks below keep writes inside it.
    if (binFreqs(nBounds) == 0)
      nBoundsRight -= 1
    binBoundsRight = new Array[Double](nBoundsRight)
    iBoundsA = 0
    for (i <- splitBoundIndex + 1 until nBounds) {
      if (binFreqs(i) > 1) {
        var cur = binBounds(i - 1) // Lower bound
        val right = binBounds(i) // Upper bound
        val step = (right - cur) / newBinsRight
        for (j <- 0 until newBinsRight) {
          cur += step
          if (iBoundsA < nBoundsRight) {
            binBoundsRight(iBoundsA) = cur
            iBoundsA += 1
          }
        }
      } else if (binFreqs(i) == 1) {
        if (iBoundsA < nBoundsRight) {
          binBoundsRight(iBoundsA) = binBounds(i)
          iBoundsA += 1
        }
      }
    }
  }

  override def isLeaf: Boolean = false

}
