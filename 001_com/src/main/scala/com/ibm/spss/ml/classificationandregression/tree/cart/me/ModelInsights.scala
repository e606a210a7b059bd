/*
 * Computes variable importance for a tree: each internal node's split improvement is summed under
 * its split variable index, the sums are normalized, and they fill the result's first field while
 * the other three are null.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.ibm.spss.ml.classificationandregression.tree.cart._
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata._
import scala.collection.mutable.HashMap

class ModelInsights(
    root: Node,
    tm: TreeMetaData) extends Serializable {

  def insights: InsightsResult = {
    // sum of split improvements per variable index
    val viMap = HashMap[Int, Double]()
    val func = (node: Node) => {
      node match {
        case in: InternalNode => {
          // Internal nodes are expected to carry a split; leaves are skipped below.
          val split = in.split.get
          val varIndex = split.index
          // Improvements accumulate per variable, so one split at two nodes with 0.3 and 0.2
          // totals 0.5.
          viMap.get(varIndex) match {
            case Some(v) => {
              viMap.put(varIndex, v + split.improvement)
            }
            case None => {
              viMap.put(varIndex, split.improvement)
            }
          }
        }
        case _ => 
      }
    }
    ModelEvaluation.foreachNode(root, func)
    val vi = VariableImportance.normalizeImportance(viMap)
    new InsightsResult(vi, null, null, null)
  }
}
