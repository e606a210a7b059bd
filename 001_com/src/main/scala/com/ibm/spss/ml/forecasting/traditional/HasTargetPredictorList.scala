/*
 * Adds the targetPredictorList param, a PredictorsParam holding target and predictor settings for
 * model building; validation accepts every value, and the getter returns the current setting.
 */
package com.ibm.spss.ml.forecasting.traditional

import org.apache.spark.ml.param.Params

import com.ibm.spss.ml.common.params.ParamValidators
import com.ibm.spss.ml.forecasting.params._

private[forecasting] trait HasTargetPredictorList extends Params {

  val targetPredictorList: PredictorsParam = new PredictorsParam(this,
    "targetPredictorList", "Targets and predictors settings for TS model building.",
    ParamValidators.alwaysTrue)

  def getTargetPredictorList = $(targetPredictorList)
}
