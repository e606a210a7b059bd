/*
 * Scores every labeled point of a Spark RDD against a CART tree and folds each pair of observed
 * and predicted values into one evaluation result. Each partition builds its own classification or
 * regression accumulator, chosen by the metadata's target type, and reduce merges the partition
 * results pairwise. The companion walks a tree breadth-first and indexes its nodes and leaves by
 * id.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.rdd.RDD

import com.ibm.spss.ml.classificationandregression.tree.cart.InternalNode
import com.ibm.spss.ml.classificationandregression.tree.cart.LeafNode
import com.ibm.spss.ml.classificationandregression.tree.cart.Node
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData

private[cart] class ModelEvaluation(root: Node, tm: TreeMetaData) extends Serializable {
  def evaluate(dataSet: RDD[LabeledPoint]): EvaluationResult = {
    val n = tm.classNum

    ModelEvaluation.leavesAndNodes(root)

    // Broadcasting ships one read-only copy of the metadata and of the tree to each executor,
    // instead of serializing them into every task closure.
    val _tm = dataSet.sparkContext.broadcast(tm)

    val _root = dataSet.sparkContext.broadcast(root)

    // Accumulates the evaluation statistics of one partition into a single result
    def mapPartitionFunc(rows: Iterator[LabeledPoint]) = {
      val meStat: EvaluationResult =
        if (_tm.value.isCategoricalTarget) {
          new ClassificationEvaluationResult(n)
        } else {
          new RegressionEvaluationResult
        }
      while (rows.hasNext) {
        val row = rows.next()
        // A frequency column of -1 means none is set, so each row then has weight 1.
        val f = if (_tm.value.freqFeature != -1) {
          row.features(_tm.value.freqFeature)
        } else {
          1D
        }
        val observed = row.label
        val prediction = InnerScore.score(_root.value, row)
        meStat.update(observed, prediction, f)
      }
      (meStat :: Nil).iterator
    }

    val mapResult: RDD[EvaluationResult] = dataSet.mapPartitions(rows => mapPartitionFunc(rows))

    // Merges into the left operand and returns it, so partition results are mutated; reduce throws
    // on an RDD with zero partitions.
    val reduceResult = mapResult.reduce((x, y) => {
      x.merge(y)
      x
    })
    reduceResult
  }
}

private[cart] object ModelEvaluation extends Serializable {
  /**
   * Visits nodes breadth-first, calling f on each; every internal node must have both children
   * set, because get on an absent child throws.
   */
  def foreachNode(root: Node, f: Function[Node, Unit]) {
    val queue = new scala.collection.mutable.Queue[Node]()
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
  /**
   * Returns immutable maps from id to leaf and from id to each node; when two nodes share an id,
   * the last one visited wins.
   */
  def leavesAndNodes(root: Node) = {
    val leafMap = new scala.collection.mutable.HashMap[Long, LeafNode]()
    val nodeMap = new scala.collection.mutable.HashMap[Long, Node]()
    foreachNode(root, { node =>
      nodeMap.put(node.id, node)
      node match {
        case node: LeafNode => {
          leafMap.put(node.id, node)
        }
        case _ =>
      }
    })
    (leafMap.toMap, nodeMap.toMap)
  }
}
