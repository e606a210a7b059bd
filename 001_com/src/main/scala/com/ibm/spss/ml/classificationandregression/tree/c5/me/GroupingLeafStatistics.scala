/*
 * Gathers weighted category totals per node id from update calls and from merged partial results,
 * then groups the leaves by their modal category. update and merge fill catStat, and
 * getGroupingLeaf reads it for every leaf in the leaves map. It returns one set per category plus
 * a final set at index n for leaves that received no statistics.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.me

import com.ibm.spss.ml.classificationandregression.tree.c5.base.LeafNode
import scala.collection.mutable.HashMap
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Node

class GroupingLeafStatistics(private[this] val n: Int, private[this] val leaves: HashMap[Long, LeafNode]) extends Serializable {
  // weighted category counts per node id
  private val catStat = new HashMap[Long, Array[Double]]

  def merge(another: GroupingLeafStatistics): Unit = {
    another match {
      // A null partner fails the assertion rather than being skipped.
      case null => assert(false)
      case _ => {
        val iter = another.catStat.iterator
        while (iter.hasNext) {
          val (k, v) = iter.next
          catStat.get(k) match {
            case Some(myV) => {
              for (i <- 0 until n) {
                myV(i) += v(i)
              }
            }
            case None => catStat.put(k, v)
          }
        }
      }
    }
  }

  def update(y: Double, fw: Double, node: Node): Unit = {
      val category = y.toInt
      catStat.get(node.id) match {
        case Some(x) => {
          // A NaN cell is replaced by the weight rather than summed, because adding to NaN would
          // leave it NaN.
          if (x(category).isNaN()) x(category) = fw
          else x(category) += fw
        }
        case None => {
          val a = new Array[Double](n) //initialized by 0.0d
          a(category) = fw
          catStat.put(node.id, a)
        }
      }
  }
  
  def getGroupingLeaf: GroupingLeafResult = {
    val g = new GroupingLeafResult(n)
    // mode category of each leaf, NaN when the leaf has no statistics
    val leafModeMap = new HashMap[Long, Double]
    val iterLeaf = leaves.iterator
    while (iterLeaf.hasNext) {
      val (id, leaf) = iterLeaf.next
      catStat.get(id) match {
        case Some(x) => {
          var max = Double.MinValue
          var mode = Int.MinValue
          var i = 0
          // The strict comparison keeps the first index on ties, so totals [2.0, 5.0, 5.0] give
          // mode 1.
          while (i < x.size) {
            if (max < x(i)) {
              max = x(i)
              mode = i
            }
            i += 1
          }
          leafModeMap.put(id, mode.toDouble)
        }
        case None => {
          leafModeMap.put(id, Double.NaN)
        }
      }
    }
    val iterMap = leafModeMap.iterator
    while (iterMap.hasNext) {
      val (id, mode) = iterMap.next
      val leaf = leaves.get(id)
      leaf match {
        case Some(x) => {
          // leaves without statistics go to the extra group at index n
          if (mode.isNaN) g.addTo(x, n)
          else g.addTo(x, mode.toInt)
        }
        case None => assert(false)
      }
    }
    g
  }

}
