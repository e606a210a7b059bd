package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.ibm.spss.ml.classificationandregression.tree.cart.Criterion
import com.ibm.spss.ml.classificationandregression.tree.cart.InternalNode
import com.ibm.spss.ml.classificationandregression.tree.cart.Node
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import org.apache.spark.mllib.regression.LabeledPoint

import collection.mutable.HashMap
import scala.math.abs

/**
 * Variable importance statistics for classification
 *
 * @param n number of response categories
 */
class ClassificationVIStat(n: Int) extends VariableImportanceStat {
  /**
   * Weighted counts per class, per node and class, and per node. The label is used as an array
   * index, so it must be an integer in 0 to n-1.
   */
  val N_w_j = new Array[Double](n)
  val N_w_j_t = new HashMap[Long, Array[Double]]()
  val N_w_t = new HashMap[Long, Double]()

  /**
   * Merges VI statistics
   *
   * @param another The `VariableImportanceStat` instance to merge
   */
  override def merge(another: VariableImportanceStat): Unit = {
    super.merge(another)

    another match {
      case t: ClassificationVIStat => {
        // The n of another statistics must equal to mine
        for (i <- 0 to n - 1) {
          this.N_w_j(i) += t.N_w_j(i)
        }

        t.N_w_j_t.foreach(entry => {
          this.N_w_j_t.get(entry._1) match {
            case Some(x) => {
              for (i <- 0 to n - 1) {
                x(i) += entry._2(i)
              }
            }
            case None => {
              // Cloned so that later merges into this map do not change the other statistic's
              // array.
              val array = entry._2.clone
              this.N_w_j_t.put(entry._1, array)
            }
          }
        })

        t.N_w_t.foreach(entry => {
          this.N_w_t.get(entry._1) match {
            case Some(x) => this.N_w_t.put(entry._1, x + entry._2)
            case None    => this.N_w_t.put(entry._1, entry._2)
          }
        })
      }
      // Merging a different subtype fails here when assertions are enabled.
      case _ => { assert(false) }
    }
  }

  /**
   * Updates statistics
   *
   * @param row The training instance
   * @param treeMetaData Meta data 
   * @param nodes The nodes where the training instance falls into
   */
  override def update(row: LabeledPoint, treeMetaData: TreeMetaData, nodes: List[Node]): Unit = {
    super.update(row, treeMetaData, nodes)

    val f = if (treeMetaData.freqFeature != -1) row.features(treeMetaData.freqFeature) else 1.0
    val w = if (treeMetaData.analysisFeature < 0) 1 else row.features(treeMetaData.analysisFeature)
    val fw = f * w
    val j = row.label.toInt
    N_w_j(j) += fw
    // Every node listed for the row gets the same weighted count. A node on several rows' paths
    // therefore accumulates all of them.
    nodes.foreach(node => {
      // Update per node
      N_w_j_t.get(node.id) match {
        case Some(x) => x(j) += fw
        case None => {
          val array = new Array[Double](n)
          array(j) += fw
          N_w_j_t.put(node.id, array)
        }
      }

      N_w_t.get(node.id) match {
        case Some(x) => N_w_t.put(node.id, x + fw)
        case None    => N_w_t.put(node.id, fw)
      }
    })
  }

  /**
   * Calculates improvement per node
   * @param root The root node of tree
   * @param tm The TreeMetaData instance
   * @return a map of node id and improvement value
   */
  override def getImprovement(root: Node, tm: TreeMetaData): Map[Long, Double] = {
    tm.criterion match {
      case Criterion.Gini => getGiniImprovement(root, tm)
      case Criterion.Twoing => getTwoingImprovement(root, tm)
      case Criterion.OrderedTwoing => getOrderTwoingImprovement(root, tm)
      case _ => null // should never reach here
    }
  }

  /**
   * Get P_t_j, P_t, P_j_given_t, and I_t for the root node and each internal node
   *
   * @param root The root node of the tree model
   * @param tm The TreeMetaData instance
   * @return (Pi, P_t_j, P_t, P_j_given_t, I_t), here Pi is a n-element vector, all others are Map objects
   */
  def getBasisStat(root: Node, tm: TreeMetaData)
  : (Array[Double], Map[Long, Array[Double]], Map[Long, Double], Map[Long, Array[Double]], Map[Long, Double]) = {
    // Get Pi first
    val Pi = new Array[Double](n)
    for (i <- 0 to n - 1) {
      // Class prior is the class share of total weight. For example, N_w_j = [30, 70] and N_w =
      // 100 give Pi = [0.3, 0.7].
      Pi(i) = this.N_w_j(i) / this.N_w  // N_w here not N_w_j(i)
    }

    // Get P(t, j)
    val P_t_j = new HashMap[Long, Array[Double]]()
    this.N_w_j_t.foreach({ case (nodeID, entry) => {
      val array = new Array[Double](n)

      for (i <- 0 to n - 1) {
        // P(t,j) = Pi(j) * N_w_j_t(j) / N_w_j(j). For example, 0.3 * 15 / 30 = 0.15. Both counts
        // are zero together when class j never occurs, which gives 0/0.
        array(i) = Pi(i) * entry(i) / N_w_j(i)
        // In case N_w_j(i) is 0
        if (array(i).isNaN) array(i) = 0.0
      }

      P_t_j.put(nodeID, array)
    }})

    // Get P(t)
    val P_t = P_t_j.map({case (k, v) => (k, v.sum)}).toMap

    // Get P(j|t)
    val P_j_given_t = new HashMap[Long, Array[Double]]()
    P_t_j.foreach({case (nodeID, entry) => {
      val array = new Array[Double](n)

      for (i <- 0 to n - 1) {
        P_t.get(nodeID) match {
          case Some(x) => {
            // Normalizes within the node so the class probabilities sum to 1. A node with P(t) = 0
            // gets NaN here.
            array(i) = entry(i) / x
          }
          case None => {
            // Should never reach here
            assert(false)
          }
        }
      }

      P_j_given_t.put(nodeID, array)
    }})

    // Get i(t)
    val I_t = new HashMap[Long, Double]()
    P_j_given_t.foreach({case (nodeId, arr) => {
      var v = 0.0

      for (i <- 0 to n - 1) {
        for (j <- 0 to n - 1) {
          // The cost matrix is stored flat and row-major, with entry (i, j) at i*n+j. With 0 on
          // the diagonal and 1 elsewhere this is Gini: for [0.3, 0.7] it gives 2*0.3*0.7 = 0.42.
          val c = tm.cost(i * n + j)
          v += (c * arr(i) * arr(j))
        }
      }

      I_t.put(nodeId, v)
    }})

    (Pi, P_t_j.toMap, P_t.toMap, P_j_given_t.toMap, I_t.toMap)
  }

  /**
   * Get Gini improvement
   *
   * @param root The root node of tree
   * @param tm The TreeMetaData instance
   * @return a map of node id and improvement value
   */
  private def getGiniImprovement(root: Node, tm: TreeMetaData): Map[Long, Double] = {
    // Decrease in impurity: i(t) - pL*i(L) - pR*i(R), where pL and pR are the children's shares of
    // the parent's P(t).
    val (pi, p_t_j, p_t, p_j_t, i_t) = getBasisStat(root, tm)

    val criterionMap = new HashMap[Long, Double]()

    MEAndInsightsUtil.foreachNode(
      root,
      node => {
        node match {
          case node: InternalNode => {
            val it = i_t(node.id)
            var deltaI = it

            // Left-child lookups use apply and throw if the child has no statistics. Right-child
            // lookups fall back to 0.
            val itleft = i_t(node.left.get.id)
            val pleft = p_t(node.left.get.id) / p_t(node.id)
            deltaI -= pleft * itleft

            val itright = i_t.getOrElse(node.right.get.id, 0.0)
            val pright = p_t.getOrElse(node.right.get.id, 0.0) / p_t.getOrElse(node.id, 0.0)
            deltaI -= pright * itright

            criterionMap.put(node.id, deltaI)
          }
          case _ => // We only care about internal nodes
        }
      })

    // Each node's decrease is weighted by its own P(t), so splits near the root with more weight
    // count more.
    criterionMap.map({ case (k, v) => (k, v * p_t.getOrElse(k, 0.0)) }).toMap
  }

  /**
   * Get Twoing improvement
   *
   * @param root The root node of tree
   * @param tm The TreeMetaData instance
   * @return a map of node id and improvement value
   */
  private def getTwoingImprovement(root: Node, tm: TreeMetaData): Map[Long, Double] = {
    val (pi, p_t_j, p_t, p_j_Given_t, i_t) = getBasisStat(root, tm)

    val criterionMap = new HashMap[Long, Double]()

    MEAndInsightsUtil.foreachNode(
      root,
      node => {
        node match {
          case node: InternalNode => {
            // Twoing value: pL*pR*(sum of |p(j|L) - p(j|R)|)^2. For example, pL = pR = 0.5 and a
            // sum of 0.4 give 0.25*0.16 = 0.04.
            val pLeft = p_t(node.left.get.id) / p_t(node.id)
            val leftId = node.left.get.id
            val pRight = p_t(node.right.get.id) / p_t(node.id)
            val rightId = node.right.get.id

            val lArray = p_j_Given_t(leftId)
            val rArray = p_j_Given_t(rightId)

            var sum = 0.0
            for (i <- 0 to n - 1)
              sum += abs(lArray(i) - rArray(i))

            criterionMap.put(node.id, pLeft * pRight * sum * sum)
          }
          case _ => //doing nothing
        }
      })

    criterionMap.map({ case (k, v) => (k, v * p_t.getOrElse(k, 0.0)) }).toMap
  }

  /**
   * Get ordered Twoing improvement
   *
   * @param root The root node of tree
   * @param tm The TreeMetaData instance
   * @return a map of node id and improvement value
   */
  private def getOrderTwoingImprovement(root: Node, tm: TreeMetaData): Map[Long, Double] = {
    val (pi, p_t_j, p_t, p_j_Given_t, i_t) = getBasisStat(root, tm)

    val criterionMap = new HashMap[Long, Double]()

    MEAndInsightsUtil.foreachNode(
      root,
      node => {
        node match {
          case node: InternalNode => {
            val pLeft = p_t.getOrElse(node.left.get.id, 0.0) / p_t.getOrElse(node.id, 0.0)
            val leftId = node.left.get.id
            val pRight = p_t.getOrElse(node.right.get.id, 0.0) / p_t.getOrElse(node.id, 0.0)
            val rightId = node.right.get.id

            // TODO: how to treat missing?
            var lArray = p_j_Given_t(leftId)
            var rArray = p_j_Given_t(rightId)

            var max = Double.NegativeInfinity
            // Tries each cut between consecutive ordered classes and keeps the largest value. With
            // n = 1 there is no cut, so the node gets -Infinity.
            for (i <- 0 to n - 2) {
              val temp = pLeft * pRight
              var sum = 0.0
              for (j <- 0 to i) {
                sum += (lArray(j) - rArray(j))
              }

              val deltaI = temp * sum * sum
              if (deltaI > max) max = deltaI
            }

            criterionMap.put(node.id, max)
          }
          case _ => //doing nothing
        }
      })

    criterionMap.map({ case (k, v) => (k, v * p_t.getOrElse(k, 0.0)) }).toMap
  }

  override def toString(): String = {
    var nwjtStr = "Map ("
    N_w_j_t.foreach(entry => {
      nwjtStr += "  " + entry._1 + " -> " + entry._2.mkString("[", ",", "]")
    })
    nwjtStr += " )"
    "ClassificationVIStat( super.toString = " + super.toString() +
      ", N_w_j = " + N_w_j.mkString("[", ",", "]") +
      ", N_w_j_t = " + nwjtStr +
      ", N_w_t = " + N_w_t +
      ")"
  }
}
