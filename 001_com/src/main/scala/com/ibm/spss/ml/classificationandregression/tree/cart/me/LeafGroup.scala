/*
 * Sorts tree leaf nodes into groups. For a continuous target there are high, medium and low sets,
 * and each leaf carries a value keyed by its id; for a categorical target there is one set per
 * category index. Sets are created on the first add, so a continuous group that was never filled
 * reads as None.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.ibm.spss.ml.classificationandregression.tree.cart.LeafNode
import scala.collection.mutable.HashSet

private[cart] class LeafGroup(isContinuousTarget: Boolean, n: Int = 1) {
  private val highIndex = 0
  private val mediumIndex = 1
  private val lowIndex = 2
  /**
   * Allocates three slots for a continuous target and n + 1 otherwise, so n = 2 gives indices 0 to
   * 2; every slot stays null until its first add.
   */
  private val grps: Array[HashSet[LeafNode]] =
    if (isContinuousTarget) {
      new Array[HashSet[LeafNode]](3)
    } else {
      new Array[HashSet[LeafNode]](n + 1)
    }
  /**
   * Holds one value per leaf id, written by the three continuous adders; adding the same id again
   * overwrites its value.
   */
  private val tValues = scala.collection.mutable.HashMap[Long, Double]()
  /**
   * Returns None for a categorical target or an empty high group; otherwise pairs each high leaf
   * with the value that addToHigh recorded for it.
   */
  def high = {
    if (isContinuousTarget) {
      if (grps(highIndex) == null) {
        None
      } else {
        val ret = new HashSet[(LeafNode, Double)]
        grps(highIndex).foreach(node => tValues.get(node.id) match {
          case Some(t) => ret += new Tuple2(node, t)
          case None => assert(false)
        })
        Some(ret.toSet)
      }
    } else {
      None
    }
  }

  def medium = {
    if (isContinuousTarget) {
      if (grps(mediumIndex) == null) {
        None
      } else {
        val ret = new HashSet[(LeafNode, Double)]
        grps(mediumIndex).foreach(node => tValues.get(node.id) match {
          case Some(t) => ret += new Tuple2(node, t)
          case None => assert(false)
        })
        Some(ret.toSet)
      }
    } else {
      None
    }
  }

  def low = {
    if (isContinuousTarget) {
      if (grps(lowIndex) == null) {
        None
      } else {
        val ret = new HashSet[(LeafNode, Double)]
        grps(lowIndex).foreach(node => tValues.get(node.id) match {
          case Some(t) => ret += new Tuple2(node, t)
          case None => assert(false)
        })
        Some(ret.toSet)
      }
    } else {
      None
    }
  }
  
  /**
   * Returns None for a continuous target; otherwise returns a snapshot of the leaves that addTo
   * placed at that category index.
   */
  def group(category: Int) = {
    if (isContinuousTarget) {
      None
    } else {
      Some(grps(category).toSet)
    }
  }

  def addToHigh(node: LeafNode, t: Double) {
    if (grps(highIndex) == null) {
      grps(highIndex) = new HashSet[LeafNode]()
    }
    grps(highIndex).add(node)
    tValues.put(node.id, t)
  }
  def addToMedium(node: LeafNode, t: Double) {
    if (grps(mediumIndex) == null) {
      grps(mediumIndex) = new HashSet[LeafNode]()
    }
    grps(mediumIndex).add(node)
    tValues.put(node.id, t)
  }
  def addToLow(node: LeafNode, t: Double) {
    if (grps(lowIndex) == null) {
      grps(lowIndex) = new HashSet[LeafNode]()
    }
    grps(lowIndex).add(node)
    tValues.put(node.id, t)
  }
  /**
   * Records no value, unlike the continuous adders; i must lie within the slots allocated in the
   * constructor.
   */
  def addTo(node: LeafNode, i: Int) {
    if (grps(i) == null) {
      grps(i) = new HashSet[LeafNode]()
    }
    grps(i).add(node)
  }
  /**
   * Returns an immutable copy of every recorded pair of id and value.
   */
  def getTStatistic: Map[Long, Double] = tValues.toMap
}
