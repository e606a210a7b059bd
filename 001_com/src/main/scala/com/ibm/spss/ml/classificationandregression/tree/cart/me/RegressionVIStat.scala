package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.ibm.spss.ml.classificationandregression.tree.cart.InternalNode
import com.ibm.spss.ml.classificationandregression.tree.cart.Node
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import org.apache.spark.mllib.regression.LabeledPoint

import collection.mutable.HashMap

/**
 * Variable importance statistics for regression
 */
class RegressionVIStat() extends VariableImportanceStat {
  /**
   * One weighted mean and variance per node id, created when the first row reaches that node.
   */
  protected val wmvs = new HashMap[Long, WeightedMeanVariance]()

  /**
   * Update statistics for this node
   *
   * @param row The training instance
   * @param treeMetaData meta data for the tree
   * @param nodes The nodes where the training instance falls into
   */
  override def update(row: LabeledPoint, treeMetaData: TreeMetaData, nodes: List[Node]): Unit = {
    super.update(row, treeMetaData, nodes)

    val f = if (treeMetaData.freqFeature != -1) row.features(treeMetaData.freqFeature) else 1.0
    val w = if (treeMetaData.analysisFeature != -1) row.features(treeMetaData.analysisFeature) else 1.0
    val fw = f * w
    val y = row.label

    nodes.foreach(node => {
      wmvs.get(node.id) match {
        case Some(wmv) => wmv.update(y, fw)
        case None => {
          val wmv = new WeightedMeanVariance()
          wmv.update(y, fw)
          wmvs.put(node.id, wmv)
        }
      }
    })
  }

  /**
   * Merges VI statistics
   *
   * @param another The `VariableImportanceStat` instance to merge
   */
  override def merge(another: VariableImportanceStat): Unit = {
    super.merge(another)

    another match {
      case t: RegressionVIStat => {
        for ((nodeId, otherWmv) <- t.wmvs) {
          wmvs.get(nodeId) match {
            case Some(myWmv) => myWmv.merge(otherWmv)
            case None => {
              // Merged into a fresh instance so this statistic never holds the other statistic's
              // object.
              val newWmv = new WeightedMeanVariance()
              newWmv.merge(otherWmv)
              wmvs.put(nodeId, newWmv)
            }
          }
        }
      }
      // Merging a different subtype fails here when assertions are enabled.
      case _ => { assert(false) }
    }
  }

  /**
   * Calculates improvement per node
   * @param root The root node of tree
   * @param tm The TreeMetaData instance
   * @return a map of node id and improvement value
   */
  override def getImprovement(root: Node, tm: TreeMetaData): Map[Long, Double] = {
    val improvmentMap = new HashMap[Long, Double]()

    // Get impurity for each node
    val impurityMap = impurity(root)

    MEAndInsightsUtil.foreachNode(
      root,
      (node: Node) => {
        val nodeId = node.id

        node match {
          case node2: InternalNode => {
            val leftId = node2.left.get.id
            val rightId = node2.right.get.id

            // Children's shares of the parent's weight. Lookups with apply throw if any of these
            // nodes received no rows.
            val Pl = wmvs(leftId).getWeight / wmvs(nodeId).getWeight
            val Pr = wmvs(rightId).getWeight / wmvs(nodeId).getWeight

            var impLeft = 0.0
            if (impurityMap.get(leftId).isDefined) {
              impLeft = impurityMap(leftId)
            }

            // Decrease in variance. For example, v(t) = 4, Pl = Pr = 0.5, v(L) = 1 and v(R) = 3
            // give 4 - 0.5 - 1.5 = 2.
            val Delta_i = impurityMap(nodeId) - Pl * impurityMap(leftId) - Pr * impurityMap(rightId)

            // Weighted by the node's share of the root's weight, so the root counts with factor 1.
            val p_t = wmvs(nodeId).getWeight / wmvs(root.id).getWeight
            val Delta_I = p_t * Delta_i

            improvmentMap.put(nodeId, Delta_I)
          }
          case _ => // We only care about internal nodes
        }
      })

    improvmentMap.toMap
  }

  /**
   * Returns the impurity of all nodes under the current node
   * @return A map whose keys are node ids and values are the impurity of the corresponding nodes
   */
  private def impurity(root: Node): Map[Long, Double] = {
    val VtMap = new HashMap[Long, Double]()

    MEAndInsightsUtil.foreachNode(
      root,
      (node: Node) => {
        // Node impurity is the weighted variance of the label. Every node in the tree must have
        // statistics, or this lookup throws.
        val Vt = wmvs(node.id).getVariance
        VtMap.put(node.id, Vt)
      })

    VtMap.toMap
  }

  override def toString(): String = {
    "RegressionVIStat( super.toString = " + super.toString() +
      ", wmvs = " + wmvs.toString + " )"
  }
}
