/*
 * Accumulates weighted class counts per feature bin for C5 tree building. Each feature owns
 * consecutive rows starting at its featureOffset entry, with one column per class. update adds
 * counts, merge combines partial matrices, and view or sum read one feature's block back as a flat
 * slice.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.matrix

import scala.collection.mutable.IndexedSeqView
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata

class StatMatrix(val metadata: C5Metadata, val freqMatrix: Matrix[Double], val analysisMatrix: Matrix[Double]) extends Serializable {
  
  val featureOffset = metadata.featureOffset
  val numClasses = metadata.numClasses
  
  def update(featureIndex: Int, binIndex: Int, label: Double, weight: Double, isAnalysisWeight: Boolean = false) {
    // The row is the feature's offset plus the bin, the column is the label as an integer, and the
    // weight is added to that cell.
    freqMatrix.update(featureOffset(featureIndex) + binIndex, label.toInt, weight)
  }
  
  def merge(other: StatMatrix): StatMatrix = {
    freqMatrix.merge(other.freqMatrix)
    this
  }
  
  def view(featureIndex: Int, isAnalysisWeight: Boolean = false): IndexedSeqView[Double, Array[Double]] = {
    val matrix = if (isAnalysisWeight) analysisMatrix else freqMatrix
    val length = numClasses
    // Offsets count rows, so they are scaled by numClasses to get flat indices. With 3 classes and
    // offsets [0, 5, 9], feature 1 spans 15 until 27, and the last feature runs to the matrix end.
    val start = featureOffset(featureIndex) * length
    val end = if (featureIndex < (featureOffset.length - 1)) featureOffset(featureIndex + 1) * length else matrix.size
    
    matrix.view(start, end)
  }
  
  def sum(featureIndex: Int, isAnalysisWeight: Boolean = false): Double = {
    view(featureIndex, isAnalysisWeight).sum
  }
  
}

object StatMatrix extends Serializable {
  def createStatMatrix(metadata:C5Metadata) = {
    var freqMatrix:Matrix[Double] = null
    var analysisMatrix:Matrix[Double] = null
    // each feature takes numBins + 1 rows
    var size = 0;
    // With numBins [4, 3] this gives 5 + 4 = 9 rows.
    metadata.numBins.foreach(numBin => size += numBin+1)
    freqMatrix = new DoubleDenseMatrix(size, metadata.numClasses)
    new StatMatrix(metadata, freqMatrix, analysisMatrix)
  }
}
