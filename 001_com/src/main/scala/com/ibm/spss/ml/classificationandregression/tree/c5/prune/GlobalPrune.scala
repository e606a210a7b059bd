/*
 * Prunes a C5 tree globally by repeatedly collapsing the subtrees that add the fewest extra errors
 * per leaf removed, until an error budget runs out. prune sets the budget from the tree's base
 * error count, then loops: findMinCC walks the tree, gathering in XT the NXT subtrees that share
 * the lowest cost ratio, with their summed extra errors in totalExtraErrs. If that sum fits the
 * remaining budget, each gathered subtree becomes a leaf and its changes are pushed up to the
 * root. prune resets these shared fields before each pass.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.prune

import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.rdd.RDD

import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import com.ibm.spss.ml.classificationandregression.tree.c5.C5
import scala.util.control.Breaks.{break, breakable}

private class GlobalPrune(private[this] val tree: PruneNode,
  private[this] val metadata: C5Metadata, var recalculateErrs: Boolean = false, private[this] val dataset: RDD[LabeledPoint]) {

  private var XT: Array[PruneNode] = null
  private var NXT: Int = 0
  private var totalExtraErrs: Double = 0
  private var minCC: Float = 1e38f
  private var maxExtraErrs: Double = 0

  def prune() = {
    XT = new Array[PruneNode](tree.leaves)
    // With recalculateErrs set, base errors are the weighted count of misclassified rows: analysis
    // weight times frequency weight, divided by the average weight when it is nonzero, times the
    // class cost when cost weights are on; otherwise the root's stored risk is used.
    val baseErrs = if (recalculateErrs) {
      val treeBroadcast = dataset.sparkContext.broadcast(tree)
      val metadataBroadcast = dataset.sparkContext.broadcast(metadata)
      dataset.map { row =>
        val metadata = metadataBroadcast.value
        val realClass: Int = row.label.toInt
        val predictClass: Int = Classify.treeClassify(metadata, row.features, treeBroadcast.value)._1
        if (realClass != predictClass) {
          val analysisWeightValue = if (metadata.analysisWeightIndexInLP != -1) row.features(metadata.analysisWeightIndexInLP)
          else 1.0
          val frequencyWeightValue = if (metadata.frequencyWeightIndexInLP != -1) row.features(metadata.frequencyWeightIndexInLP)
          else 1.0
          var weight = analysisWeightValue * frequencyWeightValue
          if (metadata.averageWeight != 0)
            weight = weight / metadata.averageWeight
          if (metadata.costWeights)
            weight *= (metadata.weightMul(realClass))
          weight
        } else {
          0.0
        }
      }.sum()
    } else {
      tree.stats.risk
    }
    
    // The budget is one standard error of the error count, for example baseErrs 20 and caseCount
    // 100 give sqrt(20 * 0.8) = 4.
    maxExtraErrs = math.sqrt(baseErrs * (1 - baseErrs / metadata.caseCount))
    breakable{
    while (maxExtraErrs > 0) {
      totalExtraErrs = 0
      minCC = 1e38f
      NXT = 0

      findMinCC(tree)

      if (NXT != 0 && totalExtraErrs <= maxExtraErrs) {

        (0 until NXT).foreach({ x =>
          var node = XT(x)
          if (C5.isDebug)
            println("global prune, action keep leaf node, id: " + node.id + " count: " + node.count)
          Prune.unSprout(node)
          // Extra errors from collapsing, for example count 50 with 44 in the predicted class
          // gives 6 errors as a leaf, minus subtree risk 4 gives 2.
          val deltaErrs = node.count - node.stats.targetFrequency(node.prediction) - node.stats.risk
          // A subtree with 3 leaves becomes one leaf, so it and every ancestor lose 2 leaves.
          val i = (1 - node.leaves)
          // Update the tree statistics
          while (node != null){
            node.stats.risk += deltaErrs
            node.leaves += i
            node = if (!node.parent.isEmpty) node.parent.get.asInstanceOf[PruneNode] else null
          }
          
          maxExtraErrs -= deltaErrs
        })
      } else{
        break
      }
    }  
    }
  }

  private def findMinCC(node: PruneNode): Unit = {
    var extraErrs: Double = 0
    var cc: Double = 0

    // Avoid pruning nodes which are already pruned from future consideration
    if (node.isLeaf || node.minCC > minCC) {
      return
    }

    // Saved values let this node drop tied subtrees found beneath it, since pruning this node
    // covers them.
    val saveMinCC = minCC
    val saveNXT = NXT
    val saveTotalExtraErrs = totalExtraErrs

    // Find extra errors for subtree rooted at node
    for (v <- node.children.get.indices) {
      var branch = node.children.get(v).asInstanceOf[PruneNode]
      // Branches with count of 0.1 or less are not searched.
      if (branch.count > 0.1) {
        findMinCC(branch)
      }
    }

    extraErrs = node.count - node.stats.targetFrequency(node.prediction) - node.stats.risk
    // cc is the extra errors per leaf removed.
    cc = extraErrs / (node.leaves - 1)

    // A subtree whose cost alone exceeds the remaining budget is never gathered.
    if (extraErrs > maxExtraErrs) {
      return
    }

    /*  When several subtrees have the same cc value, they are all collected for pruning  */

    if (cc < minCC || (cc <= minCC && cc < saveMinCC)) {
      minCC = cc.toFloat
      NXT = 1
      XT(0) = node
      totalExtraErrs = extraErrs

      if (C5.isDebug)
        println("**** global prune  1 id: " + node.id + " count: " + node.count + " totalExtraErrs " + totalExtraErrs)
    } else if (cc <= minCC) {
      if (NXT > saveNXT) {
        totalExtraErrs = saveTotalExtraErrs
        NXT = saveNXT
      }

      XT(NXT) = node
      NXT += 1
      totalExtraErrs += extraErrs
      if (C5.isDebug)
        println("**** global prune 2 id: " + node.id + " count: " + node.count + " totalExtraErrs " + totalExtraErrs)
    } else {
      if (C5.isDebug)
        println("**** global prune 3 id: " + node.id + " count: " + node.count + " totalExtraErrs " + totalExtraErrs)
    }
    if (C5.isDebug)
      println("NXT: " + NXT)
  }
}
