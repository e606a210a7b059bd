/*
 * Wraps a LearningNode tree in PruneNode objects that carry pruning errors, leaf counts and
 * statistics, then converts it back. toPruneNode and toPruneChildren call each other, so building
 * one PruneNode converts its whole subtree. toLearningNode and toLearningChildren do the reverse
 * and expect every child to be a PruneNode. rebuildParent relinks parents after each conversion
 * because new child objects replace the old ones.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.prune

import com.ibm.spss.ml.classificationandregression.tree.c5.base.LearningNode
import com.ibm.spss.ml.classificationandregression.tree.c5.C5
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata

private[prune] class PruneNode (
  val status: PruneStatus,
  node: LearningNode
) extends LearningNode(
  node.id,
  PruneNode.toPruneChildren(node.children, status),
  node.split,
  node.parent,
  node.index,
  node.splits,
  node.stats,
  node.prediction,
  node.stats.count
) with Serializable {

  /**
   * Both errors stay at Double.MaxValue until computed.
   */
  var leafError: Double = Double.MaxValue
  var treeError: Double = Double.MaxValue

  /**
   * Sized to the number of target classes in the node's frequencies.
   */
  var updateStat: PruneStats = new PruneStats(node.stats.targetFrequency.length)
  var leaves: Int = 0
  
  var minCC: Double = 0D
}

private[prune] object PruneNode extends Serializable {

  /**
   * Nodes that are already PruneNode are reused and only their children are converted. Other nodes
   * get a new PruneNode holding a copy of status, so each node keeps its own flags.
   */
  def toPruneNode(node: LearningNode, status: PruneStatus = new PruneStatus): PruneNode = {
    node match {
      case n: PruneNode => {
        if (n.children.nonEmpty) n.children = Some(n.children.get.map(toPruneNode(_, status)))
        n
      }
      case n: LearningNode => {
        val pruneNode = new PruneNode(new PruneStatus(status), n)
        // Non-recursive because each child's own children were already relinked when that child
        // was converted.
        rebuildParent(pruneNode, false)
        // The source node is pointed at the new children as well, so both trees share them.
        n.children = pruneNode.children
        pruneNode
      }
    }
  }

  def toLearningNode(node: PruneNode): LearningNode = {
    val id = {
      // Debug mode keeps the id; otherwise generateId derives a new one from it.
      if (C5.isDebug) node.id
      else LearningNode.generateId(node.id)
    }
    val learningNode = new LearningNode(
      id,
      toLearningChildren(node.children),
      node.split,
      node.parent,
      node.index,
      node.splits,
      node.stats,
      node.prediction,
      node.stats.count
    )
    rebuildParent(learningNode, false)
    learningNode
  }

  def toLearningChildren(children: Option[Array[LearningNode]]): Option[Array[LearningNode]] = {
    if (children.nonEmpty)
      // The cast throws ClassCastException if any child is not a PruneNode.
      Some(children.get.map(x => toLearningNode(x.asInstanceOf[PruneNode])))
    else
      None
  }

  def toPruneChildren(children: Option[Array[LearningNode]], status: PruneStatus): Option[Array[LearningNode]] = {
    if (children.nonEmpty)
      Some(children.get.map(toPruneNode(_, status)))
    else
      None
  }

  def rebuildParent(node: LearningNode, recursive: Boolean = true): Unit = {
    if (node.children.nonEmpty) {
      node.children.get.foreach { x =>
        x.parent = Some(node)
        if (recursive) rebuildParent(x, true)
      }
    }
  }
  
  def calcLeafErrs(node: PruneNode, metadata: C5Metadata): Unit = {
    // Covers the node and its direct children only, not deeper descendants.
    node.leafError = LocalPrune.calcLeafErrs(node, node, metadata, false)
    if (node.children.nonEmpty) { 
       node.children.get.foreach{ x =>
         val p = x.asInstanceOf[PruneNode]
         p.leafError = LocalPrune.calcLeafErrs(p, p, metadata, false)
       }
    } 
  }
}
