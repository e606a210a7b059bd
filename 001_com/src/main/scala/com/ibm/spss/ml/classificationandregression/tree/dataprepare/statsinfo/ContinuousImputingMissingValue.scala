package com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo

/**
 * The imputing values of a continuous field: its mean and median.
 */
private[dataprepare] class ContinuousImputingMissingValue(
  override val varName: String = null,
  private[this] val mean: Double = Double.NaN,
  private[this] val median: Double = Double.NaN) extends AbstractImputingMissingValue {

}
