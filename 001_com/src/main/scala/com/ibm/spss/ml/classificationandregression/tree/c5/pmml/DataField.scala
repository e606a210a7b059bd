/*
 * Holds one field's metadata; getNumCategories returns -1 for continuous fields, else the listed
 * values' count, or 0 without a list.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

case class DataField(name: String, displayName: String, optype: OpType.OpType, dataType: DataType.DataType, values: Option[Array[Value]]) {
  def getNumCategories(): Int = {
    if (optype == OpType.Continuous) {
      -1
    } else {
      values.map(x => x.length).getOrElse(0)
    }
  }
}
