/*
 * Adds targetSetting, a ScorePredictorParam holding target settings for scoring, to a forecasting
 * component; validation accepts every value, and the getter reads it back.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.apache.spark.ml.param.Params

import com.ibm.spss.ml.common.params.ParamValidators
import com.ibm.spss.ml.forecasting.params._

private[forecasting] trait HasTargetSetting extends Params {

  val targetSetting: ScorePredictorParam = new ScorePredictorParam(this,
    "targetSetting", "Targets settings for TS scoring",
    ParamValidators.alwaysTrue)

  def getTargetSetting = $(targetSetting)
}
