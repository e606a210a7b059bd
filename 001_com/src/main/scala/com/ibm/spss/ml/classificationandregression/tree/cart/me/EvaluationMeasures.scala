/*
 * Declares optional evaluation results, each defaulting to None, so implementations override only
 * the measures they compute.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

private[cart] trait EvaluationMeasures extends Serializable {
  def acc: Option[Double] = None
  def classificationTable: Option[ClassificationTable] = None
  def truePositiveRate: Option[Array[Double]] = None
  def gMean: Option[Double] = None
  def rmse: Option[Double] = None
  def rsquare: Option[Double] = None
}
