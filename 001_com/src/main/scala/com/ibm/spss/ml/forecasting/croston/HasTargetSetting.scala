/*
 * Mixin giving a Params class a targetSetting parameter holding a single ScorePredictor; it
 * accepts any value and has no default.
 */
package com.ibm.spss.ml.forecasting.croston

import com.ibm.spss.ml.common.params.ParamValidators
import org.apache.spark.ml.param._
import com.ibm.spss.ml.common.params._

trait HasTargetSetting extends Params {

  /**
   * Target parameter
   * @group param
   */
  final val targetSetting = new Param[ScorePredictor](this, "targetSetting", "Targets settings for TS scoring", ParamValidators.alwaysTrue)

  /** @group getParam */
  final def getTargetSetting: ScorePredictor = $(targetSetting)

}
