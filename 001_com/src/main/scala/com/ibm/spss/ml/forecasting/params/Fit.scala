/*
 * Holds three output switches for fitted values and turns them into a nested parameter named fit
 * for the analytic framework.
 */
package com.ibm.spss.ml.forecasting.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.BoolParamValue
import com.qualara.analyticframework.api.parameters.values.StructParamValue

case class Fit (
    val outFit: Boolean = false,
    val outCI: Boolean = false,
    val outResidual: Boolean = false
) {
  
    /**
     * Field names are renamed to framework keys, so outFit becomes doFit and outCI becomes
     * fitInterval.
     */
    private[spss] def toAF: Parameter = {
      new Parameter("fit",
        new StructParamValue(
            new Parameter("doFit", new BoolParamValue(outFit)),
            new Parameter("fitInterval", new BoolParamValue(outCI)),
            new Parameter("fitResidual", new BoolParamValue(outResidual))
            )
      )
  }
}
