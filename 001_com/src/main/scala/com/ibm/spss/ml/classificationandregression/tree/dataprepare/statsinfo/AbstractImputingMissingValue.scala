/*
 * Serializable base class that holds a variable name, which defaults to null.
 */
package com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo

private[dataprepare] abstract class AbstractImputingMissingValue(
  val varName: String = null) extends Serializable {

}
