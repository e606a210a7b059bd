/*
 * Groups the leaves of a classification tree by the class they predict. A breadth-first walk from
 * the root collects every leaf, and each leaf's modal class indices come from its frequency array.
 * The leaf is then filed under each of those indices. The result is an array indexed by class,
 * with an empty set for any class no leaf predicts; non-classification trees get null.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import scala.collection.mutable.HashSet
import scala.collection.mutable.HashMap
import com.ibm.spss.ml.classificationandregression.tree.cart.LeafNode
import com.ibm.spss.ml.classificationandregression.tree.cart.InternalNode
import com.ibm.spss.ml.classificationandregression.tree.cart.CARTModel

object GroupingLeafNodes {
  def leafNodesGroup(tree: CARTModel): Array[Set[LeafNode]] = {
    val leaves: Set[LeafNode] = leafNodesOf(tree)
    // Fixed number of class slots: a mode index of 10 or more is stored in the map but never
    // copied into the array.
    val n: Int = 10
    if (tree.classification) {
      val map: HashMap[Int, HashSet[LeafNode]] = new HashMap[Int, HashSet[LeafNode]]()
      for (leaf <- leaves) {
        val mode: Set[Int] = modeOf(leaf)
        for (j <- mode) {
          map.get(j) match {
            case Some(x) => x.add(leaf)
            // A leaf with tied modes joins several groups.
            case None    => map.put(j, HashSet(leaf))
          }
        }
      }
      val array = new Array[Set[LeafNode]](n)
      for (i <- 0 until n) {
        map.get(i) match {
          case Some(x) => array(i) = x.toSet
          case None    => array(i) = HashSet[LeafNode]().toSet
        }
      }
      array
    } else {
      // Grouping is only computed for classification trees
      null
    }
  }
  private def leafNodesOf(tree: CARTModel): Set[LeafNode] = {
    val queue: scala.collection.mutable.Queue[com.ibm.spss.ml.classificationandregression.tree.cart.Node] = new scala.collection.mutable.Queue()
    val leaves: HashSet[LeafNode] = new HashSet[LeafNode]()
    if (tree.rootNode != null) {
      queue.enqueue(tree.rootNode)
    }
    while (queue.nonEmpty) {
      val node: com.ibm.spss.ml.classificationandregression.tree.cart.Node = queue.dequeue()
      node match {
        case lf: LeafNode =>
          leaves.add(lf)
        case inn: InternalNode =>
          inn.left.foreach { x => queue.enqueue(x) }
          inn.right.foreach { x => queue.enqueue(x) }
      }
    }
    leaves.toSet
  }
  private def modeOf(leaf: LeafNode): Set[Int] = {
    val set: HashSet[Int] = new HashSet[Int]()
    // Because max starts at 0.0, a leaf whose frequencies are all zero counts every index as a
    // mode. For example, [0,0] gives {0,1}, while [2,5,5] gives {1,2}.
    var max: Double = 0.0
    val frequencies: Array[Double] = leaf.getFrequencies()
    for (i <- 0 until frequencies.length) {
      if (max < frequencies(i)) {
        max = frequencies(i)
        set.clear()
        set.add(i)
      } else if (max == frequencies(i)) {
        set.add(i)
      }
    }
    set.toSet
  }
}
