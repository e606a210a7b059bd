/*
 * Computes evaluation measures and per-leaf grouping statistics for a C5 model over an RDD of
 * labelled records. Each partition scores its rows through InnerScore. Every prediction feeds an
 * EvaluationMeasures, and every reached leaf feeds a GroupingLeafStatistics built from the tree's
 * leaf map. The per-partition pairs are then merged pairwise and wrapped in a MeAndInsightsResult.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.me

import com.ibm.spss.ml.classificationandregression.tree.c5.C5Model
import com.ibm.spss.ml.classificationandregression.tree.c5.base.{ InternalNode, LeafNode, Node }
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.rdd.RDD

import scala.collection.mutable.{ HashMap, Queue }

class MeAndInsightsBase(model: C5Model, metaData: C5Metadata) extends Serializable {
  // Collects all leaf nodes of the tree, keyed by node id, in breadth-first order.
  private def leaves(tree: C5Model): HashMap[Long, LeafNode] = {
    val queue = new Queue[Node]()
    val leaves = new HashMap[Long, LeafNode]()
    if (tree.rootNode != null) queue.enqueue(tree.rootNode)
    while (queue.nonEmpty) {
      val node = queue.dequeue()
      node match {
        case leaf: LeafNode => leaves.put(leaf.id, leaf)
        case internal: InternalNode => {
          val children = internal.children
          children.foreach(child => queue.enqueue(child))
        }
      }
    }
    leaves
  }

  def evaluate(dataset: RDD[LabeledPoint]): MeAndInsightsResult = {
    // n is the class count that sizes both statistics objects in every partition.
    val n = metaData.numClasses
    val leaves_ = leaves(model)
    val bLeaves = dataset.sparkContext.broadcast(leaves_)
    val bModel = dataset.sparkContext.broadcast(model)

    def mapPartitionFunc(rows: Iterator[LabeledPoint]): Iterator[(EvaluationMeasures, GroupingLeafStatistics)] = {
      val meStat = new EvaluationMeasures(n)
      val glStat = new GroupingLeafStatistics(n, leaves_)
      rows.foreach { row =>
        // A frequency weight index of -1 means there is no weight column, so each row counts as
        // 1.0; otherwise the weight is read from that feature position.
        val fw = if (metaData.frequencyWeightIndexInLP != -1) row.features(metaData.frequencyWeightIndexInLP) else 1.0
        val observed = row.label
        val predictedAndLeaf = InnerScore.score(model, row)
        meStat.update(predictedAndLeaf._1, observed, fw)
        // a case with a missing value goes down several branches and reaches no single leaf (null)
        if (predictedAndLeaf._2 != null) glStat.update(observed, fw, predictedAndLeaf._2)
      }
      // Exactly one pair is emitted per partition, so the reduce sees one element per partition.
      val result = List[(EvaluationMeasures, GroupingLeafStatistics)]((meStat, glStat))
      result.iterator
    }

    val mapResult = dataset.mapPartitions(rows => mapPartitionFunc(rows))
    // Merging folds y into x in place, and x's objects are reused as the combined result.
    val reduceResult = mapResult.reduce { (x, y) =>
      val meStat = x._1
      meStat.merge(y._1)
      val glStat = x._2
      glStat.merge(y._2)
      (meStat, glStat)
    }
    new MeAndInsightsResult(reduceResult._1, reduceResult._2)
  }
}
