package com.ibm.spss.ml.classificationandregression.tree

import scala.collection.mutable
import scala.annotation.tailrec

package object cart {
  /**
   * Value used internally to represent missing values
   */
  private[cart] object MissingValue {
    /**
     * "NaN" represents a missing value
     */
    val missingValue = Double.NaN

    /**
     * Is the value a missing value?
     * @param x value to test
     * @return True, if value is a missing value
     */
    def isMissing(x: Double): Boolean = x.isNaN

    /**
     * Get a representation of a "missing value"
     * @return double value of NaN
     */
    val getMissing: Double = missingValue
  }

  /**
   * Recurse into tree, until we reach a leaf node.
   */
  @tailrec
  def fallInto(vector: Array[Double], node: Node): Node = {
    node match {
      case n: InternalNode =>
        // An internal node with no split ends the descent and is returned as the leaf.
        if (n.split.isEmpty)
          node
        else if (n.isLeft(vector))
          fallInto(vector, n.left.get)
        else
          fallInto(vector, n.right.get)
      case _ => node
    }
  }

  /**
   * Recurse into tree, gathering each node along the way
   */
  @tailrec
  def fallThrough(vector: Array[Double], node: Node, nodes: mutable.Set[Node]): Unit = {
    // Only nodes below the start node are added, so the caller must add the start node itself.
    node match {
      case n: InternalNode =>
        if (n.split.isEmpty)
          ()
        else if (n.isLeft(vector)) {
          nodes += n.left.get
          fallThrough(vector, n.left.get, nodes)
        }
        else {
          nodes += n.right.get
          fallThrough(vector, n.right.get, nodes)
        }
      case _ => ()
    }
  }

  /**
   * Get all of the nodes contained within the tree or subtree.
   * @param root Root of the tree or subtree
   * @return A Map of node id to node in the tree or subtree
   */
  def allNodes(root: Node): Map[Long, Node] = {
    // Non-leaf nodes must be InternalNode with both children set. If two nodes share an id, the
    // one merged last wins.
    if (root.isLeaf) {
      Map[Long, Node](root.id -> root)
    } else {
      val interNode = root.asInstanceOf[InternalNode]
      Map[Long, Node](interNode.id -> interNode) ++ allNodes(interNode.left.get) ++ allNodes(interNode.right.get)
    }
  }

  /**
   * Get the depth of the tree
   * @param root Root node of the tree
   * @return The depth of the tree
   */
  def getDepth(root: Node): Int = {
    // A lone leaf has depth 0, and a root whose two children are leaves has depth 1.
    root match {
      case _: LeafNode => 0
      case n: InternalNode =>
        val l = getDepth(n.left.get) + 1
        val r = getDepth(n.right.get) + 1
        if (l > r) l else r
    }
  }
}
