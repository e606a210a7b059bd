/*
 * Mixin giving a Params class a targetPredictorList parameter, held in a PredictorsParam and read
 * back as a List[Predictor]; any value passes validation.
 */
package com.ibm.spss.ml.forecasting.croston

import com.ibm.spss.ml.common.params.ParamValidators
import org.apache.spark.ml.param._
import com.ibm.spss.ml.common.params._

trait HasTargetPredictorList extends Params {

  /**
   * Target parameter list
   * @group param
   */
  final val targetPredictorList = new PredictorsParam(this, "targetPredictorList", "Targets and predictors settings for TS model building.", ParamValidators.alwaysTrue)

  /** @group getParam */
  final def getTargetPredictorList: List[Predictor] = $(targetPredictorList)

}
