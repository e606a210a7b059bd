/*
 * Adds an output column param whose default is the owner's uid plus "__output".
 */
package com.ibm.spss.ml.common.params

import org.apache.spark.ml.param.{Param, Params}

trait HasOutputCol extends Params {
  final val outputCol: Param[String] = new Param[String](this, "outputCol", "output column name")

  final def getOutputCol: String = $(outputCol)
  setDefault(outputCol, uid + "__output")
}
