/*
 * Groups the values of one nominal feature into subsets for a tree split, aiming for the best
 * penalised gain ratio. merge is the entry point and runs four steps in order. eliminate packs the
 * values that have cases into consecutive blocks and sets aside the empty ones.
 * mergeSameDistribution folds together blocks with matching class proportions, and init caches
 * per-block and pairwise entropy and split information. examinePairs then greedily merges the pair
 * that loses the least gain, and the best grouping seen is turned into a bin-to-group map; all
 * steps share the mutable fields, so they must run in that order.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.merge

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.IndexedSeqView
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Information
import com.ibm.spss.ml.classificationandregression.tree.c5.base.NodeStats
import com.ibm.spss.ml.classificationandregression.tree.c5.C5
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import com.ibm.spss.ml.classificationandregression.tree.c5.evaluator.SplitResult

private[c5] class NominalMerger {
    /**
     * Tolerance for comparing frequencies with zero and with minNodeSize, and the margin a pair's
     * gain must beat.
     */
    protected val Epsilon = 0.0001
    /**
     * Case count per slot: slot 0 counts unknown values and slots 1..blocks count each block. This
     * is the caller's array, and merging rewrites it in place.
     */
    protected var valFreq: Array[Double] = _
    /**
     * Class counts per slot, indexed like valFreq and moved together with it.
     */
    protected var freq: Array[Array[Double]] = _
    /**
     * For each block, -n*log(n/totalCount) where n is its case count, which is the block's term of
     * split information.
     */
    protected var subsetInfo: Array[Double] = _
    protected var subsetEntr: Array[Double] = _
    /**
     * Upper-triangle caches at [x][y] with x < y, holding the split-information term and the class
     * entropy (in case-count units) the pair would have if merged.
     */
    protected var mergeInfo: Array[Array[Double]] = _
    protected var mergeEntr: Array[Array[Double]] = _

    /**
     * Split information and gain of the best grouping so far; these are what merge returns.
     */
    protected var info: Double = _
    protected var gain: Double = _
    protected var subsets: Int = _

    /**
     * workingSubset holds the original bin indices of each current block, and subset is the saved
     * copy of the best grouping. Slot v starts with bin v-1, and slot 0 collects bins with no
     * cases.
     */
    protected var workingSubset: Array[ArrayBuffer[Int]] = _
    protected var subset: Array[ArrayBuffer[Int]] = _
    /**
     * Number of groups with at least minNodeSize cases, adjusted by addBlock as blocks combine.
     */
    protected var reasonableSubsets: Int = _
    /**
     * Number of live blocks, which occupy slots 1..blocks.
     */
    protected var blocks: Int = _

    /**
     * bell(n)(k) counts the ways to split n values into k nonempty groups; its log is the penalty
     * for choosing a grouping.
     */
    protected var bell: Array[Array[Double]] = _
    /**
     * The table is built once per instance, sized by the feature seen on the first call.
     */
    protected var inited: Boolean = _

    /**
     * gain and info describe the unmerged split, and a grouping must reach that split's gain ratio
     * to be kept.
     */
    def merge( featureIndex: Int, metadata: C5Metadata, stats: IndexedSeqView[Double, Array[Double]], gain: Double, info: Double,
               totalCount: Double, valFreq: Array[Double], reasonableSubsets: Int): SplitResult = {

        if (!inited) {
            initialiseBellNumbers(metadata.numBins(featureIndex))
        }
        this.reasonableSubsets = reasonableSubsets
        this.valFreq = valFreq
        // For example, totalCount 100 with valFreq(0) = 20 gives knownCases 80 and unknownRate
        // 0.2.
        val knownCases = totalCount - valFreq(0)
        val unknownRate = valFreq(0) / totalCount
        freq = NodeStats.calcFeatureTargetDist(stats, metadata.numClasses)
        val maxAttVal = metadata.numBins.apply(featureIndex)
        // One slot per bin plus slot 0, so slot v stands for bin v-1.
        workingSubset = Array.ofDim[ArrayBuffer[Int]](maxAttVal + 1)
        subset = Array.ofDim[ArrayBuffer[Int]](maxAttVal + 1)
        for (v1 <- 0 to maxAttVal) {
            workingSubset(v1) = ArrayBuffer[Int]()
            subset(v1) = ArrayBuffer[Int]()
            /* Initially, each group contains one attribute value */
            if (v1 != 0) {
                workingSubset(v1) += v1 - 1
                subset(v1) += v1 - 1
            }
        }

        // Slot 0 is left out of every pairing loop because it is reserved for unknown or empty
        // values.
        val first = 1
        blocks = 0
        // Must run first, because it sets blocks, which bounds every later loop and array.
        val missingValues = eliminate(metadata, maxAttVal)
        val prevGain = gain
        var prevInfo = info
        // Gain ratio of the unmerged split. A grouping replaces the saved one only if its
        // penalised ratio is at least this value.
        var bestVal = prevGain / prevInfo
        this.gain = prevGain
        this.info = prevInfo
        subsets = blocks
        val initialBlocks = blocks
        // This step can lower blocks and change split information, so init runs after it to size
        // the caches for the remaining blocks.
        var retTuple = mergeSameDistribution( totalCount, first, metadata, prevInfo, initialBlocks, prevGain, bestVal, knownCases)
        prevInfo = retTuple._1
        bestVal = retTuple._2
        init( totalCount, first, metadata)
        examinePairs( totalCount, first, metadata, prevGain, unknownRate, knownCases, prevInfo, initialBlocks, bestVal)

        subset = clearEmptySubset(subset)
        // Bins with no cases are appended as the last group so that every bin appears in the map,
        // and subsets counts that extra group.
        if (missingValues != 0) {
            subsets += 1
            //important: to make sure missing value merged to the last 
            subset = subset :+ subset(0)
        }
        val map = getMergeMap(subset)

        // Debug only: checks that group numbers are contiguous from 0, then prints the result.
        if (C5.isDebug) {
            checkMergeResult(map)
            println("--- merge: caseCount:" + totalCount + ", gain:" + this.gain + ", info:" + this.info + ", informationGain:" +
                this.gain / this.info + ", feature:" + metadata.featureAttributes(featureIndex).attribute.name.get
                + ", map:" + map.toString)
        }
        new SplitResult(this.gain.toFloat, this.info.toFloat, 0D, 0, map, subsets)
    }

    /**
     * Row 0 and column 0 stay 0. For example, bell(3)(2) = bell(2)(1) + 2*bell(2)(2) = 1 + 2 = 3.
     * Entries grow fast and can overflow to infinity, which callers test with finite.
     */
    private def initialiseBellNumbers(maxDiscrVal: Int): Unit = {
        bell = Array.ofDim[Double](maxDiscrVal + 1, maxDiscrVal + 1)
        for (n <- 1 to maxDiscrVal) {
            for (k <- 1 to n) {
                bell(n)(k) = if (k == 1 || k == n) 1D else bell(n - 1)(k - 1) + k * bell(n - 1)(k)
            }
        }
        inited = true
    }

    /**
     * Sorted group numbers must start at 0 and rise by 0 or 1 at each step, so 0,0,1,2 passes
     * while 0,2 or 1,1 throws.
     */
    private def checkMergeResult(map: Map[Int, Int]): Unit = {
        val sortedList = map.values.toList.sortWith(_ < _)
        for (i <- sortedList.indices) {
            if (i == 0) {
                if (sortedList(i) != 0) throw new Exception("merge error")
            } else if (sortedList(i) - sortedList(i - 1) != 0 && sortedList(i) - sortedList(i - 1) != 1) {
                throw new Exception("merge error")
            }
        }
    }

    /**
     * A buffer is kept when indexOf, which compares ArrayBuffers by content, finds it at slot 0,
     * or when it is non-null and nonempty.
     */
    private def clearEmptySubset(subset: Array[ArrayBuffer[Int]]): Array[ArrayBuffer[Int]] = {
        subset.filter(arr => subset.indexOf(arr) == 0 || (arr != null && !arr.isEmpty))
    }

    /**
     * Skips slot 0 and numbers the nonempty slots 0,1,2 in order. For example, [[1],[0,2],[3],[1]]
     * maps 0->0, 2->0, 3->1 and 1->2.
     */
    private def getMergeMap(subset: Array[ArrayBuffer[Int]]): Map[Int, Int] = {
        val map = scala.collection.mutable.Map[Int, Int]()
        var index = 0
        for (i <- 1 until subset.length) {
            val values = subset(i)
            if (values != null && !values.isEmpty) {
                values.foreach(map.put(_, index))
                index += 1
            }
        }
        map.toMap
    }

    /**
     * Each round merges the best pair even when the result is not saved, so a later round with
     * fewer blocks can still beat the best ratio.
     */
    private def examinePairs(totalCount: Double, first: Int, metadata: C5Metadata, prevGain: Double, unknownRate: Double,
                             knownCases: Double, prevInfo: Double, initialBlocks: Int, bestVal: Double): Unit = {
        var thisGain = 0D
        var thisInfo = 0D
        var localPrevGain = prevGain
        var localPrevInfo = prevInfo
        var localBestVal = bestVal

        var break = false
        while (!break && blocks > 2) {
            var bestV1 = 0
            var bestV2 = 0
            // Starting at -Epsilon and testing against bestGain + Epsilon means a pair needs gain
            // above 0 to be chosen.
            var bestGain = -Epsilon
            var bestInfo = 0D

            for (v1 <- first until blocks) {
                for (v2 <- v1 + 1 to blocks) {
                    // When exactly two reasonable subsets exist and both blocks are large enough,
                    // merging them would leave fewer than two, so the pair is skipped.
                    if (!(reasonableSubsets.equals(2) &&
                        valFreq(v1) >= metadata.stopRule.minNodeSize - Epsilon &&
                        valFreq(v2) >= metadata.stopRule.minNodeSize - Epsilon)) {
                        // Merging raises class entropy by the merged value minus the two separate
                        // values, and that rise, scaled to known cases, is taken off the gain. For
                        // example, with unknownRate 0.2, knownCases 80 and a rise of 8, the gain
                        // drops by 0.8/80*8 = 0.08.
                        thisGain = localPrevGain -
                            (1 - unknownRate) / knownCases * (mergeEntr(v1)(v2) - (subsetEntr(v1) + subsetEntr(v2)))
                        thisInfo = localPrevInfo + (mergeInfo(v1)(v2) - (subsetInfo(v1) + subsetInfo(v2))) / totalCount

                        if (thisGain > bestGain + Epsilon) {
                            bestGain = thisGain
                            bestInfo = thisInfo
                            bestV1 = v1
                            bestV2 = v2
                        }
                    }
                }
            }

            // bestV1 stays 0 only when no pair's gain exceeded 0, which ends the search.
            if (bestV1 == 0) {
                break = true;
            } else {
                localPrevGain = bestGain
                localPrevInfo = bestInfo

                // Adjust value of the splitting criterion by a penalty based
                // on the log of the number of possible clusterings

                val penalty = if (finite(bell(initialBlocks)(blocks - 1)))
                    Information.log(bell(initialBlocks)(blocks - 1))
                else
                    (initialBlocks - blocks + 1) * Information.log(blocks - 1)

                // The penalty is spread over totalCount for the ratio but over knownCases when
                // stored as gain below.
                val thisVal = (bestGain - penalty / totalCount) / bestInfo

                merge( totalCount, metadata, bestV1, bestV2)
                if (thisVal >= localBestVal) {
                    subsets = blocks
                    copySubset(workingSubset, subset)
                    info = bestInfo
                    gain = bestGain - penalty / knownCases
                    localBestVal = thisVal
                }
            }
        }
    }

    /**
     * Clones each buffer so that addBlock's in-place append on workingSubset cannot alter the
     * saved grouping.
     */
    private def copySubset(fromSubset: Array[ArrayBuffer[Int]], toSubset: Array[ArrayBuffer[Int]]): Unit = {
        for (i <- fromSubset.indices) {
            toSubset(i) = fromSubset(i).clone()
        }
    }

    /**
     * Example: valFreq [u, 5, 0, 3] keeps slot 1 and sends bin 1 to slot 0. It then moves slot 3
     * into slot 2, giving blocks 2 and returning 1.
     */
    private def eliminate(metadata: C5Metadata, maxAttVal: Int): Int = {
        var missingValues = 0
        for (v1 <- 1 to maxAttVal) {
            if (valFreq(v1) > Epsilon) {
                blocks += 1
                if (blocks < v1) {
                    moveBlock(metadata, blocks, v1)
                }
            } else {
                missingValues += 1
                if (workingSubset(0) == null) {
                    workingSubset(0) = ArrayBuffer[Int]()
                }
                workingSubset(0) += v1 - 1
                workingSubset(v1) = ArrayBuffer[Int]()
            }
        }
        copySubset(workingSubset, subset)
        missingValues
    }

    /**
     * Arrays are sized blocks+1 with slot 0 unused, and the pair caches are filled for every x <
     * y.
     */
    private def init(totalCount: Double, first: Int, metadata: C5Metadata): Unit = {
        subsetInfo = Array.ofDim[Double](blocks + 1)
        subsetEntr = Array.ofDim[Double](blocks + 1)
        mergeInfo = Array.ofDim[Double](blocks + 1, blocks + 1)
        mergeEntr = Array.ofDim[Double](blocks + 1, blocks + 1)
        for (v1 <- 1 to blocks) {
            subsetInfo(v1) = -valFreq(v1) * Information.log(valFreq(v1) / totalCount)
            subsetEntr(v1) = Information.calcInfo(freq(v1).view, 0, metadata.numClasses - 1)
        }
        for (v1 <- first until blocks) {
            for (v2 <- v1 + 1 to blocks) {
                evaluatePair(totalCount, metadata, v1, v2)
            }
        }
    }

    /**
     * The gain stays prevGain because only blocks with matching class proportions are joined. Only
     * split information and the penalty change.
     */
    private def mergeSameDistribution(totalCount: Double, first: Int, metadata: C5Metadata, prevInfo: Double, initialBlocks: Int,
                                      prevGain: Double, bestVal: Double, knownCases: Double): (Double, Double) = {
        var prelim = 0
        var v3 = 0
        var localPrevInfo = prevInfo
        var localBestVal = bestVal
        for (v1 <- first until blocks) {
            for (v2 <- v1 + 1 to blocks) {
                if (sameDistribution(metadata, v1, v2)) {
                    prelim = v1
                    addBlock(metadata, v1, v2)
                }
            }
            // prelim equals v1 only when this pass merged something, and compaction then closes
            // the gaps left by the emptied blocks.
            if (prelim == v1) {
                v3 = v1
                for (v2 <- v1 + 1 to blocks) {
                    if (valFreq(v2) != 0) {
                        v3 += 1
                        if (v3 != v2)
                            moveBlock(metadata, v3, v2)
                    }
                }
                blocks = v3
            }
        }

        if (prelim != 0) {
            localPrevInfo = Information.calcInfo(valFreq.view, 0, blocks) / totalCount
            val penalty = if (finite(bell(initialBlocks)(blocks))) {
                Information.log(bell(initialBlocks)(blocks))
            } else {
                (initialBlocks - blocks + 1) * Information.log(blocks)
            }
            val gainRate = (prevGain - penalty / totalCount) / localPrevInfo
            // The grouping is saved only with at least two blocks and two reasonable subsets.
            val better = blocks >= 2 && reasonableSubsets >= 2 && gainRate >= localBestVal
            if (better) {
                subsets = blocks
                info = localPrevInfo
                gain = prevGain - penalty / knownCases
                localBestVal = gainRate
                copySubset(workingSubset, subset)
            }
        }
        (localPrevInfo, localBestVal)
    }

    private def finite(value: Double): Boolean = {
        value != Double.NegativeInfinity && value != Double.PositiveInfinity && !value.isNaN
    }

    /**
     * Compares per-class proportions for classes 1 through numClasses-1, treating differences up
     * to 0.001 as equal, so 30/60 and 10/20 match.
     */
    private def sameDistribution(metadata: C5Metadata, v1: Int, v2: Int): Boolean = {
        val d1 = valFreq(v1)
        val d2 = valFreq(v2)
        for (c <- 1 until metadata.numClasses) {
            if (math.abs(freq(v1)(c) / d1 - freq(v2)(c) / d2) > 0.001) {
                return false
            }
        }
        true
    }

    /**
     * If both blocks reach minNodeSize, two reasonable groups become one. If both fall short but
     * their sum reaches it, a new one appears; for example, with minNodeSize 2, counts 1 and 1 add
     * one.
     */
    private def addBlock(metadata: C5Metadata, v1: Int, v2: Int): Unit = {
        /* Update number of reasonable subsets */
        if ((valFreq(v1) >= metadata.stopRule.minNodeSize - Epsilon) &&
            (valFreq(v2) >= metadata.stopRule.minNodeSize - Epsilon)) {
            reasonableSubsets -= 1
        } else if (valFreq.apply(v1) < metadata.stopRule.minNodeSize - Epsilon &&
            valFreq(v2) < metadata.stopRule.minNodeSize - Epsilon &&
            valFreq(v1) + valFreq(v2) >= metadata.stopRule.minNodeSize - Epsilon) {
            reasonableSubsets += 1
        }

        /* Transfer summary statistics and descriptions to destination block */
        for (c <- 0 until metadata.numClasses) {
            freq(v1)(c) += freq(v2)(c)
        }
        valFreq(v1) += valFreq(v2)
        valFreq(v2) = 0D
        if (workingSubset.length < v1 + 1) {
            workingSubset(v1)
        }
        // Slot v2 is left with zero counts and no bins.
        workingSubset(v1) ++= workingSubset(v2)
        workingSubset(v2) = ArrayBuffer[Int]()
    }

    /**
     * Overwrites slot v1 rather than combining, so it is used only to shift blocks into slots
     * whose contents were already moved or merged away.
     */
    private def moveBlock(metadata: C5Metadata, v1: Int, v2: Int): Unit = {
        for (c <- 0 until metadata.numClasses) {
            freq(v1)(c) = freq(v2)(c)
        }
        valFreq(v1) = valFreq(v2)
        valFreq(v2) = 0D
        workingSubset(v1) = workingSubset(v2)
        workingSubset(v2) = ArrayBuffer[Int]()
    }

    /**
     * Swaps so the smaller index comes first, matching the upper-triangle layout. For example,
     * merged class counts 2 and 2 give 4log4 - 2*2log2 = 4log2.
     */
    private def evaluatePair(totalCount: Double, metadata: C5Metadata, x: Int, y: Int): Unit = {
        var entr = 0D
        var knownCases = 0D
        var newX = x
        var newY = y

        if (newY < newX) {
            val c = newY
            newY = newX
            newX = c
        }

        var f = valFreq(newX) + valFreq(newY)
        mergeInfo(newX)(newY) = -f * Information.log(f / totalCount)

        for (c <- 0 until metadata.numClasses) {
            f = freq(newX)(c) + freq(newY)(c)
            entr -= f * Information.log(f)
            knownCases += f
        }
        mergeEntr(newX)(newY) = entr + knownCases * Information.log(knownCases)
    }

    /**
     * Folds y into x and recomputes x's statistics. It then closes the gap at y in the block
     * arrays and the pair caches, decrements blocks and re-evaluates the pairs involving x.
     */
    private def merge(totalCount: Double, metadata: C5Metadata, x: Int, y: Int): Unit = {
        var entr = 0.0
        var knownCases = 0.0

        addBlock(metadata, x, y)

        for (c <- 0 until metadata.numClasses) {
            entr -= freq(x)(c) * Information.log(freq(x)(c))
            knownCases += freq(x)(c)
        }

        subsetInfo(x) = -valFreq(x) * Information.log(valFreq(x) / totalCount)
        subsetEntr(x) = entr + knownCases * Information.log(knownCases)

        // Rows above y shift down one slot, over columns 1..blocks, while blocks still holds the
        // old count.
        for (r <- y until blocks) {
            moveBlock(metadata, r, r + 1)
            subsetInfo(r) = subsetInfo(r + 1)
            subsetEntr(r) = subsetEntr(r + 1)

            for (c <- 1 to blocks) {
                mergeInfo(r)(c) = mergeInfo(r + 1)(c)
                mergeEntr(r)(c) = mergeEntr(r + 1)(c)
            }
        }

        // Columns above y then shift left, so the cached values for pairs that do not involve x
        // stay valid.
        for (c <- y until blocks) {
            for (r <- 1 until blocks) {
                mergeInfo(r)(c) = mergeInfo(r)(c + 1)
                mergeEntr(r)(c) = mergeEntr(r)(c + 1)
            }
        }

        blocks -= 1
        // Only pairs involving x have changed, so only those are recomputed.
        for (c <- 1 to blocks) {
            if (c != x) {
                evaluatePair(totalCount, metadata, x, c)
            }
        }
    }
}
