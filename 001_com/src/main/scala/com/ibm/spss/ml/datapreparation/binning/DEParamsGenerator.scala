/*
 * Builds the fixed parameter set used to run Descriptives for binning: the caller supplies the
 * input fields and whether all percentiles are computed, and every other option listed here is
 * pinned to a constant value. paramMap resolves each name against the given Descriptives instance
 * and gathers the resulting pairs into one ParamMap.
 */
package com.ibm.spss.ml.datapreparation.binning

import com.ibm.spss.ml.datapreparation.Descriptives
import org.apache.spark.ml.param.{ParamMap, ParamPair}

class DEParamsGenerator(inputFields: Seq[String], computePercentiles: Boolean) {

  val INCLUDE_NOT_VALID = "includeNotValid"
  val USE_EQUAL_FREQ_BINNING = "useEqualFreqBinning"
  val USE_MISSING_VALUE_HANDLING = "useMissingValueHandling"
  val COMPUTE_BIV_STATS_FOR_BDP = "calcBiDataPrepStats"
  val TRIM_TRAILING_BLANK = "trimTrailingBlank"
  val USE_SUPERVISED_MERGING = "useSupervisedMerging"
  val COMPUTE_TIME_DURATION = "calcTimeDuration"
  val NONE = "none"
  val COMPUTE_DATE_DURATION = "calcDateDuration"
  val COMPUTE_DIST_SUMMARY_FOR_STRING = "calcStrDistSummary"
  val COMPUTE_DIST_SUMMARY_FOR_NUMERIC = "numericDistSummaryMethod"
  val COMPUTE_CUSTOM_PERCENTILES = "calcCustomPctl"
  val COMPUTE_ALL_PERCENTILES = "calcAllPctl"
  val INPUT_FIELD_LIST = "inputFieldList"

  /**
   * paramMap sets each name here to false, switching off custom percentiles, durations, string
   * summaries and the related options.
   */
  val ALWAYS_FALSE_PARAMETERS = List(TRIM_TRAILING_BLANK, USE_SUPERVISED_MERGING, COMPUTE_BIV_STATS_FOR_BDP, USE_EQUAL_FREQ_BINNING, USE_MISSING_VALUE_HANDLING,
    COMPUTE_DATE_DURATION, COMPUTE_TIME_DURATION, COMPUTE_DIST_SUMMARY_FOR_STRING, COMPUTE_CUSTOM_PERCENTILES)

  val ALWAYS_TRUE_PARAMETERS = List(INCLUDE_NOT_VALID)
  val ALWAYS_NONE_PARAMETERS = List(COMPUTE_DIST_SUMMARY_FOR_NUMERIC)

  /**
    * Set as false all custom and date/time parameters
    */
  def paramMap(de: Descriptives) = {

    // getParam looks the name up on the Descriptives instance and throws if it defines no
    // parameter of that name.
    val inputs =  ParamPair(de.getParam(INPUT_FIELD_LIST), inputFields.toArray)
    val percentiles = ParamPair(de.getParam(COMPUTE_ALL_PERCENTILES), computePercentiles)
    val allNone = ALWAYS_NONE_PARAMETERS.map(parmName => ParamPair(de.getParam(parmName), NONE))
    val allFalse = ALWAYS_FALSE_PARAMETERS.map(parmName => ParamPair(de.getParam(parmName), false))
    val allTrue = ALWAYS_TRUE_PARAMETERS.map(parmName => ParamPair(de.getParam(parmName), true))
    // For two input fields this yields 13 pairs: the field array, the percentile flag, one "none",
    // nine false values and one true.
    ParamMap().put(inputs :: percentiles :: allNone ::: allFalse ::: allTrue : _*)
  }

}
