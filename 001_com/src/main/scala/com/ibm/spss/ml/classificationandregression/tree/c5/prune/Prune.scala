/*
 * Post-processes a grown C5 classification tree. It converts the tree to pruning nodes and runs
 * local pruning. With costs set, it may rescale class counts back from cost weights; without
 * costs, it rebuilds parent links and error totals and may run global pruning. Leaf branches are
 * then tidied: with category merging on, checkSubsets drops unreachable empty last branches and
 * folds equal leaf siblings; otherwise compressBranches folds equal leaves under nodes with three
 * or more forks. Both rely on mergeBranch, which pools statistics and keeps the split's
 * category-to-branch indices contiguous.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.prune

import org.apache.spark.rdd.RDD
import org.apache.spark.mllib.regression.LabeledPoint
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import com.ibm.spss.ml.classificationandregression.tree.c5.base._
import com.ibm.spss.ml.classificationandregression.tree.c5.C5
import scala.collection.mutable.HashMap

private[c5] object Prune {

  /**
   * Main pruning method.
   */
  def prune(tree: LearningNode, metadata: C5Metadata, input: RDD[LabeledPoint] = null): Unit = {
    // The status flag set here is passed to toPruneNode before any pruning, and calcLeafErrs must
    // run before LocalPrune so that local pruning has error estimates to compare.
    val status = new PruneStatus()
    status.setFlag(PruneStatus.REGROW)
    val pruneNode = PruneNode.toPruneNode(tree, status)
    PruneNode.calcLeafErrs(pruneNode, metadata)
    val local = new LocalPrune(pruneNode, metadata, input)
    local.prune()
    if (metadata.getCosts != null) {
      if (metadata.costWeights) {
        // Runs on the original LearningNode tree passed in, not on pruneNode.
        restoreDistribs(tree, metadata)
      }
    } else {
      var recalculateErrs = false
      // Must run before GlobalPrune, which receives the returned flag and relies on the parent
      // links, risk, leaf counts and minCC set here.
      recalculateErrs = insertParents(pruneNode, null, metadata)
      if (metadata.globalPrune) {
        new GlobalPrune(pruneNode, metadata, recalculateErrs, input).prune
      }
    }
    checkSubsets(pruneNode, true, metadata)
    if (!metadata.categoryMerge) {
      compressBranches(pruneNode, metadata)
    }
    // Resets LearningNode ids before the pruned tree is converted back.
    LearningNode.resetId(-1)
    val src = PruneNode.toLearningNode(pruneNode)
    // The caller keeps a reference to the root, so the converted tree's fields are written into
    // that object rather than returned.
    copyNode(tree, src)
  }

  /**
   * Copies six fields by reference, so dst then shares children, stats and split with src instead
   * of holding copies.
   */
  def copyNode(dst: LearningNode, src: LearningNode): Unit = {
    dst.id = src.id
    dst.index = src.index
    dst.parent = src.parent
    dst.stats = src.stats
    dst.children = src.children
    dst.split = src.split
  }

  /* Merges leaf branches of a node that share the same prediction. */
  private def compressBranches(node: PruneNode, metadata: C5Metadata): Unit = {
    // emptyOnly stays false and minLeaf stays C5.minLeaf, so two leaves match when they have the
    // same prediction and both fall on the same side of minLeaf.
    var vv: Int = 0
    var emptyOnly = false
    var minLeaf = C5.minLeaf
    var s: Int = -1
    var br: LearningNode = null
    if (!node.isLeaf) {
      val forks = node.children.get.size
      val localSet = new Array[Int](forks)
      for (v <- 0 until forks) {
        br = node.children.get(v)
        if (C5.isDebug) {
          println(" merge id: " + br.id + " count: " + br.count)
        }
        // Children are compressed first, so a branch that collapses to a leaf below can still be
        // merged at this level.
        compressBranches(br.asInstanceOf[PruneNode], metadata)
        if (forks >= 3 && br.isLeaf &&
          (!emptyOnly || !(br.stats.count >= minLeaf))) {
          vv = 0
          var merged = false
          while (vv < v && !merged) {
            val branch = node.children.get(vv)
            merged = branch.isLeaf &&
              {
                if (emptyOnly) {
                  (branch.stats.count < minLeaf)
                } else {
                  (branch.stats.count < minLeaf) == (br.stats.count < minLeaf) &&
                    branch.isLeaf == br.isLeaf &&
                    branch.prediction == br.prediction
                }
              }
            if (!merged) {
              vv += 1
            }
          }
        } else {
          vv = v + 1
        }
        // localSet gives each child a group number: a match reuses the earlier sibling's group and
        // a new one takes the next s. With predictions 1,2,1,2 on four large leaves this gives
        // [0,1,0,1].
        localSet(v) = if (vv < v) {
          localSet(vv)
        } else {
          s += 1
          s
        }
      }
      // mergeTimesMap counts how many earlier branches were removed at or before each original
      // index. Subtracting it turns an original index into the branch's current position after
      // mergeBranch has shortened the children.
      val mergeTimesMap = new HashMap[Int, Int]
      mergeTimesMap.put(0, 0)
      val treeLen = node.children.get.size
      if (s < forks) {
        val oldBranch = node.children.get
        s = -1
        for (v <- 0 until node.children.get.size) {
          if (localSet(v) > s) {
            s = s + 1
            node.children.get(s) = oldBranch(v)
            for (vv <- (v + 1) until treeLen) {
              val vvNewIndex = vv - getMergeTimes(mergeTimesMap, vv)
              val vNewIndex = v - getMergeTimes(mergeTimesMap, v)
              if (localSet(vv) == s) {
                // In the [0,1,0,1] example, child 2 merges into child 0 and then child 3, now at
                // position 2, merges into child 1, leaving two branches.
                mergeBranch(vvNewIndex, vNewIndex, node, metadata)
                for (index <- vv until treeLen) {
                  mergeTimesMap.put(index, getMergeTimes(mergeTimesMap, index) + 1)
                }
              }
            }
          }
        }
      }
    }
  }

  private def getMergeTimes(mergeTimesMap: HashMap[Int, Int], vv: Int): Int = {
    if (mergeTimesMap.contains(vv)) {
      mergeTimesMap.get(vv).get
    } else {
      0
    }
  }

  /**
   * Returns false when none of this branch's categories can reach it, given the categories that
   * the nearest ancestor splitting on the same feature sends down this path. When some can, it
   * also removes this branch's unreachable categories from the split map as a side effect.
   */
  private def isPossible(tree: LearningNode, childTree: LearningNode): Boolean = {
    if (tree.parent.isDefined) {
      val index = tree.children.get.indexOf(childTree)
      val values = tree.split.get.asInstanceOf[CategoricalSplit].categoriesMap.filter(c => c._2 == index).keySet.toArray
      val parentValues = getPreviousValuesWithSameFeature(tree, tree.parent.get, tree.featureIndex)
      if (parentValues == null) {
        true
      } else {
        val intersected = values.intersect(parentValues)
        if (intersected.size == 0) {
          false
        } else {
          val split = tree.split.get.asInstanceOf[CategoricalSplit]
          split.categoriesMap = split.categoriesMap.filterKeys(value => {
            (!values.contains(value) || intersected.contains(value))
          })
          true
        }
      }
    } else {
      true
    }
  }

  /**
   * Walks up the ancestors until one splits on featureIndex and returns the categories it routes
   * toward the path child. It returns null at the root when no ancestor uses the feature.
   */
  private def getPreviousValuesWithSameFeature(tree: LearningNode, parent: LearningNode, featureIndex: Int): Array[Int] = {
    if (parent.featureIndex == featureIndex) {
      val childIndex = parent.children.get.indexOf(tree)
      parent.split.get.asInstanceOf[CategoricalSplit].categoriesMap.filter(c => c._2 == childIndex).keySet.toArray
    } else {
      if (parent.parent.isDefined) {
        getPreviousValuesWithSameFeature(parent, parent.parent.get, featureIndex)
      } else {
        null
      }
    }
  }

  /**
   * Only acts on categorical splits when categoryMerge is set, and only merges branches for
   * unordered features; all other internal nodes are just recursed into.
   */
  private def checkSubsets(tree: PruneNode, pruneDefaults: Boolean, metadata: C5Metadata): Unit = {
    if (metadata.categoryMerge && tree.split.isDefined && tree.split.get.isInstanceOf[CategoricalSplit] &&
      tree.children.isDefined) {
      val split = tree.split.get.asInstanceOf[CategoricalSplit]
      if (metadata.isUnordered(split.featureIndex) && pruneDefaults) {
        val lastBranch = tree.children.get(tree.children.get.size - 1)
        // isPossible is called even when the last branch has cases, so it can still narrow that
        // branch's categories.
        val possible = isPossible(tree, lastBranch)
        if (lastBranch.stats.count == 0 && !possible) {
          val len = tree.children.get.size
          // Dropping the final branch keeps the remaining branch indices unchanged, so only its
          // categories need removing from the map.
          tree.children = Option(tree.children.get.dropRight(1))
          split.categoriesMap = split.categoriesMap.filterNot(_._2 == len - 1)
        }
      }
      for (v <- 0 until tree.children.get.size) {
        checkSubsets(tree.children.get(v).asInstanceOf[PruneNode], pruneDefaults, metadata)
      }
      if (metadata.isUnordered(tree.featureIndex)) {
        var v = 0
        while (v < tree.children.get.size - 1) {
          val leafBr = tree.children.get(v)
          if (leafBr.isLeaf) {
            var vv = v + 1
            while (vv <= tree.children.get.size - 1) {
              val currentBranch = tree.children.get(vv)
              if (currentBranch.isLeaf &&
                currentBranch.prediction == leafBr.prediction &&
                (pruneDefaults || currentBranch.stats.count > 0)) {
                // vv is not advanced after a merge because the removed branch's slot now holds the
                // next sibling.
                mergeBranch(vv, v, tree, metadata)
              } else {
                vv += 1
              }
            }
          }
          v += 1
        }
      }
    } else if (!tree.isLeaf) {
      for (v <- 0 until tree.children.get.size) {
        checkSubsets(tree.children.get(v).asInstanceOf[PruneNode], pruneDefaults, metadata)
      }
    }
  }

  /**
   * Callers pass toBranchIndex below fromBranchIndex; indices past the last child make the call do
   * nothing. Class frequencies, counts and risk are added into the target branch before the source
   * branch is removed.
   */
  private def mergeBranch(fromBranchIndex: Int,
    toBranchIndex: Int, tree: LearningNode, metadata: C5Metadata): Unit = {
    val forks = tree.children.get.size
    if (fromBranchIndex > forks - 1 || toBranchIndex > forks - 1) {
      return
    }
    val fromBranch = tree.children.get(fromBranchIndex)
    val toBranch = tree.children.get(toBranchIndex)
    if (C5.isDebug) {
      println("prune merge: " + fromBranch.id + " merge with " + toBranch.id)
    }
    for (c <- 0 until metadata.numClasses) {
      toBranch.stats.targetFrequency(c) += fromBranch.stats.targetFrequency(c)
    }
    toBranch.stats.count += fromBranch.stats.count
    toBranch.count += fromBranch.count
    toBranch.stats.risk += fromBranch.stats.risk
    val split = tree.split.get.asInstanceOf[CategoricalSplit]
    val categories = split.categoriesMap.filter(c => c._2 == fromBranchIndex).keySet
    // update categories map for branches after this index
    val afterCategories = split.categoriesMap.filter(c => c._2 > fromBranchIndex).keySet
    var map = split.categoriesMap
    categories.foreach(category => {
      map = map.updated(category, toBranchIndex)
    })
    // Every category pointing past the removed branch moves down by one. For example, with
    // branches 0..3, merging 2 into 0 maps 2's categories to 0 and 3's to 2.
    afterCategories.foreach(afterCategory => {
      map = map.updated(afterCategory, map.get(afterCategory).get - 1)
    })
    split.categoriesMap = map
    tree.children = Some(tree.children.get.filterNot(_ == fromBranch))
  }

  /**
   * Works bottom-up and only changes nodes holding at least C5.minLeaf cases. It divides each
   * class frequency by its weightMul, recomputes count, reselects the class and recomputes risk.
   * For example, frequencies [4,6] with weights [2,3] become [2,2] with a count of 4.
   */
  private def restoreDistribs(t: LearningNode, metadata: C5Metadata): Unit = {
    var classSum: Array[Double] = null
    if (!t.isLeaf) {
      for (v <- 0 until t.children.get.size) {
        restoreDistribs(t.children.get(v), metadata)
      }
    }
    if (t.stats.count >= C5.minLeaf) {
      classSum = new Array[Double](metadata.numClasses)
      if (metadata.costWeights) {
        t.stats.count = 0
        for (c <- 0 until metadata.numClasses) {
          t.stats.targetFrequency(c) /= metadata.weightMul(c)
          classSum(c) = t.stats.targetFrequency(c)
          t.stats.count += t.stats.targetFrequency(c)
        }
      } else {
        for (c <- 0 until metadata.numClasses) {
          classSum(c) = t.stats.targetFrequency(c)
        }
      }
      // The parent's prediction serves as the default class given to selectClass, or 1 at the
      // root.
      val defaultClass = if (t.parent.isDefined) t.parent.get.prediction else 1
      t.prediction = Classify.selectClass(metadata, defaultClass, true, classSum)
      t.stats.risk = t.stats.count - t.stats.targetFrequency(t.prediction)
    }
  }

  /* Remove all the branches of a node. */
  private[prune] def unSprout(node: PruneNode): Unit = {
    if (node.children.nonEmpty) {
      node.children.get.foreach { x => unSprout(x.asInstanceOf[PruneNode]) }
    }
    // Each cleared node, including every descendant, is marked READY.
    node.children = None
    node.status.setFlag(PruneStatus.READY)
  }

  /* Sets each tree's parent node and calculates the following fields for each
   * node within the tree:
   *       risk     Resubstitution errors
   *       leaves   Number of leaves below the node
   *       minCC    The minimum value of the cost-complexity metric
   *  Returns whether the errors need to be recalculated.

   *  t: The tree pruned to a sequence
   *  p: The parent of t
  */
  private def insertParents(t: PruneNode, p: PruneNode, metadata: C5Metadata): Boolean = {
    var recalculateErrs = false

    t.parent = Option(p)
    t.stats.risk = 0
    t.leaves = 0
    if (t.isLeaf) {
      // Leaves with almost no cases add neither risk nor a leaf to the totals.
      if (t.count > .001) {
        t.stats.risk = t.count - t.stats.targetFrequency(t.prediction)
        t.leaves = 1
      }
    } else {
      for (v <- 0 until t.children.get.size) {
        var branch = t.children.get(v).asInstanceOf[PruneNode]
        if (insertParents(branch, t, metadata)) {
          recalculateErrs = true
        }
        t.stats.risk += branch.stats.risk
        t.leaves += branch.leaves
      }
      // minCC is the error saved per extra leaf by keeping the subtree rather than collapsing it.
      // For example, 100 cases with 80 in the predicted class give 20 errors as a leaf; a subtree
      // risk of 12 across 5 leaves gives (20-12)/4 = 2. The node keeps the smaller of this and any
      // internal child's minCC.
      t.minCC = (t.count - t.stats.targetFrequency(t.prediction) -
        t.stats.risk) / (t.leaves - 1)
      for (v <- 0 until t.children.get.size) {
        var branch = t.children.get(v).asInstanceOf[PruneNode]
        if (!branch.isLeaf && branch.minCC < t.minCC) {
          t.minCC = branch.minCC
        }
      }
      // A split on a feature with missing values anywhere in the subtree makes the result true.
      if (metadata.featureAttributes(t.split.get.featureIndex).someMiss) {
        recalculateErrs = true
      }
    }
    recalculateErrs
  }
}
