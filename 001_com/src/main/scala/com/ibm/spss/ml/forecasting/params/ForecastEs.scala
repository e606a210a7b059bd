/*
 * Holds forecasting output options and turns them into a nested parameter named forecast for the
 * analytic framework. The defaults turn only the forecast itself on, with a span of three steps.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.BoolParamValue
import com.qualara.analyticframework.api.parameters.values.IntParamValue
import com.qualara.analyticframework.api.parameters.values.StructParamValue

case class ForecastEs (
  val outForecast: Boolean = true,
  val forecastSpan: Int = 3,
  val outCI: Boolean = false,
  val outOthers: Boolean = false,
  val outPredictorsFutureVals: Boolean = false){

  /**
   * Each field goes to a framework key under a different name, so outOthers becomes
   * isOutputOthers. forecastSpan is passed on unchecked, so a zero or negative span reaches the
   * framework as given.
   */
  private[spss] def toAF: Parameter = {
      new Parameter(
          "forecast",
          new StructParamValue(
              new Parameter("doForecast", new BoolParamValue(outForecast)),
              new Parameter("forecastSpan", new IntParamValue(forecastSpan)),
              new Parameter("forecastInterval", new BoolParamValue(outCI)),
              new Parameter("isOutputOthers", new BoolParamValue(outOthers)),
              new Parameter("hasPredictorsFutureValues", new BoolParamValue(outPredictorsFutureVals))
              )
      )  
  }

}
