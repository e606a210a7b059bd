package com.ibm.spss.ml.classificationandregression.tree.cart

import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import org.apache.spark.SparkContext
import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.rdd.RDD

import scala.collection.mutable
import scala.collection.mutable.Map

private[cart] object RiskEstimation {

  var riskEstimationStdErr = 0.0

  /**
   * The left and right child nodes are known for tree induction.
   * Estimate the resubstitution risk estimation for the whole classification tree.
   * @param rootNode The top node of the tree
   * @param nodes All the current nodes of tree (for a new split, the nodes will include the two children; otherwise, it will be the parent itself if it is a leaf node)
   * @param treeMetaData The meta data of the tree
   * @return The whole tree risk
   */
  def riskEstimationForClassTree(
    rootNode: Node,
    nodes: List[Node],
    treeMetaData: TreeMetaData,
    isTestSample: Boolean = false): Double = {

    var riskEstimation = 0.0
    // isTestSample chooses between the training and the test weighted count of the root.
    val rootFreqCount = if (!isTestSample) rootNode.freqCount else rootNode.testFreqCount
    var i = 0
    while (i < nodes.size) {
      val node = nodes(i)
      val riskEstimationNode = riskEstimationForClassTreeNode(rootFreqCount, node, treeMetaData, isTestSample)
      riskEstimation += riskEstimationNode
      i += 1
    } //end while loop
    rootNode.risk = riskEstimation

    rootNode.risk
  }

  /**
   * Update the risk of every node of a classification tree
   * @param node The top node of the (sub)tree
   * @param treeMetaData The meta data of the tree
   * @param rootFreqCount The weighted frequency count of root node
   */
  def updateRiskEstimationForWholeClassTree(
    node: Node,
    treeMetaData: TreeMetaData,
    rootFreqCount: Double,
    isTestSample: Boolean = false): Unit = {

    var iRootNode = node
    var continue = true
    // The right spine is walked iteratively and left subtrees recursively, so recursion depth
    // grows only with left steps. Every internal node must have both children, since Option.get
    // throws on None.
    while (continue) {
      if (!isTestSample) {
        iRootNode.risk = riskEstimationForClassTreeNode(rootFreqCount, iRootNode, treeMetaData)
      } else {
        iRootNode.testRisk = riskEstimationForClassTreeNode(rootFreqCount, iRootNode, treeMetaData, true)
      }

      //Stop at a leaf node; otherwise recurse into the left child and continue with the right child
      if (!iRootNode.isInternal) {
        continue = false
      } else {
        updateRiskEstimationForWholeClassTree(iRootNode.asInstanceOf[InternalNode].left.get, treeMetaData, rootFreqCount, isTestSample)
        iRootNode = iRootNode.asInstanceOf[InternalNode].right.get
      }
    } //end while loop

  }

  /**
   * The left and right child nodes are known for tree induction.
   * Estimate the variance of resubstitution risk estimation for the whole classification tree.
   * @param rootNode The top node of the tree
   * @param nodes All the current nodes of tree (for a new split, the nodes will include the two children; otherwise, it will be the parent itself if it is a leaf node)
   * @param treeMetaData The meta data of the tree
   * @param riskEstimation The resubstitution risk estimation for the whole classification tree
   * @return The variance of whole tree risk
   */
  def riskEstimationForClassTreeVar(
    rootNode: Node,
    nodes: List[Node],
    treeMetaData: TreeMetaData,
    riskEstimation: Double,
    isTestSample: Boolean = false): Double = {
    var riskEstimationVar = 0.0
    val rootFreqCount = if (!isTestSample) rootNode.freqCount else rootNode.testFreqCount
    val nodeSum = riskEstimationForClassTreeNodeSum(nodes, treeMetaData, isTestSample)
    // Variance is nodeSum / N² - R² / N. With N = 100, nodeSum = 30 and R = 0.2 this gives 0.003 -
    // 0.0004 = 0.0026.
    riskEstimationVar = nodeSum / rootFreqCount / rootFreqCount - riskEstimation * riskEstimation / rootFreqCount

    riskEstimationVar
  }

  /**
   * The left and right child nodes are known for tree induction.
   * Estimate the resubstitution risk with prior probabilities adjustment for the classification tree.
   * @param rootNode The top node of the tree
   * @param nodes The current nodes of the current classification tree (for a new split, the nodes will include the two children;
   *              otherwise, it will be the parent itself if it is a leaf node)
   * @param treeMetaData The meta data of the tree
   * @return The risk for the whole tree
   */
  def riskEstimationForClassTreeWithPriors(
    rootNode: Node,
    nodes: List[Node],
    treeMetaData: TreeMetaData,
    isTestSample: Boolean = false): Double = {
    var riskEstimation = 0.0
    var i = 0
    while (i < nodes.size) {
      val node = nodes(i)
      riskEstimation += riskEstimationForClassTreeNodeWithPriors(rootNode, node, treeMetaData, isTestSample)
      i += 1
    } //end while loop
    // Unlike the version without priors, this sum is not divided by the root count, because each
    // term is already scaled by its class prior.
    rootNode.risk = riskEstimation

    rootNode.risk
  }

  /**
   * With the prior probabilities adjustment, update the risk of every node of a classification tree
   * @param rootNode The original root node of the tree
   * @param node The node which of its risk will be updated
   * @param treeMetaData The meta data of the tree
   */
  def updateRiskEstimationForWholeClassTreeWithPriors(
    rootNode: Node,
    node: Node,
    treeMetaData: TreeMetaData,
    isTestSample: Boolean = false): Unit = {

    var iRootNode = node
    var continue = true
    while (continue) {
      // isTestSample chooses whether risk or testRisk is written. The other field is left
      // unchanged.
      if (!isTestSample) {
        iRootNode.risk = riskEstimationForClassTreeNodeWithPriors(rootNode, iRootNode, treeMetaData)
      } else {
        iRootNode.testRisk = riskEstimationForClassTreeNodeWithPriors(rootNode, iRootNode, treeMetaData, true)
      }

      //Stop at a leaf node; otherwise recurse into the left child and continue with the right child
      if (!iRootNode.isInternal) {
        continue = false
      } else {
        updateRiskEstimationForWholeClassTreeWithPriors(rootNode, iRootNode.asInstanceOf[InternalNode].left.get, treeMetaData, isTestSample)
        iRootNode = iRootNode.asInstanceOf[InternalNode].right.get
      }
    } //end while loop

  }

  /**
   * The left and right child nodes are known for tree induction.
   * Estimate the variance of resubstitution risk estimation with prior probabilities adjustment for the classification tree.
   * @param rootNode The top node of the tree
   * @param nodes The current nodes of the classification tree (for a new split, the nodes will include the two children;
   *              otherwise, it will be the parent itself if it is a leaf node)
   * @param treeMetaData The meta data of the tree
   * @return The variance for the whole tree
   */
  def riskEstimationForClassTreeWithPriorsVar(
    rootNode: Node,
    nodes: List[Node],
    treeMetaData: TreeMetaData,
    isTestSample: Boolean = false): Double = {
    var riskEstimationVar = 0.0
    val nOfClasses = treeMetaData.classNum
    val priors = treeMetaData.prior
    val targetRootFreqCounts = if (!isTestSample) rootNode.targetFreqCounts else rootNode.testTargetFreqCounts
    var j = 0
    // Classes are indexed 0 to classNum - 1.
    while (j <= nOfClasses - 1) {
      val targetRootFreqCount = targetRootFreqCounts.getOrElse(j, 0L)
      val prior = priors(j)
      // The coefficient is prior² / N_j², where N_j is the root's weight for class j. The Long
      // count is divided into a Double product.
      if (targetRootFreqCount > 0L) {
        val coefficient = prior * prior / targetRootFreqCount / targetRootFreqCount

        val sumWithPriors = riskEstimationForClassTreeWithPriorsSum(rootNode, nodes, treeMetaData, j, isTestSample)
        riskEstimationVar += coefficient * sumWithPriors
      }
      j += 1
    } //end j while loop

    riskEstimationVar
  }

  /**
   * The left and right child nodes are known for tree induction.
   * Estimate the resubstitution risk for the whole regression tree.
   * @param rootNode The top node of the tree
   * @param nodes All the current nodes of tree (for a new split, the nodes will include the two children; otherwise, it will be the parent itself if it is a leaf node)
   * @param treeMetaData The meta data of the tree
   * @param accumStats The aggregator (correlates to the nodes one on one) of sum of squares
   * @return The risk for the whole tree
   */
  def riskEstimationForRegrTree(
    rootNode: Node,
    nodes: List[Node],
    treeMetaData: TreeMetaData,
    accumStats: scala.collection.Map[String, Aggregator]): Double = {
    var riskEstimation = 0.0
    val rootFreqCount = rootNode.freqCount
    var i = 0
    while (i < nodes.size) {
      val node = nodes(i)
      val key = node.id.toString
      // Every node passed in must have an entry keyed by its id string. Map.apply throws
      // NoSuchElementException for a missing key.
      val value = accumStats(key)
      // A node's risk is its weighted squared error over the root's weight. Nodes with sumSq 50
      // and 30 and a root weight of 100 give node risks 0.5 and 0.3 and a tree risk of 0.8.
      node.risk = value.sumSq / rootFreqCount
      riskEstimation += value.sumSq
      i += 1
    }
    rootNode.risk = riskEstimation / rootFreqCount

    rootNode.risk
  }

  /**
   * Update the risk of every node of a regression tree
   * @param node The top node of the (sub)tree
   * @param treeMetaData The meta data of the tree
   * @param accumStats The aggregator (correlates to the nodes one on one) of sum of squares
   * @param rootFreqCount The weighted frequency count of root node
   */
  def updateRiskEstimationForWholeRegrTree(
    node: Node,
    treeMetaData: TreeMetaData,
    accumStats: scala.collection.Map[String, Aggregator],
    rootFreqCount: Double,
    isTestSample: Boolean = false): Unit = {

    var iRootNode = node
    var continue = true
    while (continue) {
      // isTestSample only selects the field written. The value is the same sumSq / rootFreqCount
      // either way.
      if (!isTestSample) {
        iRootNode.risk = accumStats(iRootNode.id.toString).sumSq / rootFreqCount
      } else {
        iRootNode.testRisk = accumStats(iRootNode.id.toString).sumSq / rootFreqCount
      }

      //Stop at a leaf node; otherwise recurse into the left child and continue with the right child
      if (!iRootNode.isInternal) {
        continue = false
      } else {
        updateRiskEstimationForWholeRegrTree(iRootNode.asInstanceOf[InternalNode].left.get, treeMetaData, accumStats, rootFreqCount, isTestSample)
        iRootNode = iRootNode.asInstanceOf[InternalNode].right.get
      }
    } //end while loop
  }

  /**
   * The left and right child nodes are known
   * Estimate the resubstitution risk estimation variance for the regression tree
   * @param rootNode The top node of the tree
   * @param nodes The current nodes of the current regression tree
   * @param treeMetaData The meta data of the tree
   * @param accumStats The aggregator (correlates to the nodes one on one) of sum of pow 4
   * @param riskEstimation Current whole tree's risk
   * @return The risk variance for the whole tree
   */
  def riskEstimationForRegrTreeVar(
    rootNode: Node,
    nodes: List[Node],
    treeMetaData: TreeMetaData,
    accumStats: scala.collection.Map[String, Aggregator],
    riskEstimation: Double): Double = {
    var riskEstimationVar = 0.0
    val rootFreqCount = rootNode.freqCount
    var i = 0
    while (i < nodes.size) {
      val node = nodes(i)
      val key = node.id.toString
      val value = accumStats(key)
      riskEstimationVar += value.sumPow4
      i += 1
    } //end while loop
    // Variance is sum(sumPow4) / N - R², using the same root weight N as the risk.
    riskEstimationVar /= rootFreqCount
    riskEstimationVar -= riskEstimation * riskEstimation

    riskEstimationVar
  }

  /**
   * Perform the data pass on the training data with MapReduce for regression tree
   * @param sparkContext The spark context
   * @param rDD The input rdd
   * @param rootNode The top node of the tree
   * @param treeMetaData The tree meta data
   * @return The aggregator map
   */
  def dataPassForRegressionTree(
    sparkContext: SparkContext,
    rDD: RDD[LabeledPoint],
    rootNode: Node,
    treeMetaData: TreeMetaData): scala.collection.Map[String, Aggregator] = {

    //Aggregates the rows of one partition by the leaf node each row falls into
    def funcMapper(
      rootNode: Node,
      treeMetaData: TreeMetaData,
      input: Iterator[LabeledPoint]): Iterator[(String, Aggregator)] = {
      val results = Map.empty[String, Aggregator]

      while (input.hasNext) {
        val row = input.next
        // Each row is counted once, under the node returned for its features.
        val leafNode = fallInto(row.features.toArray, rootNode)

        val result = results.get(leafNode.id.toString)
        if (!result.isDefined) {
          // The first row reaching a node creates its aggregator. Later rows update the same
          // instance.
          val aggreg = new Aggregator(leafNode.prediction, treeMetaData)
          aggreg.update(row)
          results.put(leafNode.id.toString, aggreg)
        } else {
          result.get.update(row)
        }
      }
      results.toIterator
    }

    class Result(val input: Aggregator)
      extends Serializable {

      def reduce {
      }

    }

    def funcReducer(input: Aggregator): Result = {
      val result = new Result(input)
      result.reduce
      result
    }

    // The mapPartitions closure captures mapRootNode and treeMetaData, so both must be
    // serializable.
    val mapRootNode = sparkContext.broadcast(rootNode).value

    val mapperResults = rDD.mapPartitions { rows =>
      funcMapper(mapRootNode, treeMetaData, rows)
    }

    // Aggregators are merged per node id before collection, so the driver receives one entry per
    // node that received any row.
    mapperResults.reduceByKey((a, b) => a.merge(b)).collectAsMap.map(x => x)

  }

  /**
   * Perform one data pass on the training data with MapReduce for the whole regression tree
   * @param sparkContext The spark context
   * @param rDD The input rdd
   * @param rootNode The top node of the tree
   * @param treeMetaData The tree meta data
   * @return The aggregator map
   */
  def dataPassForWholeRegressionTree(
    sparkContext: SparkContext,
    rDD: RDD[LabeledPoint],
    rootNode: Node,
    treeMetaData: TreeMetaData): scala.collection.Map[String, Aggregator] = {

    //Aggregates the rows of one partition by every node on each row's path through the tree
    def funcMapper(
      rootNode: Node,
      treeMetaData: TreeMetaData,
      input: Iterator[LabeledPoint]): Iterator[(String, Aggregator)] = {
      val results = Map.empty[String, Aggregator]
      val allSet = mutable.Set.empty[Node]

      while (input.hasNext) {
        val row = input.next
        // The set is cleared per row, and the root is added explicitly, so every row counts in the
        // root. Being a set, it counts a node at most once per row.
        allSet.clear
        allSet += rootNode
        fallThrough(row.features.toArray, rootNode, allSet)
        for (node <- allSet) {
          val result = results.get(node.id.toString)
          if (!result.isDefined) {
            val aggreg = new Aggregator(node.prediction, treeMetaData)
            aggreg.update(row)
            results.put(node.id.toString, aggreg)
          } else {
            result.get.update(row)
          }
        }
      }
      results.toIterator
    }

    class Result(val input: Aggregator)
      extends Serializable {

      def reduce {
      }
    }

    def funcReducer(input: Aggregator): Result = {
      val result = new Result(input)
      result.reduce
      result
    }

    val mapRootNode = sparkContext.broadcast(rootNode).value

    val mapperResults = rDD.mapPartitions { rows =>
      funcMapper(mapRootNode, treeMetaData, rows)
    }

    mapperResults.reduceByKey((a, b) => a.merge(b)).collectAsMap.map(x => x)

  }

  /**
   * Collect all the leaf nodes from the root node
   * @param rootNode The start node
   * @param leafSet All the leaf nodes
   */
  def collectLeafNodes(rootNode: Node, leafSet: mutable.Set[Node]): Unit = {
    var iRootNode = rootNode
    var continue = true
    while (continue) {
      // A root that is itself a leaf adds nothing to leafSet. Missing children and other Node
      // subtypes are ignored rather than failing.
      if (!iRootNode.isInternal) {
        continue = false
      } else {
        val iRootNode1 = iRootNode.asInstanceOf[InternalNode]
        iRootNode1.left match {
          case Some(leftNode) => {
            leftNode match {
              case iNode: InternalNode => collectLeafNodes(iNode, leafSet)
              case leaf: LeafNode => leafSet.add(leaf)
              case _ =>
            }
          }
          case None =>
        }
        iRootNode1.right match {
          case Some(rightNode) => {
            rightNode match {
              // Continues down the right child in this loop instead of recursing.
              case iNode: InternalNode => iRootNode = iNode
              case leaf: LeafNode => {
                leafSet.add(leaf)
                continue = false
              }
              case _ => continue = false
            }
          }
          case None => continue = false
        }
      }
    } //end of while

  }

  /**
   * Risk estimation for a classification tree node
   * @param rootFreqCount The root node freq total count
   * @param node The node for which to calculate the risk estimation
   * @param treeMetaData The meta data of the tree
   * @return The risk estimation
   */
  private def riskEstimationForClassTreeNode(
    rootFreqCount: Double,
    node: Node,
    treeMetaData: TreeMetaData,
    isTestSample: Boolean = false): Double = {
    var riskEstimation = 0.0
    val targetFreqCounts = if (!isTestSample) node.targetFreqCounts else node.testTargetFreqCounts
    val nOfClasses = treeMetaData.classNum
    val costs = treeMetaData.cost

    // The prediction holds the predicted class index, and toInt truncates it to an Int.
    val jStar = node.prediction.toInt
    var j = 0
    while (j <= nOfClasses) {
      // Classes with no weight in this node contribute nothing.
      val targetFreqCount = targetFreqCounts.getOrElse(j, 0L)
      if (targetFreqCount > 0) {
        // The cost matrix is flattened row by row, with the actual class j as the row and the
        // predicted class jStar as the column. With 3 classes, actual 2 and predicted 1 read index
        // 2 * 3 + 1 = 7.
        val cost = costs(j * nOfClasses + jStar)
        riskEstimation += targetFreqCount * cost
      }
      j += 1
    } //end j while loop
    val risk = riskEstimation / rootFreqCount
    if (!isTestSample) node.risk = risk else node.testRisk = risk

    risk
  }

  /**
   * Estimate the risk for a classification tree node with the prior probabilities adjustment
   * @param rootNode The root node of the tree
   * @param node The node for which the risk will be estimated
   * @param treeMetaData The meta data of the tree
   * @return The risk of the node
   */
  private def riskEstimationForClassTreeNodeWithPriors(
    rootNode: Node,
    node: Node,
    treeMetaData: TreeMetaData,
    isTestSample: Boolean = false): Double = {
    var riskEstimation = 0.0
    val targetFreqCounts = if (!isTestSample) node.targetFreqCounts else node.testTargetFreqCounts
    val nOfClasses = treeMetaData.classNum
    val costs = treeMetaData.cost
    val priors = treeMetaData.prior

    val jStar = node.prediction.toInt
    var j = 0
    while (j < nOfClasses) {
      // Root class counts come from the same sample as the node's counts, as chosen by
      // isTestSample.
      val targetRootFreqCount = (if (!isTestSample) rootNode.targetFreqCounts else rootNode.testTargetFreqCounts).getOrElse(j, 0L)
      val targetNodeFreqCount = targetFreqCounts.getOrElse(j, 0L)
      // A class absent from the root is skipped, so its root count is never used as a divisor
      // here.
      if (targetRootFreqCount > 0L && targetNodeFreqCount > 0L) {
        val cost = costs(j * nOfClasses + jStar)
        // Each class adds prior(j) times the share of the root's class-j weight that sits in this
        // node, times the cost. With prior 0.5, 20 of the root's 80 and cost 1, this adds 0.125.
        // The priors already normalise the result, so callers do not divide by the root count.
        riskEstimation += priors(j) * targetNodeFreqCount * cost / targetRootFreqCount
      }
      j += 1
    } //end j while loop

    riskEstimation
  }

  /**
   * Part of variance calculation
   * @param nodes The current nodes of the current classification tree
   * @param treeMetaData The meta data of the tree
   * @param isTestSample true if the corresponding variance sum calculation is for test sample; otherwise false
   * @return The part of variance calculation
   */
  private def riskEstimationForClassTreeNodeSum(
    nodes: List[Node],
    treeMetaData: TreeMetaData,
    isTestSample: Boolean = false): Double = {
    var nodeSum = 0.0
    var i = 0
    while (i < nodes.size) {
      val node = nodes(i)
      val catSum = riskEstimationForClassTreeNodeCatSum(node, treeMetaData, isTestSample)
      nodeSum += catSum
      i += 1
    }

    nodeSum
  }

  /**
   * Part of node sum calculation for one node
   * @param node The current node of the current classification tree
   * @param treeMetaData The meta data of the tree
   * @param isTestSample true if the corresponding variance sum calculation is for test sample; otherwise false
   * @return Part of node sum calculation for one node
   */
  private def riskEstimationForClassTreeNodeCatSum(
    node: Node,
    treeMetaData: TreeMetaData,
    isTestSample: Boolean = false): Double = {
    var catSum = 0.0
    val targetFreqCounts = if (!isTestSample) node.targetFreqCounts else node.testTargetFreqCounts
    val nOfClasses = treeMetaData.classNum
    val costs = treeMetaData.cost

    val jStar = node.prediction.toInt

    var j = 0
    while (j <= nOfClasses) {
      val targetFreqCount = targetFreqCounts.getOrElse(j, 0L)
      if (targetFreqCount > 0) {
        val cost = costs(j * nOfClasses + jStar)
        // Squared cost per unit of weight feeds the second moment used by the variance.
        catSum += targetFreqCount * cost * cost
      }
      j += 1
    } //end j while loop

    catSum
  }

  /**
   * Part of variance calculation for prior probabilities adjustment
   * @param rootNode The root node of the tree
   * @param nodes Current nodes of the current tree
   * @param treeMetaData The meta data of the tree
   * @param j Target variable's j-th category
   * @param isTestSample true if the corresponding variance sum calculation is for test sample; otherwise false
   * @return Part of variance calculation for prior probabilities adjustment
   */
  private def riskEstimationForClassTreeWithPriorsSum(
    rootNode: Node,
    nodes: List[Node],
    treeMetaData: TreeMetaData,
    j: Int,
    isTestSample: Boolean = false): Double = {
    var sum1 = 0.0
    var sum2 = 0.0
    val nOfClasses = treeMetaData.classNum
    val costs = treeMetaData.cost

    val targetRootFreqCounts = if (!isTestSample) rootNode.targetFreqCounts else rootNode.testTargetFreqCounts
    val targetRootFreqCount = targetRootFreqCounts.getOrElse(j, 0L)

    var i = 0
    while (i < nodes.size) {
      val node = nodes(i)
      val targetNodeFreqCounts = if (!isTestSample) node.targetFreqCounts else node.testTargetFreqCounts
      val targetNodeFreqCount = targetNodeFreqCounts.getOrElse(j, 0L)
      val jStar = node.prediction.toInt
      // Nodes with no class-j weight still index the cost matrix but add zero to both sums.
      val cost = costs(j * nOfClasses + jStar)
      sum1 += targetNodeFreqCount * cost * cost
      sum2 += targetNodeFreqCount * cost
      i += 1
    } //end i while loop
    // The returned value is sum(n·c²) - sum(n·c)² / N_j for class j across the given nodes.
    sum2 = sum2 * sum2 / targetRootFreqCount
    sum1 - sum2
  }

  /**
   * Residuals are taken against the prediction of the node this aggregator belongs to, so rows
   * must be grouped by node before update.
   */
  class Aggregator(nodePrediction: Double, treeMetaData: TreeMetaData)
    extends Serializable {

    var sumSq: Double = 0.0
    var sumPow4: Double = 0.0

    def update(row: LabeledPoint): Aggregator = {

      // A freqFeature of -1 means unweighted rows. Otherwise the feature at that index is the case
      // weight on both sums. With weight 2, label 5 and prediction 3, the diff is 2, sumSq grows
      // by 8 and sumPow4 by 32.
      val freqVal = if (treeMetaData.freqFeature == -1) 1.0 else row.features(treeMetaData.freqFeature)

      val diff = row.label - nodePrediction
      val diffSq = diff * diff

      sumSq += freqVal * diffSq
      sumPow4 += freqVal * diffSq * diffSq

      this
    }

    /**
     * Adds the other aggregator into this one and returns this, mutating the left operand as
     * reduceByKey allows.
     */
    def merge(other: Aggregator): Aggregator = {
      sumSq += other.sumSq
      sumPow4 += other.sumPow4
      this
    }

  }

}
