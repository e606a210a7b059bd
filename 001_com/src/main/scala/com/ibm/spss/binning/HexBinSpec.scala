package com.ibm.spss.binning

import com.ibm.spss.ml.datapreparation.binning.HexBinningUtils.getNicestDelta

/** One axis of a hexagonal binning: the input field, its range and its bin count or width. */
case class HexBinSpec(outField: String, inField: String, binCount: Long, binWidth: Double, binStart: Double, binEnd: Double) {

  def hasRange: Boolean = !binStart.isNaN && !binEnd.isNaN && binEnd > binStart

  def isFullyDefined: Boolean = hasRange && (binCount > 0 || binWidth > 0)

  /** The width from the range when missing: (end - start) / count, else the nicest delta of the range. */
  def withWidth: HexBinSpec =
    if (binWidth > 0 || !hasRange) this
    else if (binCount > 0) copy(binWidth = (binEnd - binStart) / binCount)
    else copy(binWidth = getNicestDelta(binStart, binEnd))

  def count: Long = if (binWidth > 0 && hasRange) math.ceil((binEnd - binStart) / binWidth).toLong else binCount
}
