/*
 * Mixin giving a Params class a string initContainerKey parameter that accepts any value and has
 * no default, so it must be set before its getter is read.
 */
package com.ibm.spss.ml.forecasting.croston

import com.ibm.spss.ml.common.params.ParamValidators
import org.apache.spark.ml.param._

trait HasInitContainerKey extends Params {

  /**
   * inital container key
   * @group param
   */
  final val initContainerKey = new Param[String](this, "initContainerKey", "Inital container key", ParamValidators.alwaysTrue)

  /** @group getParam */
  final def getInitContainerKey: String = $(initContainerKey)

}
