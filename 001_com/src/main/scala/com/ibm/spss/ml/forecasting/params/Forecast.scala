/*
 * Forecast options with defaults (forecasting on, one step ahead, intervals off, "AUTO_SELECT"
 * parallel mode) that toAF packs into a struct parameter named "forecast".
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.{ BoolParamValue, IntParamValue, StringParamValue, StructParamValue }

case class Forecast(
    outForecast: Boolean = true,
    forecastSpan: Int = 1,
    outCI: Boolean = false,
    forecastParallelMode: String = "AUTO_SELECT"
) {

  /** Convert to Analytic Framework Paramters */
  private[spss] def toAF: Parameter = 
    // Struct keys differ from the field names: outForecast becomes doForecast and outCI becomes
    // forecastInterval, and the span is widened to Long for IntParamValue.
    new Parameter(
      "forecast", 
      new StructParamValue(
        new Parameter("doForecast", new BoolParamValue(outForecast)),
        new Parameter("forecastSpan", new IntParamValue(forecastSpan.toLong)), 
        new Parameter("forecastInterval", new BoolParamValue(outCI)),
        new Parameter("forecastParallelMode", new StringParamValue(forecastParallelMode))
      )
    )
  
}
