/*
 * Categorical imputing record that adds a private mode string; both fields default to null.
 */
package com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo

private[dataprepare] class CategoricalImputingMissingValue(
  override val varName: String = null,
  private[this] val mode: String = null) extends AbstractImputingMissingValue {

}
