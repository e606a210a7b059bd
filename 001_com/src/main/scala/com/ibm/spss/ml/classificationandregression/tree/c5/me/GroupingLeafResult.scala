package com.ibm.spss.ml.classificationandregression.tree.c5.me

import com.ibm.spss.ml.classificationandregression.tree.c5.base.LeafNode
import scala.collection.mutable.HashSet

class GroupingLeafResult(private[this] val n: Int = 1) {
  /**
   * Index n is one extra group beyond the n categories.
   */
  private val groups = new Array[HashSet[LeafNode]](n + 1)
  /**
   * A group never added to still holds null, so this call returns None.
   */
  def group(category: Int): Option[Set[LeafNode]] = Option(groups(category)).map(_.toSet)
  def addTo(node: LeafNode, i: Int): Unit = {
    groups(i) match {
      case null => {
        groups(i) = new HashSet[LeafNode]
        groups(i).add(node)
      }
      case _ => groups(i).add(node)
    }
  }
}
