/*
 * A concrete class for the C5Params parameters, so they can be instantiated and copied.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.params

import org.apache.spark.ml.param.ParamMap

private[c5] case class C5AllParamsClass(override val uid: String = "")
  extends C5Params {

  /**
   * Reusing uid keeps copied param values, plus extra, bound to the same owner.
   */
  override def copy(extra: ParamMap): C5AllParamsClass = copyValues(new C5AllParamsClass(uid), extra)
}
