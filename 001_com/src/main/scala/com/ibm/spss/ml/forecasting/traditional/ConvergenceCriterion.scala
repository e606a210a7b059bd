/*
 * Immutable settings for a convergence test: on/off, absolute-change mode, and tolerance.
 */
package com.ibm.spss.ml.forecasting.traditional

case class ConvergenceCriterion(
    val useCriterion: Boolean,
    val isAbsChange: Boolean,
    val tolerance: Double
)
