/*
 * Runs every row of a Spark dataset through a fitted tree to gather evaluation, grouping-leaf and
 * variable-importance statistics, then rates how interesting the tree is. evaluate first indexes
 * nodes and leaves by id, using the breadth-first walk in MEAndInsightsUtil. It then builds one
 * set of the three statistics per partition and merges the sets pairwise in a reduce. For
 * categorical targets it also builds a leaf-by-class TargetClassAnalysis. For both target kinds it
 * scores model size and accuracy through monotone cubic interpolation.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.ibm.spss.ml.classificationandregression.tree.cart.InternalNode
import com.ibm.spss.ml.classificationandregression.tree.cart.LeafNode
import com.ibm.spss.ml.classificationandregression.tree.cart.Node
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import com.qualara.ac.acmath.output.TargetClassAnalysis
import com.qualara.math.matrix.DenseRectMatrix
import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.rdd.RDD
import scala.collection.mutable.HashMap
import com.ibm.spss.ml.classificationandregression.tree.cart.MonotoneCubicInterpolation
import scala.collection.mutable.Queue

class MEAndInsights(root: Node, tm: TreeMetaData) extends Serializable {
  /**
   * Both maps are keyed by node id and filled when evaluate runs; leafMap is also passed to the
   * grouping-leaf statistics.
   */
  val leafMap = new HashMap[Long, LeafNode]
  val nodeMap = new HashMap[Long, Node]

  private def leavesAndNodes(root: Node) {
    MEAndInsightsUtil.foreachNode(root, node => {
      nodeMap.put(node.id, node)
      node match {
        case leaf: LeafNode => leafMap.put(node.id, leaf)
        case _ => None
      }
    })
  }

  def evaluate(dataSet: RDD[LabeledPoint]): MEInsightsResult = {
    val n = tm.classNum
    leavesAndNodes(root)
    val tmBC = dataSet.sparkContext.broadcast(tm)
    val leafMapBC = dataSet.sparkContext.broadcast(leafMap)
    val rootBC = dataSet.sparkContext.broadcast(root)

    // Accumulates the evaluation, grouping-leaf and variable-importance statistics of one partition
    def mapPartitionFunc(rows: Iterator[LabeledPoint], n: Int): Iterator[(EvaluationStatistic, GroupingLeafStatistic, VariableImportanceStat)] = {
      // The target kind picks the classification or regression variant of each statistic; n is the
      // class count used by the classification ones.
      val meStat = if (tm.isCategoricalTarget) { new ClassificationMEStat(n) } else { new RegressionEMStat() }

      val glStat = if (tm.isCategoricalTarget) { new ClassificationGLSStat(n, leafMap) } else { new RegressionGLSStat(leafMap, tm.sigLevel) }

      val viStat = if (tm.isCategoricalTarget) { new ClassificationVIStat(n) } else { new RegressionVIStat() }

      while (rows.hasNext) {
        val row = rows.next
        // Index -1 means there is no frequency column, so each row counts once.
        val f = if (tm.freqFeature != -1) row.features(tm.freqFeature) else 1
        val w = if (tm.analysisFeature < 0) 1 else row.features(tm.analysisFeature)
        val observed = row.label
        val leafAndPath = InnerScore.score(root, row)
        // The scoring result's first element is the leaf the row reached, and its prediction is
        // compared with the label; the second element feeds the grouping and importance updates.
        meStat.update(observed, leafAndPath._1.asInstanceOf[LeafNode].prediction, f)
        glStat.update(observed, f, leafAndPath._2)
        viStat.update(row, tm, leafAndPath._2)
      }
      List((meStat, glStat, viStat)).iterator
    }

    val mapResult = dataSet.mapPartitions(rows => mapPartitionFunc(rows, n))
    // Each merge folds y's totals into x's objects, and those objects are returned, so the reduce
    // reuses the left operand.
    val reduceResult = mapResult.reduce((x, y) => {
      val meStat = x._1
      meStat.merge(y._1)
      val glStat = x._2
      glStat.merge(y._2)
      val viStat = x._3
      viStat.merge(y._3)
      (meStat, glStat, viStat)
    })
    val me = reduceResult._1
    val gl = reduceResult._2
    val vi = reduceResult._3
    var tca: TargetClassAnalysis = null

    if (tm.isCategoricalTarget) {
      // One row per leaf and one column per class; both matrices are filled in the same pass over
      // leafMap, so row i of each refers to the same leaf.
      val nRow = leafMap.size
      val mProbabilities = new DenseRectMatrix(nRow, n)
      val mNRecs = new DenseRectMatrix(nRow, n)
      val viClsStat = vi.asInstanceOf[ClassificationVIStat]
      val p_j_Given_t = viClsStat.getBasisStat(root, tm)._4
      val N_f_j_t = gl.asInstanceOf[ClassificationGLSStat].N_f_j_t

      var i = 0
      leafMap.foreach(leaf => {
        for (j <- 0 to n - 1) {
          mProbabilities.setElem(i, j, p_j_Given_t.get(leaf._1).get(j).asInstanceOf[Double])
          mNRecs.setElem(i, j, N_f_j_t.get(leaf._1).get(j).asInstanceOf[Double])
        }
        i += 1
      })
      tca = new TargetClassAnalysis(mProbabilities, mNRecs, tm.targetClass)
    }
    val modelSize = nodeMap.size
    val mci = new MonotoneCubicInterpolation
    mci.setHandleOutside(true)
    // The size is negated so that larger trees move left along these knots: a 3-node tree maps to
    // 1 and a 50-node tree to 0.67.
    mci.setDistinctThresholdValues(List(Double.NegativeInfinity, -100, -50, -3), List(0, 0.33, 0.67, 1))
    val modelSizeInterestingness = mci.calcMonotoneCubicInterpolation(-modelSize)
    val unusualnessLeafNodesInterestingness = Double.NaN
    var modelAccInterestingness = Double.NaN
    var acc = Double.NaN
    var acc0 = Double.NaN
    if (tm.isCategoricalTarget) {
      acc = me.acc.get.asInstanceOf[Double]
      val cateGLStat = gl.asInstanceOf[ClassificationGLSStat]
      val rootCateArray = cateGLStat.N_f_j_t.get(root.id).get
      // The baseline is the majority-class share at the root: class counts 30 and 70 give acc0 =
      // 0.7.
      acc0 = rootCateArray.max / rootCateArray.sum
    } else {
      acc = me.rsquare.get.asInstanceOf[Double]
      acc0 = 0
    }
    val mci1 = new MonotoneCubicInterpolation
    // The knots (acc0, 0) and (1, 1) make a tree no better than the baseline score 0 and a perfect
    // tree score 1.
    modelAccInterestingness = mci1.calcMonotoneCubicInterpolation(List(acc0, 1), List(0, 1), acc)
    val oi = new OverallInterestingness(modelSizeInterestingness, unusualnessLeafNodesInterestingness, modelAccInterestingness)
    new MEInsightsResult(me, gl, vi, tca, oi)

  }

}

object MEAndInsightsUtil {
  // Visits the tree breadth-first, starting at root
  def foreachNode(root: Node, f: Node => Unit) {
    // Children are enqueued left then right, so nodes are visited level by level; an InternalNode
    // lacking a child makes get throw.
    val queue = new Queue[Node]
    queue.enqueue(root)
    while (!queue.isEmpty) {
      val node = queue.dequeue()
      f(node)
      node match {
        case in: InternalNode => {
          queue.enqueue(in.left.get)
          queue.enqueue(in.right.get)
        }
        case _ => None
      }
    }
  }
}
