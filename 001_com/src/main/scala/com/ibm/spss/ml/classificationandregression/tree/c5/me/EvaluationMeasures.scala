/*
 * Tallies predicted-versus-observed category pairs into a classification table. Each update adds
 * the row's weight to the cell chosen by the truncated category values, and merge folds another
 * instance's table into this one.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.me

/**
 * Accumulates a weighted classification table of predicted against observed categories.
 */
class EvaluationMeasures(private[this] val n: Int) extends Serializable {

  private val classTable = new ClassificationTable(n)

  def classificationTable: Option[ClassificationTable] = Some(classTable)

  def update(yPredicted: Double, yObserved: Double, fw: Double): Unit = {
    val row = yPredicted.toInt
    val col = yObserved.toInt
    val t = classTable.getCell(row, col)
    classTable.setCell(row, col, (t + fw).toInt)
  }

  def merge(another: EvaluationMeasures): Unit = {
    if (null != another) classTable.merge(another.classTable)
  }

}
