/*
 * Fills each tree node's three-value regressionStats from an RDD of labeled rows, only when the
 * root lacks targetFreqCounts. Partitions route each row down the tree and fold its weight and
 * label into every node on its path; per-node partials are merged with reduceByKey, collected, and
 * copied into the driver's nodes after sorting both sides by id.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

import scala.collection.mutable
import org.apache.spark.rdd.RDD
import org.apache.spark.mllib.regression.LabeledPoint
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData

private[cart] object TreeRegressionStats {
  def updateStats(root: Node, treeMetaData: TreeMetaData, rdd: RDD[LabeledPoint]): Unit = {
    val sc = rdd.sparkContext

    val rootBr = sc.broadcast(root)
    val treeMetaDataBc = sc.broadcast(treeMetaData)
    if (root.targetFreqCounts.isEmpty) {
      val results = rdd.mapPartitions {
        x =>
          val nodes = mutable.Set[Node]()
          while (x.hasNext) {
            val row = x.next()
            // fallThrough adds only the children it enters, so the root is added here to count
            // every row.
            nodes.add(root)
            fallThrough(row.features.toArray, root, nodes)
            val f =
              // Row weight comes from the freqFeature column; a negative index means each row
              // weighs 1.0.
              if (treeMetaData.freqFeature >= 0) row.features(treeMetaData.freqFeature)
              else 1.0

            nodes.foreach {
              n =>
                if (n.regressionStats.isEmpty)
                  n.regressionStats = Array[Double](0.0, 0.0, 0.0)
                RegressionAccumStats.updateFreqStats(n.regressionStats, f, row.label, 0.0)
            }
            nodes.clear()
          }

          val nodeStats = allNodes(root).map(n => (n._1, n._2.regressionStats))
          nodeStats.toIterator
      }.reduceByKey {
        case (a, b) =>
          // Nodes no row reached in a partition still emit empty arrays from allNodes, so the
          // non-empty side is kept.
          if (a.nonEmpty && b.nonEmpty) {
            RegressionAccumStats.updateFreqStats(a, b(0), b(1), b(2))
            a
          }
          else if (a.nonEmpty)
            a
          else
            b
      }.collect()
      val nodes = allNodes(root).toArray
      nodes.foreach {
        case x =>
          if (x._2.regressionStats.isEmpty)
            x._2.regressionStats = Array[Double](0.0, 0.0, 0.0)
      }
      val nodeStats = nodes.map(x => (x._1, x._2.regressionStats))
      require(results.length == nodeStats.length, "Tree information miss here, please check result!")
      val sortedNodeStats = nodeStats.sortBy(x => x._1)
      val sortedResult = results.sortBy(x => x._1)
      sortedNodeStats.zip(sortedResult).foreach {
        case (a, b) =>
          if (a._1 == b._1)
            Array.copy(b._2, 0, a._2, 0, b._2.length)
      }
    }
  }
}
