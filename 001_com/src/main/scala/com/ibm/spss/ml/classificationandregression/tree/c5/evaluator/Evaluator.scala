package com.ibm.spss.ml.classificationandregression.tree.c5.evaluator

import scala.collection.mutable.IndexedSeqView
import com.ibm.spss.ml.classificationandregression.tree.c5.base.{ LearningNode, Split }
import com.ibm.spss.ml.classificationandregression.tree.c5.matrix.StatMatrix
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata

private[c5] case class SplitResult(gain: Float, info: Float, threshold: Double, cut: Int, categories: Map[Int, Int], branch: Int)

private[c5] trait Evaluator extends Serializable {

  def instance: this.type = this
  
  def evaluate(
    matrix: StatMatrix,
    metadata: C5Metadata,
    featureIndex: Int,
    node: LearningNode,
    split: Split): SplitResult

  /**
   * Stats is a flat row-major table with numClasses cells per row. For example, row 2 with 3
   * classes covers indices 6 to 8. The slice is a view, so writes reach the backing array.
   */
  def getRow(stats: IndexedSeqView[Double, Array[Double]], rowIdx: Int, numClasses: Int): IndexedSeqView[Double, Array[Double]] = {
    stats.slice(rowIdx * numClasses, (rowIdx + 1) * numClasses)
  }

  /**
   * Folds rows targetRowIdx+1 through endRowIdx into targetRowIdx. The range is empty, and nothing
   * changes, when endRowIdx <= targetRowIdx.
   */
  def add(stats: IndexedSeqView[Double, Array[Double]], targetRowIdx: Int, endRowIdx: Int, numClasses: Int): Unit = {
    val targetRow = getRow(stats, targetRowIdx, numClasses)
    (targetRowIdx + 1 to endRowIdx).foreach { rowIdx =>
      (0 to numClasses - 1).foreach { colIdx =>
        targetRow(colIdx) = targetRow(colIdx) + stats(rowIdx * numClasses + colIdx)
      }
    }
  }

  /**
   * Row 1 holds left counts and row 2 holds right counts. Adding a row to one and subtracting it
   * from the other keeps their sum unchanged.
   */
  def moveFrequency(stats: IndexedSeqView[Double, Array[Double]], rowIdx: Int, numClasses: Int): Unit = {
    val leftIdx: Int = 1 * numClasses
    val rightIdx: Int = 2 * numClasses
    val idx: Int = rowIdx * numClasses

    (0 to numClasses - 1).foreach { c =>
      stats(leftIdx + c) = stats(leftIdx + c) + stats(idx + c)
      stats(rightIdx + c) = stats(rightIdx + c) - stats(idx + c)
    }
  }

  /**
   * We have to use this method to copy row rather arraycopy from rows.
   *
   * Becuase the categorical value is sparse in Matrix (eg.  [10, 0, 0, 1, ... ]).
   * The index needs to be used during the looping.
   */
  def copy(stats: IndexedSeqView[Double, Array[Double]], idx: Int, row: Array[Double], numClasses: Int): Unit = {
    val startIdx = idx * numClasses
    (0 to numClasses - 1).foreach { c =>
      stats(startIdx + c) = row(c)
    }
  }

  /**
   * This method is different with moveFrequency for stats,
   * because this one is to move data from stats to stats.
   *
   * But the below is to move data from VectorMap (features) to stats.
   */
  def moveFrequency(stats: IndexedSeqView[Double, Array[Double]], row: Array[Double], numClasses: Int): Unit = {
    val leftIdx: Int = 1 * numClasses
    val rightIdx: Int = 2 * numClasses

    (0 to numClasses - 1).foreach { c =>
      stats(leftIdx + c) = stats(leftIdx + c) + row(c)
      stats(rightIdx + c) = stats(rightIdx + c) - row(c)
    }
  }

  /**
   * Moves the frequency at rowIdx from the right slot (2) to the left slot (1) of splitFreq.
   */
  def moveFeatureFrequency(splitFreq: Array[Double], valFreq: Array[Double], rowIdx: Int): Unit = {
    splitFreq(1) += valFreq(rowIdx)
    splitFreq(2) -= valFreq(rowIdx)
  }

}

private[c5] object EvaluatorFactory {

  def getEvaluator(metadata: C5Metadata, featureIndex: Int): Evaluator = {
    // Continuity is checked first, so a continuous feature never reaches the unordered evaluator.
    if (metadata.isContinuous(featureIndex)) {
      ContinuousEvaluator
    } else if (metadata.isUnordered(featureIndex)) {
      UnorderedEvaluator
    } else {
      OrderedEvaluator
    }
  }

}
