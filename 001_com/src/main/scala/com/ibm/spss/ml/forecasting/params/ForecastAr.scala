/*
 * Holds two forecasting settings, an output flag and a span, and converts them into the nested
 * parameter form that the analytic framework expects.
 */
package com.ibm.spss.ml.forecasting.params

/**
 * Definitions and helpers for the Parameters for Forecasting
 */
import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values._

case class ForecastAr(
    outForecast: Boolean = true,
    forecastSpan: Int = 1) {

  /**
   *  AnalyticFramework representation
   */
  private[spss] def toAF: Parameter = {
    // Nests both fields as a struct under the key forecast, so the defaults become
    // forecast{outForecast=true, forecastSpan=1}.
    new Parameter("forecast", new StructParamValue(
      new Parameter("outForecast", new BoolParamValue(this.outForecast)),
      new Parameter("forecastSpan", new IntParamValue(this.forecastSpan))))
  }

}
