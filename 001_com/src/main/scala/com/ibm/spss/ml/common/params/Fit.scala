/*
 * Three fit flags, all false by default, become a "fit" struct parameter with one boolean child
 * per flag, in the order doFit, fitInterval, fitResidual.
 */
package com.ibm.spss.ml.common.params

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.{BoolParamValue, StructParamValue}

case class Fit(doFit: Boolean = false, fitInterval: Boolean = false, fitResidual: Boolean = false) {
  private[spss] def toAF: Parameter = {
    new Parameter(
      "fit", new StructParamValue(
        new Parameter("doFit", new BoolParamValue(this.doFit)),
        new Parameter("fitInterval", new BoolParamValue(this.fitInterval)),
        new Parameter("fitResidual", new BoolParamValue(this.fitResidual))
      )
    )
  }
}
