package com.ibm.spss.ml.classificationandregression.tree.c5.prune

import org.apache.spark.mllib.linalg.Vector
import com.ibm.spss.ml.classificationandregression.tree.c5.base._
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import org.apache.spark.rdd.RDD
import org.apache.spark.mllib.regression.LabeledPoint
import com.ibm.spss.ml.classificationandregression.tree.c5.C5
import scala.collection.mutable.Queue
import com.ibm.spss.ml.classificationandregression.tree.c5.utils.Utils

private[prune] case class LocalPrune(
    var tree: PruneNode,
    val metadata: C5Metadata,
    val input: RDD[LabeledPoint] = null) {
  /*
   * A node needs to be updated
   * if one of the node in the queue has updatestat.index != -1
   * or the node has the flag PruneStatus.UPDATE 
   */
  def needUpdate(queue: Queue[PruneNode]): Boolean = {
    for (node <- queue) {
      if (node.updateStat.index != -1) return true
      if (node.status.hasFlag(PruneStatus.UPDATE)) return true
    }
    false
  }

  /*
   * Calculate the branch error of best branch
   */
  def calcBestBranchErrs(
    refNode: PruneNode,
    node: PruneNode, metadata: C5Metadata,
    flags: PruneStatus): Double = {
    if (node.isLeaf)
      LocalPrune.calcLeafErrs(refNode, node, metadata, true)
    else calcTreeErrs(refNode, node, metadata, node.status, true)
  }

  /*
   * calculate the known cases at given node
   */
  def calcKnownCases(node: PruneNode, metadata: C5Metadata, isBestBranch: Boolean): Double = {
    if (isBestBranch) {
      // Best-branch mode reads the counts recollected in updateStat. Otherwise the node's own
      // stats are used, where valFreq(0) holds the missing cases, as replaceBestBranchStats writes
      // them.
      return if (metadata.costWeights) sumNocostWeights(node.updateStat.targetFrequency)
      else node.updateStat.count - node.updateStat.missingCases
    } else {
      return if (metadata.costWeights) sumNocostWeights(node.stats.targetFrequency)
      else node.count - node.stats.valFreq(0)
    }
  }

  def getCount(node: PruneNode, isBestBranch: Boolean): Double = {
    if (isBestBranch) return node.updateStat.count else return node.count
  }
  def getError(node: PruneNode, isBestBranch: Boolean): Double = {
    if (isBestBranch) return node.updateStat.error else return node.stats.risk
  }

  def getTargetFrequency(node: PruneNode, isBestBranch: Boolean): Array[Double] = {
    if (isBestBranch) return node.updateStat.targetFrequency else return node.stats.targetFrequency
  }
  /*
   * calculate the factor used to share the missing cases with a branch
   */
  def calcFactor(node: PruneNode, metadata: C5Metadata, knownCases: Double, missingCases: Double): Double = {
    // Missing cases are shared out in proportion to the branch's cases over the parent's known
    // cases. With nothing missing, the factor is 0 and the branch is judged on its own count.
    if (missingCases == 0) 0.0
    else {
      if (metadata.costWeights)
        sumNocostWeights(node.stats.targetFrequency) / knownCases
      else
        node.count / knownCases
    }
  }

  /*
   * calculate the error for tree. This error is used to judge whether to keep tree or not
   */
  def calcTreeErrs(
    refNode: PruneNode,
    node: PruneNode, metadata: C5Metadata,
    flags: PruneStatus, isBestBranch: Boolean = false, isRecursive: Boolean = false): Double = {
    var treeErrs: Double = 0.0
    val smallBranches: Array[Double] = new Array[Double](metadata.numClasses)
    var smallBranchCases: Double = 0.0
    val knownCases = calcKnownCases(node, metadata, isBestBranch)
    val count = getCount(node, isBestBranch)
    val missingCases = count - knownCases
    // children.get requires a split node here. Both callers check isLeaf before calling.
    for (v <- node.children.get.indices) {
      val branch = node.children.get(v).asInstanceOf[PruneNode]
      val factor = calcFactor(branch, metadata, knownCases, missingCases)
      val brCount = getCount(branch, isBestBranch)
      val targetFrequency = getTargetFrequency(branch, isBestBranch)
      // A branch whose own cases plus its share of the missing cases fall below C5.minLeaf adds no
      // error at all. With a parent holding 80 known and 20 missing cases, a branch of 40 gets
      // factor 0.5 and is tested with 40 + 10 = 50.
      if (brCount + factor * missingCases >= C5.minLeaf) {
        val flags: PruneStatus = new PruneStatus
        var error = getError(branch, isBestBranch)
        if (isBestBranch) {
          // In best-branch mode the recomputed error is also stored on the branch, even when the
          // branch ends up in the small pool and its error is not summed.
          error = calcBestBranchErrs(refNode, branch, metadata, flags)
          branch.updateStat.error = error
        } else if (isRecursive) {
          // In recursive mode each child subtree is re-estimated instead of reusing its stored
          // risk.
          error = estimateErrs(refNode, branch, metadata, true)
        }
        // Branches with fewer than minNodeSize cases are not scored one by one. Their class
        // frequencies are pooled and scored below as a single leaf.
        if (brCount < metadata.stopRule.minNodeSize) {
          for (i <- 0 until metadata.numClasses) {
            smallBranches(i) += targetFrequency(i)
          }
          smallBranchCases += brCount
        } else {
          treeErrs += error
        }
      }
    }
    if (smallBranchCases > 0) {
      var bestClass = 0
      for (c <- 1 until metadata.numClasses)
        if (smallBranches(c) > smallBranches(bestClass))
          bestClass = c
      // Pooled errors are the cases outside the pooled majority class. Small branches with [3, 1]
      // and [1, 2] pool to [4, 3], giving 7 cases and 3 errors, plus the extraErrs for 7 cases
      // with 3 errors.
      val errs = smallBranchCases - smallBranches(bestClass)
      treeErrs += (errs + LocalPrune.extraErrs(smallBranchCases, errs, bestClass, metadata))
    }
    treeErrs
  }
  def printId(node: LearningNode): Unit = {
    print(" " + node.id + "")
    if (!node.children.isEmpty)
      node.children.get.foreach { x => printId(x) }
  }
  def indexOfParent(node: LearningNode): Int = {
    if (!node.parent.isEmpty) {
      val children: Array[LearningNode] = node.parent.get.children.get
      for (i <- children.indices) {
        if (children(i).id == node.id) {
          return i
        }
      }
    }
    // -1 means the node is the root or no sibling has the same id.
    -1
  }
  def replaceBestBranch(node: PruneNode): PruneNode = {
    var best: PruneNode = null
    if (node.status.hasFlag(PruneStatus.UPDATE)) return node
    else if (node.updateStat.index != -1) {
      best = node.children.get(node.updateStat.index).asInstanceOf[PruneNode]
      if (!node.parent.isEmpty) {
        val index = indexOfParent(node)
        // The parent's children array is changed in place, so later traversals of this copy go
        // through the best branch.
        node.parent.get.children.get(index) = best
      }
      best
    } else null
  }
  def getBestBranch(node: PruneNode): PruneNode = {
    if (node.updateStat.index != -1)
      node.children.get(node.updateStat.index).asInstanceOf[PruneNode]
    else null
  }

  def traverNode(node: PruneNode, updateOnly: Boolean): scala.collection.Map[Int, PruneStats] = {
    var result: scala.collection.Map[Int, PruneStats] = scala.collection.Map()
    // if it is in update only mode, then only nodes and its parent with updating status need to collect stats
    // other nodes just send empty back
    if (!updateOnly ||
      (updateOnly && (node.updateStat.isUpdating || node.parent.get.asInstanceOf[PruneNode].updateStat.isUpdating))) {
      result += (node.id -> node.updateStat)
    }
    if (!node.children.isEmpty)
      node.children.get.foreach(x => result ++= traverNode(x.asInstanceOf[PruneNode], updateOnly))
    result
  }

  def traverNodes(nodes: Array[PruneNode], updateOnly: Boolean): scala.collection.Map[Int, PruneStats] = {
    var result: scala.collection.Map[Int, PruneStats] = scala.collection.Map()
    nodes.foreach(x => result ++= traverNode(x, updateOnly))
    result
  }

  def updateBestBranch(node: PruneNode, errors: scala.collection.Map[Int, PruneStats], isMissing: Boolean): Unit = {
    val stat = errors.get(node.id)
    if (stat.isDefined) {
      if (isMissing) {
        if (node.updateStat.isUpdating || node.parent.get.asInstanceOf[PruneNode].updateStat.isUpdating) {
          // In missing mode the totals from the pass overwrite the node's counts. In known mode
          // they are added to what is already there.
          node.updateStat.count = stat.get.knownCases + stat.get.missingCases
          node.updateStat.missingCases = stat.get.missingCases
          node.updateStat.targetFrequency = stat.get.targetFrequency.clone()
        }
      } else {
        node.updateStat.count += (stat.get.knownCases + stat.get.missingCases)
        node.updateStat.missingCases += stat.get.missingCases
        // add changes dst in place and returns it, so src must be at least as long as dst.
        node.updateStat.targetFrequency = add(node.updateStat.targetFrequency, stat.get.targetFrequency)
      }
    }
    if (!node.children.isEmpty)
      node.children.get.foreach { x => updateBestBranch(x.asInstanceOf[PruneNode], errors, isMissing) }
  }
  def add(dst: Array[Double], src: Array[Double]): Array[Double] = {
    for (i <- dst.indices)
      dst(i) += src(i)
    dst
  }

  def getUpdatingNodes(nodes: List[PruneNode]): List[PruneNode] = {
    var result = List[PruneNode]()
    nodes.foreach { node =>
      {
        node.updateStat.isUpdating = false
        if (!node.children.isEmpty)
          for (x <- node.children.get) {
            val n = x.asInstanceOf[PruneNode]
            n.updateStat.isUpdating = true
            result :+= n
          }
      }
    }
    result
  }
  def hasRoot(root: PruneNode, ids: Array[Int]): Boolean = {
    if (ids.length == 1 && ids(0) == root.id)
      true
    else
      false
  }

  /*
   * clear the stats count for given node and all the children nodes
   */
  def resetStatCount(node: PruneNode): Unit = {
    node.updateStat.useStatCount = true;
    node.updateStat.knownCases = 0;
    node.updateStat.missingCases = 0;
    node.updateStat.targetFrequency = new Array[Double](node.updateStat.targetFrequency.length)
    if (!node.isLeaf) {
      // Only the node and its direct children are cleared, and deeper nodes keep their counts.
      // Children get arrays sized from the node's own array.
      node.children.get.foreach { x =>
        {
          val child = x.asInstanceOf[PruneNode]
          child.updateStat.useStatCount = true
          child.updateStat.knownCases = 0
          child.updateStat.missingCases = 0
          child.updateStat.targetFrequency = new Array[Double](node.updateStat.targetFrequency.length)
        }
      }
    }
  }

  /*
   * Travel cases to collect the errors for best branch nodes and nodes asking for updating
   */
  def collectBestBranchCount(tree: PruneNode, input: RDD[LabeledPoint], metadata: C5Metadata,
    ids: Array[Int], nodes: Array[PruneNode], updating: List[PruneNode],
    isMissing: Boolean): (Boolean, List[PruneNode], scala.collection.Map[Int, PruneStats]) = {
    val idsBc = input.sparkContext.broadcast(ids).value
    val treeBc = input.sparkContext.broadcast(tree).value
    if (C5.isDebug) println("*************** node need to calc best branch: " + idsBc.mkString(" ") +
      ", isMissing: " +
      isMissing)
    val updatingIdsBc = input.sparkContext.broadcast(updating.map(_.id).toArray).value
    var e: scala.collection.Map[Int, PruneStats] = null
    val errors = input.mapPartitions { rows =>
      // tree and node are deserialized copy, we can update it and no influence on other tasks
      // rebuild the parent for the copied tree
      PruneNode.rebuildParent(treeBc)
      val localNodes = LocalPrune.buildNodes(treeBc, idsBc)
      val updatingNodes = LocalPrune.buildNodes(treeBc, updatingIdsBc)
      updatingNodes.foreach(resetStatCount(_))
      // buildNodes returns nodes in pre-order, so localBests(0) is the first qualifying node in
      // that order. needUpdate in the caller ensures some id has a best branch or the UPDATE flag,
      // so localBests is not empty.
      var localBests: Array[PruneNode] = localNodes.map { replaceBestBranch(_) }.filter { _ != null }
      // the value of updateStat(count, missing, target distribution, error) is accumulated by travelling all cases
      if (hasRoot(treeBc, idsBc)) {
        // When the only id is the root, its best branch cannot be spliced into a parent, so cases
        // start at that branch. Otherwise they enter at the root of the copy, where the splice has
        // already happened.
        rows.foreach(x => updateCases(metadata, x, localBests(0), localBests(0), isMissing))
      } else
        rows.foreach(x => updateCases(metadata, x, treeBc, localBests(0), isMissing))
      val res = traverNodes(localBests, isMissing)
      res.iterator
    }
    // Per-id partial stats from all partitions are combined with PruneStats.merge, either on the
    // driver after collect (debug) or through reduceByKey.
    if (C5.isDebug) { e = errors.collect().groupBy(x => x._1).map(x => (x._1, x._2.map(_._2).reduce((a, b) => a.merge(b)))) }
    else e = errors.reduceByKey((a, b) => a.merge(b)).collectAsMap()
    nodes.foreach { x => updateBestBranch(x, e, isMissing) }
    var updated = updating
    // The children of the current updating nodes become the next updating set, and the current
    // ones stop updating.
    updated = getUpdatingNodes(updating)
    val hasMissing = hasMissingCase(e)
    // updated are the children of best branch node
    (hasMissing, updated, e)
  }
  def setUseStatCount(node: PruneNode): Unit = {
    node.updateStat.useStatCount = true
    if (!node.children.isEmpty)
      node.children.get.foreach { x => setUseStatCount(x.asInstanceOf[PruneNode]) }
  }
  /*
   * Estimate error. It is called when 
   * (1) after merge the branch
   * (2) after update the stats
   * The error will be calculated recursively  
   */
  def estimateErrs(
    queue: Queue[PruneNode],
    tree: PruneNode,
    input: RDD[LabeledPoint],
    metadata: C5Metadata) {
    if (needUpdate(queue)) {
      if (input != null) {
        val ids = queue.map { x => x.id }.toArray
        val nodes = LocalPrune.buildNodes(tree, ids)
        nodes.filter { x => x.updateStat.index != -1 }.foreach { x => LocalPrune.prepareCollectStats(x) }
        // best branches needs to be updated is called updating
        val bests = nodes.map { getBestBranch(_) }.filter { _ != null }
        bests.foreach { x => x.updateStat.isUpdating = true }
        bests.foreach { x => setUseStatCount(x) }
        var z = true
        var updating = bests.toList // the nodes need to be handled
        var isMissing = false // first time, calculate for non missing value case
        var e: scala.collection.Map[Int, PruneStats] = nodes.map { x => (x.id, x.updateStat) }.toMap
        while (updating.length != 0 && z) {
          // Each pass moves the updating set one level down the best-branch subtrees. Leaves have
          // no children, so the set empties after the deepest level.
          var (hasMissing, updated, errors) = collectBestBranchCount(tree, input, metadata, ids, nodes, updating, isMissing)
          updating = updated
          e = errors
          // if received error statistics are all from known cases, then we need to calc the missing case
          if (isMissing == false && !hasMissing) {
            z = false
            isMissing = true
          } else if (isMissing == false)
            isMissing = hasMissing
        }
        // after accumulated, then calculate the error for branch.
        nodes.foreach {
          x =>
            {
              if (x.updateStat.index != -1) {
                val best = x.children.get(x.updateStat.index).asInstanceOf[PruneNode]
                // The best branch is scored on its recollected counts. The result becomes the
                // best-branch error that executeLocalPrune compares against.
                x.updateStat.error = calcBestBranchErrs(best, best, metadata, best.status)
                if (C5.isDebug) println("&& id: " + x.id + " bestBranchError: " + x.updateStat.error)
              }
            }
        }
        // useStatCount is cleared so later calcFraction calls fall back to the nodes' own counts.
        bests.foreach(LocalPrune.clearUseStatCount(_))
        if (C5.isDebug) println("*************** start estimate error")
        queue.foreach { x => estimateErrs(x, x, metadata) }
      }
    } else
      queue.foreach { x => estimateErrs(x, x, metadata) }
  }
  def hasMissingCase(errors: scala.collection.Map[Int, PruneStats]): Boolean = {
    for (e <- errors) {
      if (e._2.hasMissing) return true
    }
    false
  }

  def replaceBestBranchStats(node: PruneNode): Unit = {
    node.count = node.updateStat.count
    node.stats.count = node.count
    // should clone otherwise, the target frequency will be a reference in updateStat and node
    node.stats.targetFrequency = node.updateStat.targetFrequency.clone()
    node.stats.valFreq(0) = node.updateStat.missingCases
    node.stats.prediction = node.stats.calcAssignment
    node.prediction = node.stats.prediction
    node.status.unsetFlag(PruneStatus.READY)
    if (C5.isDebug) println("********* replace best branch count, id: " + node.id + " count: " + node.count)
    if (!node.children.isEmpty)
      node.children.get.foreach { x => replaceBestBranchStats(x.asInstanceOf[PruneNode]) }
  }
  def estimateErrs(refNode: PruneNode, node: PruneNode, metadata: C5Metadata, isRecursive: Boolean = false): Double = {
    val leafSumErrs = LocalPrune.calcLeafErrs(refNode, node, metadata, false)
    node.leafError = leafSumErrs
    if (node.isLeaf) {
      node.stats.risk = leafSumErrs
      if (C5.isDebug) println("********* leaf node id: " + node.id + " count: " + node.count + " leafError: " + node.leafError)
      return leafSumErrs
    } else {
      val treeErrs = calcTreeErrs(refNode, node, metadata, node.status, false, isRecursive)
      node.treeError = treeErrs
      node.stats.risk = treeErrs
      if (C5.isDebug) println("********* tree node, id: " + node.id + " count: " + node.count + " treeError: " + node.treeError)
      return treeErrs
    }
  }
  def prune(): Unit = {
    val status = new PruneStatus
    status.setFlag(PruneStatus.REGROW)
    var updateQueue = new Queue[PruneNode]()
    var nodeQueue = new Queue[LearningNode]()
    queueNode(tree, updateQueue)
    // Every node starts with REGROW set, so a best branch taken early can be grown again. The flag
    // is cleared on a node once it is regrown.
    setReGrow(tree)
    estimateErrs(updateQueue, tree, input, metadata)
    while (updateQueue.nonEmpty) {
      var queue = new Queue[PruneNode]()
      // Each round works on a snapshot, so parents queued during the round are handled in the next
      // one.
      while (updateQueue.nonEmpty) {
        queue.enqueue(updateQueue.dequeue())
      }
      if (C5.isDebug) println("************** node ids to calc best: " + queue.map(_.id).mkString(" "))
      queue.foreach { node =>
        {
          val parent = if (!node.parent.isEmpty) node.parent.get.asInstanceOf[PruneNode] else null
          val ready = executeLocalPrune(node, node.status, metadata, nodeQueue, updateQueue)
          if (ready && parent != null) {
            if (LocalPrune.isAllChildrenReady(parent)) {
              // A parent is scored only once all its children are READY. Its best branch is chosen
              // then, and it is queued for the next round.
              parent.updateStat.index = calcBestBr(parent)
              if (C5.isDebug) println("******* local prune, the parent is ready, parent.id: " + parent.id + " node id: " + node.id + " br: " + parent.updateStat.index + " children ids: " + parent.children.get.map(_.id).mkString(" "))
              updateQueue.enqueue(parent)
            } else if (C5.isDebug) println("******* local prune, the child node is ready, but the parent is not ready, parent.id: " + parent.id + " node id: " + node.id + " br: " + parent.updateStat.index + " children ids: " + parent.children.get.map(_.id).mkString(" "))
          }
        }
      }
      grow(nodeQueue, tree, input, metadata)
      while (nodeQueue.nonEmpty) {
        val node = nodeQueue.dequeue()
        val pruned = findPruneNode(node)
        // findPruneNode returns null only for a parentless node. Branches are attached to a parent
        // before being queued for regrow, so the result is not null here.
        if (pruned.children.isEmpty) pruned.status.setFlag(PruneStatus.READY)
        pruned.status.unsetFlag(PruneStatus.REGROW)
        // if the node is split again, it need to be queued to calc subsequently
        if (pruned.isLeaf == false) queueNode(pruned, updateQueue)
      }
      estimateErrs(updateQueue, tree, input, metadata)
    }
  }

  /*
   * find the corresponding PruneNode for the given LearningNode
   */
  def findPruneNode(node: LearningNode): PruneNode = {
    if (!node.parent.isEmpty) {
      val children = node.parent.get.children.get
      var r: PruneNode = null
      var i = 0
      while (r == null && i < children.length) {
        val n = children(i)
        if (n.id == node.id) r = n.asInstanceOf[PruneNode]
        i += 1
      }
      r
    } else null
  }

  /*
   * Grow the nodes in the given queue again
   */
  def grow(nodeQueue: Queue[LearningNode], tree: PruneNode, input: RDD[LabeledPoint], metadata: C5Metadata) {
    val queue = new Queue[LearningNode]()
    // The split calls get the working copy, while nodeQueue keeps the original nodes for
    // conversion afterwards. The loop ends only once those calls leave the working copy empty.
    nodeQueue.foreach(queue.enqueue(_))
    while (queue.nonEmpty) {
      val (nodesForGroup, nodeToIndexInfo) = C5.selectNodesToSplit(queue, metadata)
      C5.findBestSplits(input.asInstanceOf[RDD[LabeledPoint]], metadata, tree, nodesForGroup, nodeToIndexInfo, queue)
    }
    if (C5.isDebug) println("*************** grow ids: " + nodeQueue.map(_.id).mkString(" "))
    nodeQueue.foreach { node =>
      {
        PruneNode.toPruneNode(node)
        if (!node.children.isEmpty) node.children.get.foreach { x => x.prePrune(metadata) }
      }
    }
  }
  /*
   * Check whether the instance is missing for a given split
   */
  def isMissing(split: Split, features: Vector): Boolean = {
    val value = features(split.featureIndex)
    if (value == null) return true
    split match {
      // For categorical splits a negative value marks a missing category. For other splits only
      // NaN does.
      case _: CategoricalSplit => value < 0
      case _ => value.isNaN
    }
  }

  /*
   * Calculate the weight fraction of given node. The considered weight only includes parent's known case in this node
   */
  def calcFraction(node: PruneNode, parent: PruneNode, isMissing: Boolean): Double = {
    /*
     * Move missing part from updatestat.count to be cloned directly from updatestat.missingcount
     * If the child is still considered as missing child, then the count will still in updateStat.count part
     * \ -> known case, updateStat.count
     * |-> missing, updateStat.count
     * \-> known case, count
     * |-> missing, count
     */
    if (node.updateStat.useStatCount) {
      if (parent.updateStat.useStatCount) {
        if (!node.updateStat.isUpdating) {
          // normal case, fraction is the know case count / total known case 
          return node.updateStat.count / parent.updateStat.count
        } else {
          if (parent.updateStat.count != 0) {
            // For an updating child, the share is taken over the parent's known cases only. A
            // child count of 30 under a parent with 130 cases, 10 of them missing, gives 30 / 120
            // = 0.25.
            return node.updateStat.count / (parent.updateStat.count - parent.updateStat.missingCases)
          } else { // this happens when the parent node is root
            return 0d
          }
        }
      } else {
        if (isMissing) return node.updateStat.count / parent.count
        else {
          if (parent.count != 0) {
            return node.parent.get.count / parent.count
          } else { // this happens when the parent node is root
            return 0d
          }
        }
      }
    } else {
      if (parent.count != 0) {
        // With no recollected counts the share is child count over parent count, so 30 of 120
        // gives 0.25. A parent count of 0 gives 0, and callers skip a zero share.
        return node.count / parent.count
      } else {
        // this happens when the parent node is root
        return 0d
      }
    }
  }

  /*
   * update missing cases for node. The process of counting missing cases is by travelling the tree.
   * If a node is leaf, then the weight of the will be counted to its known case
   * if a node is best branch and the input is missing at this node (i.e. countMissing == true)
   * then the countMissing will set to false after travelling current node and children nodes.
   * (Fuzzy matching need to be handled)
   */
  def updateMissingCases(
    metadata: C5Metadata,
    input: LabeledPoint,
    node: PruneNode,
    tagNode: PruneNode,
    weight: Double,
    countMissing: Boolean,
    missingInAbove: Boolean): Unit = {
    var updateMissing = countMissing
    // In missing mode, only nodes that are updating, or whose parent is updating, take counts. The
    // rest of the tree is walked only for routing.
    if (node.updateStat.isUpdating) updateMissing = false
    if (node.isLeaf) {
      if (node.updateStat.isUpdating || node.parent.get.asInstanceOf[PruneNode].updateStat.isUpdating) {
        node.updateStat.targetFrequency(input.label.toInt) = node.updateStat.targetFrequency(input.label.toInt) + weight
        node.updateStat.knownCases += weight
        /*
         * the the program failed to update the target frequency for some nodes, check here to see which node
         */
        if (C5.isDebug && (node.id == 110 || node.id == 153))
          println("update missing cases, known case, id: " + node.id + " weight, " + weight + " total weight, " + (node.updateStat.knownCases + node.updateStat.missingCases) + ", label, " + input.label + " features, " + input.features.toArray.mkString(", "))
      }
    } else {
      val childIndex = node.split.get.predict(input.features)
      if (!node.children.isEmpty) {
        if (childIndex != -1) {
          if ((node.parent.isDefined && node.parent.get.asInstanceOf[PruneNode].updateStat.isUpdating) || node.updateStat.isUpdating) {
            node.updateStat.targetFrequency(input.label.toInt) = node.updateStat.targetFrequency(input.label.toInt) + weight
            node.updateStat.knownCases += weight
          }
          /*
         * the the program failed to update the target frequency for some nodes, check here to see which node
         */
          if (C5.isDebug && (node.id == 110 || node.id == 153))
            println("update missing cases, known case, id: " + node.id + " weight, " + weight + " total weight, " + (node.updateStat.knownCases + node.updateStat.missingCases) + ", label, " + input.label + " features, " + input.features.toArray.mkString(", "))
          val p = node.children.get(childIndex).asInstanceOf[PruneNode]
          updateMissingCases(metadata, input, p, tagNode, weight, updateMissing, false)
        } else {
          if ((node.parent.isDefined && node.parent.get.asInstanceOf[PruneNode].updateStat.isUpdating) || node.updateStat.isUpdating) {
            node.updateStat.missingCases += weight
            node.updateStat.targetFrequency(input.label.toInt) = node.updateStat.targetFrequency(input.label.toInt) + weight
            if (C5.isDebug && (node.id == 110 || node.id == 153))
              println("update missing cases, missing case, id: " + node.id + " weight, " + weight + " total weight, " + (node.updateStat.knownCases + node.updateStat.missingCases) + ", label, " + input.label + " features, " + input.features.toArray.mkString(", "))
          } else if (updateMissing) {
            if (!node.children.isEmpty) node.children.get.foreach { x =>
              {
                val fraction = calcFraction(x.asInstanceOf[PruneNode], node, true)
                if (C5.isDebug && x.id == 153) println("updatemisssingcase---fraction: " + fraction + ", id:" + x.id)
                if (fraction != 0) updateMissingCases(metadata, input, x.asInstanceOf[PruneNode], tagNode, weight * fraction, updateMissing, true)
              }
            }
          }
        }
      }
    }
  }

  def updateCases(metadata: C5Metadata,
    input: LabeledPoint,
    node: PruneNode,
    tagNode: PruneNode,
    weight: Double,
    countMissing: Boolean,
    missingInAbove: Boolean): Unit = {
    var updateMissing = countMissing
    // Missing weight is not split below an updating node, so fractional weight is spread only down
    // to the updating level.
    if (node.updateStat.isUpdating) updateMissing = false
    if (node.isLeaf) {
      // Once a missing value has split the case higher up, only updating nodes record the
      // fractional weight.
      if (missingInAbove == false || (missingInAbove && node.updateStat.isUpdating)) {
        node.updateStat.targetFrequency(input.label.toInt) = node.updateStat.targetFrequency(input.label.toInt) + weight
        node.updateStat.knownCases += weight
      }
      if (C5.isDebug && (node.id == 110 || node.id == 74))
        println("update case, known case: id: " + node.id + " parent id: " + node.parent.get.id + " weight, " + weight + " total weight, " + (node.updateStat.knownCases + node.updateStat.missingCases) + ", label, " + input.label + " features, " + input.features.toArray.mkString(", "))
    } else {
      val childIndex = node.split.get.predict(input.features)
      if (!node.children.isEmpty) {
        if (childIndex != -1) {
          val p = node.children.get(childIndex).asInstanceOf[PruneNode]
          updateCases(metadata, input, p, tagNode, weight, updateMissing, false)
          if (missingInAbove == false || (missingInAbove && node.updateStat.isUpdating)) {
            node.updateStat.targetFrequency(input.label.toInt) = node.updateStat.targetFrequency(input.label.toInt) + weight
            node.updateStat.knownCases += weight
            if (C5.isDebug && (node.id == 110 || node.id == 74))
              println("update case, known case: id: " + node.id + " parent id: " + node.parent.get.id + " weight, " + weight + " total weight, " + (node.updateStat.knownCases + node.updateStat.missingCases) + ", label, " + input.label + " features, " + input.features.toArray.mkString(", "))
          }

        } else {
          // Any missing split value seen in the pass is flagged on tagNode only. hasMissingCase
          // reads this flag to decide whether missing-mode passes follow.
          tagNode.updateStat.hasMissing = true
          if (missingInAbove == false || (missingInAbove && node.updateStat.isUpdating)) {
            node.updateStat.missingCases += weight
            // A missing case counts in missingCases and in the class frequency, but not in
            // knownCases.
            node.updateStat.targetFrequency(input.label.toInt) = node.updateStat.targetFrequency(input.label.toInt) + weight
            if (C5.isDebug && (node.id == 110 || node.id == 74))
              println("update case,  missing case: id: " + node.id + " parent id: " + node.parent.get.id + " weight, " + weight + " total weight, " + (node.updateStat.knownCases + node.updateStat.missingCases) + ", label, " + input.label + " features, " + input.features.toArray.mkString(", "))
          }
          if (updateMissing) {
            if (!node.children.isEmpty) node.children.get.foreach { x =>
              {
                val fraction = calcFraction(x.asInstanceOf[PruneNode], node, false)
                // Each child gets the weight times its share of this node's cases. A zero share
                // skips the child and its whole subtree.
                if (fraction != 0) updateCases(metadata, input, x.asInstanceOf[PruneNode], tagNode, weight * fraction, updateMissing, true)
              }
            }
          }
        }
      }
    }
  }

  /*
   * Update stats for given node
   */
  def updateCases(
    metadata: C5Metadata,
    input: LabeledPoint,
    root: PruneNode,
    tagNode: PruneNode,
    isMissing: Boolean): Unit = {
    val instanceWeight = if (metadata.frequencyWeightIndexInLP != -1)
      input.features(metadata.frequencyWeightIndexInLP)
    else 1.0
    val analysisWeight = if (metadata.analysisWeightIndexInLP != -1)
      input.features(metadata.analysisWeightIndexInLP)
    else Double.NaN
    // The weight is the frequency weight, times the analysis weight when that is positive, divided
    // by averageWeight when an analysis weight column exists and the average is non-zero.
    // Frequency 3, analysis 2 and average 1.5 give 4, while a non-positive analysis weight gives 3
    // / 1.5 = 2.
    var weight: Double = instanceWeight
    if (!analysisWeight.isNaN()) {
      if (analysisWeight > 0.0) {
        weight = instanceWeight * analysisWeight
      }
      if (metadata.averageWeight != 0)
        weight /= metadata.averageWeight
    }
    if (isMissing) updateMissingCases(metadata, input, root, tagNode, weight, true, false)
    else updateCases(metadata, input, root, tagNode, weight, true, false)
  }
  /*
   * Put the nodes whose children are all leaves into the queue (activeSet) of nodes to be computed
   */
  def queueNode(node: PruneNode, queue: Queue[PruneNode]): Unit = {
    if (LocalPrune.isAllChildrenLeaf(node)) {
      // Every child is a leaf here, so calcBestBr finds no candidate and the index is always -1.
      node.updateStat.index = calcBestBr(node)
      if (C5.isDebug) println("...... queue node id: " + node.id + " child ids: " + node.children.get.map(_.id).mkString(" "))
      queue.enqueue(node)
    }
    if (node.isLeaf) {
      node.stats.risk = LocalPrune.calcLeafErrs(node, node, metadata, false)
      node.status.setFlag(PruneStatus.READY)
    }
    if (!node.children.isEmpty) {
      node.children.get.foreach { x => queueNode(x.asInstanceOf[PruneNode], queue) }
    }
  }
  private def calcBestBr(tree: LearningNode): Int = {
    var bestBr = -1
    for (v <- tree.children.get.indices) {
      var branch = tree.children.get(v)
      // A candidate must be a split node, hold at least 10% of the parent's cases, and split on a
      // different feature unless the parent's split is categorical. With a parent count of 200 the
      // threshold is 20. The largest candidate wins, and ties keep the earlier index.
      if (!branch.isLeaf && branch.count >= 0.1 * tree.count
        && (branch.split.get.featureIndex != tree.split.get.featureIndex
          || tree.split.get.isInstanceOf[CategoricalSplit])) {
        if (bestBr == -1) bestBr = v
        if (branch.count > tree.children.get(bestBr).count)
          bestBr = v
      }
    }
    bestBr
  }

  private def sumNocostWeights(targetWeightFrequency: Array[Double]): Double = {
    var sum = 0.0
    for (c <- targetWeightFrequency.indices)
      // Dividing by weightMul removes the per-class weighting. Frequencies [6, 4] with weightMul
      // [1, 2] give 6 + 2 = 8 raw cases.
      sum += (targetWeightFrequency(c) / metadata.weightMul(c))
    sum
  }
  /*
   * Set the status in given node and children node to UPDATE.
   * And clear the stats since they need to be recomputed 
   */
  def setUpdating(node: PruneNode) {
    if (!node.children.isEmpty)
      node.children.get.foreach { x => setUpdating(x.asInstanceOf[PruneNode]) }
    node.status.setFlag(PruneStatus.UPDATE);
    node.stats.count = 0;
    node.stats.valFreq = new Array[Double](node.stats.valFreq.length)
    node.stats.targetFrequency = new Array[Double](node.stats.targetFrequency.length)
    node.count = 0;
  }

  /*
   * Unset UPDATE status
   */
  def unsetUpdating(node: PruneNode) {
    if (!node.children.isEmpty)
      node.children.get.foreach { x => unsetUpdating(x.asInstanceOf[PruneNode]) }
    node.status.unsetFlag(PruneStatus.UPDATE);
  }

  /*
   * Reset the accumulated stats
   */
  def resetUpdateStats(node: PruneNode) {
    if (!node.children.isEmpty) {
      node.children.get.foreach { x => resetUpdateStats(x.asInstanceOf[PruneNode]) }
    }
    node.updateStat.reset()
    // Unlike the companion's version, this also drops READY so the subtree is decided again.
    node.status.unsetFlag(PruneStatus.READY) // will be recalculated
  }

  def setReGrow(node: PruneNode) {
    if (!node.children.isEmpty) {
      node.children.get.foreach { x => setReGrow(x.asInstanceOf[PruneNode]) }
    }
    node.status.setFlag(PruneStatus.REGROW)
  }

  /*
   * 1) prune tree
   * (1.1) merge back, if leaf error <= best branch error and leaf error <= tree error
   * (1.2) replace with best branch
   *   1.2.1) if the replaced branch node not has enough cases, need to grow 
   *   1.2.2) otherwise, update with best branch
   *     1.2.2.1) if the branch is leaf, set READY, return true
   *     1.2.2.2) otherwise, queue the node to update queue
   * (1.3) keep tree, is tree error is small  
   */
  private def executeLocalPrune(
    node: PruneNode, flags: PruneStatus,
    metadata: C5Metadata, nodeQueue: Queue[LearningNode], updateQueue: Queue[PruneNode]): Boolean = {
    // leaf node, continue, need to prune children
    if (node.isLeaf) {
      node.status.setFlag(PruneStatus.READY)
      true // ready for prune parent
    } else {
      if (C5.isDebug) println("********* before local prune, id: " + node.id + " count: " + node.count + " leafError: " + node.leafError + " treeError: " + node.treeError + " bestBranchError: " + node.updateStat.error)
      // The 0.1 slack favours the simpler choice. For example, a leaf error of 10.05 against a
      // tree error of 10.0 still collapses the node to a leaf.
      if (node.leafError <= node.updateStat.error + 0.1 &&
        node.leafError <= node.treeError + 0.1) {
        Prune.unSprout(node)
        if (C5.isDebug) println("********* prune action: keep leaf node,  id: " + node.id + " count: " + node.count)
        node.stats.risk = node.leafError
        true // ready for prune parent
      } // replace with best branch 
      else if (node.updateStat.index != -1 &&
        node.updateStat.error <= node.treeError + 0.1) {
        // This is reached only when a best branch exists and its error is within 0.1 of the tree
        // error.
        val br = node.children.get(node.updateStat.index).asInstanceOf[PruneNode]
        val pt = node.parent
        // The root has no parent to splice the branch into, so it is never replaced this way.
        if (pt.isEmpty) {
          if (C5.isDebug) println("********* no parent node,  id: " + node.id)
          false // not ready for prune parent
        } else {
          // The branch takes the node's slot in the parent's children, its parent link and its
          // split path. The replaced node is then detached.
          val index = pt.get.children.get.indexOf(node)
          pt.get.children.get(index) = br
          br.parent = pt
          br.splits = node.splits
          node.parent = None
          val cases = node.count
          // factor is the branch's share of the node's cases, taken before the branch count is
          // overwritten. A branch with 90 of 100 cases gives 0.9, which is under 0.95, so with
          // REGROW still set the branch is grown again.
          val factor = br.count / cases
          // the branch takes over the cases of the replaced node
          br.count = cases
          br.stats.count = cases
          // This assigns the detached node's array, so both nodes refer to the same target
          // frequency array.
          br.stats.targetFrequency = node.stats.targetFrequency
          if (br.isLeaf) {
            node.status.setFlag(PruneStatus.READY)
            true // ready for prune parent
          } else {
            if (C5.isDebug) println("********* prune action: replace with best branch, id: " + node.id + " count: " + node.count + " parent.id: " + pt.get.id + " branch.id: " + br.id
              + ", treeErr:" + node.treeError + "bestErr:" + node.updateStat.error)
            /*
             * if a branch replaces before grow to maximal, the childen of branch can still be merged,
             * so the tree is grown again for this branch
             */
            if (factor < 0.95 && node.status.hasFlag(PruneStatus.REGROW)) {
              if (C5.isDebug) println("********* push to regrow queue, id: " + node.id + " count: " + node.count + " parent.id: " + pt.get.id + " branch.id: " + br.id)
              br.children = None
              br.status.unsetFlag(PruneStatus.READY)
              nodeQueue.enqueue(br)
              false
            } else {
              if (C5.isDebug) println("********* update with best branch, id: " + node.id + " count: " + node.count + " parent.id: " + pt.get.id + " branch.id: " + br.id)
              replaceBestBranchStats(br)
              val queue = new Queue[PruneNode]()
              queueNode(br, queue)
              // A queue holding only the branch means its children are all leaves, so its errors
              // can be computed at once. Otherwise the subtree goes back through the update queue
              // with its collected stats cleared.
              if (queue.length == 1 && queue.head.id == br.id) {
                estimateErrs(br, br, metadata, true)
                br.status.setFlag(PruneStatus.READY)
                if (C5.isDebug) println("********* new error result, id: " + br.id + " leafError: " + br.leafError + " treeError: " + br.treeError)
                true
              } else {
                resetUpdateStats(br)
                queueNode(br, updateQueue)
                false
              }

            }
          }
        }
      } else { // keep tree
        node.stats.risk = node.treeError
        node.status.setFlag(PruneStatus.READY)
        if (C5.isDebug) println("********* keep tree, id: " + node.id + " count: " + node.count + " treeError: " + node.treeError)
        true
      }
    }
  }

  def queueGrowLeaf(node: PruneNode, nodeQueue: Queue[LearningNode]): Unit = {
    if (node.isLeaf) {
      nodeQueue.enqueue(node)
    } else {
      if (!node.children.isEmpty) {
        node.children.get.foreach { x => queueGrowLeaf(x.asInstanceOf[PruneNode], nodeQueue) }
      }
    }
  }
}

private[prune] object LocalPrune {
  def isAllChildrenReady(node: PruneNode): Boolean = {
    if (!node.children.isEmpty) {
      // A node without children yields false.
      val noReady = node.children.get.map { x => if (x.asInstanceOf[PruneNode].status.hasFlag(PruneStatus.READY)) 0 else 1 }.sum
      if (noReady == 0) true else false
    } else false
  }

  def isAllChildrenLeaf(node: LearningNode): Boolean = {
    if (!node.children.isEmpty) {
      val noLeaf = node.children.get.map { x => if (x.isLeaf) 0 else 1 }.sum
      if (noLeaf == 0) true else false
    } else false
  }
  def findNodeById(parent: LearningNode, id: Int): LearningNode = {
    if (parent.id == id) return parent;
    if (!parent.children.isEmpty) {
      parent.children.get.foreach { node =>
        {
          // The search is depth-first, the first match wins, and null means the id is absent.
          if (node.id == id) return node;
          val found = findNodeById(node, id)
          if (found != null) return found
        }
      }
    }
    return null;
  }
  def clearUseStatCount(node: PruneNode): Unit = {
    node.updateStat.useStatCount = false
    if (!node.children.isEmpty)
      node.children.get.foreach { x => clearUseStatCount(x.asInstanceOf[PruneNode]) }
  }
  /*
   * clear the stats which used to hold the accumulated error value
   */
  def prepareCollectStats(node: PruneNode): Unit = {
    node.updateStat.knownCases = 0
    node.updateStat.missingCases = 0
    // Unlike resetStatCount, this also zeroes count and walks the whole subtree.
    node.updateStat.count = 0
    node.updateStat.targetFrequency = new Array[Double](node.updateStat.targetFrequency.length)
    if (!node.children.isEmpty) {
      node.children.get.foreach { x => prepareCollectStats(x.asInstanceOf[PruneNode]) }
    }
  }
  def resetUpdateStats(node: PruneNode) {
    node.updateStat.reset()
    if (!node.children.isEmpty) {
      node.children.get.foreach { x => resetUpdateStats(x.asInstanceOf[PruneNode]) }
    }
  }
  /*
   * Given node ids, construct the nodes from the root node
   */
  def buildNodes(root: PruneNode, ids: Array[Int]): Array[PruneNode] = {
    // Results follow the tree's pre-order, not the order of ids. Ids not in the tree are dropped,
    // and duplicates appear once.
    val map = ids.map { x => (x, 1) }.toMap
    var result = new scala.collection.mutable.Queue[PruneNode]()
    findNodeByIds(map, result, root)
    result.toArray
  }

  /*
   * Check if current node is in the given node id list, if so, then put it in result.
   * Do this process recursively for the whole tree 
   */
  def findNodeByIds(ids: scala.collection.Map[Int, Int],
    result: scala.collection.mutable.Queue[PruneNode], node: PruneNode): Unit = {
    if (ids.contains(node.id))
      result.enqueue(node)
    if (!node.children.isEmpty)
      node.children.get.foreach { x => findNodeByIds(ids, result, x.asInstanceOf[PruneNode]) }
  }
  /**
   * Calculate the extra errors for a node
   */
  def extraErrs(n: Double, e: Double, c: Int, metadata: C5Metadata): Double = {
    /*
    	Upper limit on added errors
      Return the number of extra errors expected from N cases
      E of which are classified incorrectly.
      Assume binomial distribution.
	 */
    /*
     *  The confidence factor parameter is used with the number of misclassified records
     *  to estimate the probability of misclassification for new data, a more conservative estimate than
     *  those from the training set.
     */
    if (metadata.costWeights) {
      // With cost weights the other class is taken as 1 - c, so this branch relies on c being 0 or
      // 1. Each part is divided by its class weight to get raw counts, and the result is scaled by
      // the other class's weight.
      val ec = 1 - c
      val normC = (n - e) / metadata.weightMul(c)
      val normEC = e / metadata.weightMul(ec)
      metadata.weightMul(ec) * rawExtraErrs(normC + normEC, normEC, metadata)
    } else rawExtraErrs(n, e, metadata)
  }

  /*
 * Calculate the extra errors without cost weights
 */
  def rawExtraErrs(n: Double, e: Double, metadata: C5Metadata): Double = {
    /*
     * Upper limit on added errors
      Return the number of extra errors expected from N cases
      E of which are classified incorrectly.
      Assume binomial distribution.
	 */
    /*
     *  The confidence factor parameter is used with the number of misclassified records
     *  to estimate the probability of misclassification for new data, a more conservative estimate than
     *  those from the training set.
     */
    if (e < 1e-6)
      // With no observed errors the added errors are n * (1 - confidenceLimit^(1/n)), since
      // exp(log(cf) / n) is the n-th root of cf. With confidenceLimit 0.25 and n 4 this is 4 * (1
      // - 0.7071), about 1.17. For n of 0 and a limit below 1 the exponent is negative infinity
      // and the result is 0.
      n * (1 - math.exp(math.log(metadata.confidenceLimit) / n))
    else {
      // For e between 0 and 0.9999 the result is a straight-line blend of the e = 0 value v0 and
      // the value at e = 1, so e 0.5 gives their midpoint. Dividing by 1.0 leaves n and e
      // unchanged.
      if (n > 1 && e < 0.9999) {
        val (in, ie) = (n / 1.0, e / 1.0)
        val v0 = in * (1 - math.exp(math.log(metadata.confidenceLimit) / in))
        return v0 + ie * (rawExtraErrs(in, 1.0, metadata) - v0)
      }
      // When e is within half a case of n, the added errors are a flat 0.67 of the correct cases.
      // For example, n 2 and e 1.6 give 0.268.
      if (e + 0.5 >= n) return (.67 * (n - e))
      else {
        val coeff = metadata.coeff
        // pr is an upper bound on the error rate built from e + 0.5 and coeff. Only the errors
        // beyond the observed e are returned, and callers add e back themselves.
        val pr = (e + 0.5 + coeff / 2 + math.sqrt(coeff * ((e + 0.5) * (1 - (e + 0.5) / n) + coeff / 4))) / (n + coeff)
        n * pr - e
      }
    }
  }

  /*
   * Calculate leaf error for node
   */
  def calcLeafErrs(refNode: PruneNode, node: PruneNode, metadata: C5Metadata, isBestBranch: Boolean): Double = {
    val localClassDist = if (isBestBranch) node.updateStat.targetFrequency else node.stats.targetFrequency
    val cases = if (isBestBranch) node.updateStat.count else node.count
    // The flag is passed as true in both modes, so selectBestClass always scans the distribution.
    var bestClass = selectBestClass(node, localClassDist, true)
    var leafErrs = cases - localClassDist(bestClass)
    // The extra errors come from the count-based errors, before any cost override below.
    val extraLeafErrs = LocalPrune.extraErrs(cases, leafErrs, bestClass, metadata)

    if (metadata.getCosts != null && metadata.costWeights == false) {
      var bestCost = 1.0e38
      for (c <- 0 until metadata.numClasses) {
        val cost = Classify.misClassCost(localClassDist, c, metadata)
        if (cost < bestCost) {
          bestClass = c
          bestCost = cost
        }
      }
      // With a cost matrix and no cost weights, the leaf error becomes the lowest
      // misclassification cost over all classes, and bestClass follows that class.
      leafErrs = bestCost
    }
    if (!isBestBranch) {
      // The prediction is set only outside best-branch mode. A node with fewer than C5.minLeaf
      // cases predicts its parent's majority class instead.
      if (node.count >= C5.minLeaf) node.prediction = bestClass
      else {
        if (!node.parent.isEmpty) {
          node.prediction = Utils.indexOfMax(node.parent.get.stats.targetFrequency)
        }
      }
    }
    leafErrs + extraLeafErrs
  }

  /*
 * Select the best class of the given node, preferring the parent's prediction on a tie
 */
  def selectBestClass(node: PruneNode, localClassDist: Array[Double], isBestBranch: Boolean): Int = {
    var bestClass = 0
    if (isBestBranch) {
      localClassDist.indices.foreach { i =>
        // The strict comparison keeps the lowest index among equal frequencies.
        if (localClassDist(bestClass) < localClassDist(i)) {
          bestClass = i
        }
      }
    }
    // if there is tie, then still select the parent best class
    if (!node.parent.isEmpty &&
      localClassDist(node.parent.get.prediction) >= localClassDist(bestClass))
      // The parent's prediction wins when its frequency is at least that of the best class. For
      // example, [5, 5, 2] with parent prediction 1 gives 1.
      node.parent.get.prediction
    else bestClass
  }
}
