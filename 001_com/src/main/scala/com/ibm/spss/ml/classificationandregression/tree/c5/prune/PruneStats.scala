/*
 * Accumulates pruning statistics (count, error, known and missing cases, per-target frequencies)
 * that merge adds into this object in place and reset clears to zero.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.prune

private[prune] class PruneStats (
  length: Int
) extends Serializable {
  var isUpdating: Boolean = false
  var useStatCount: Boolean = false
  var index: Int = -1
  var count: Double = 0D
  /**
   * Starts at Double.MaxValue, but reset sets it to 0, so sums through merge start from zero only
   * after a reset.
   */
  var error: Double = Double.MaxValue
  var targetFrequency: Array[Double] = new Array[Double](length)
  var missingCases: Double = 0D
  var knownCases: Double = 0D
  var hasMissing: Boolean = false
  
  def merge(other: PruneStats): PruneStats = {
    this.count += other.count
    this.error += other.error
    this.missingCases += other.missingCases
    this.knownCases += other.knownCases
    if (other.hasMissing) this.hasMissing = true
    // Frequencies are added only when both arrays exist, and other's array must be at least as
    // long as this one.
    if (this.targetFrequency != null && other.targetFrequency != null) {
      for (i<-0 until this.targetFrequency.length) this.targetFrequency(i) += other.targetFrequency(i)
    }
    // Returns this, so merges can be chained.
    this
  }
  
  def reset(): Unit = {
    this.count = 0D
    this.error = 0D
    this.missingCases = 0D
    this.knownCases = 0D
    this.hasMissing = false
    for (i<-0 until this.targetFrequency.length) this.targetFrequency(i) = 0D
  }
}
