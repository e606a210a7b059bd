/*
 * Case class bundling a use flag, an absolute-change flag and a tolerance.
 */
package com.ibm.spss.ml.forecasting.traditional

private[forecasting] case class ConvergenceCriteria(val isUsed: Boolean, val isAbsoluteChange: Boolean, val tolerance: Double)
