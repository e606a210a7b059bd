/*
 * Holds a square table of counts indexed by predicted category and then observed category. Each
 * predicted row is allocated only when it is first written, and merge adds another table into this
 * one cell by cell.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.me

class ClassificationTable(private[this] val nCategory: Int = 1) extends Serializable {

  val table: Array[Array[Long]] = new Array[Array[Long]](nCategory)

  /**
   * A row that has never been written reads as zero for every observed index.
   */
  def getCell(predicted: Int, observed: Int): Long = {
    val s: Array[Long] = table(predicted)
    (s == null) match {
      case true => 0
      case false => s(observed)
    }
  }

  def setCell(predicted: Int, observed: Int, value: Long): Unit = {
    val s: Array[Long] = table(predicted)
    (s == null) match {
      case true => {
        table(predicted) = new Array[Long](nCategory)
        table(predicted)(observed) = value
      }
      case false => table(predicted)(observed) = value
    }
  }

  /**
   * With three categories this reads, sums and rewrites all nine cells, allocating any missing
   * rows as it goes.
   */
  def merge(another: ClassificationTable): Unit = {
    for (predicted <- 0 to nCategory - 1) {
      for (observed <- 0 to nCategory - 1) {
        val myValue = this.getCell(predicted, observed)
        val valueToMerged = another.getCell(predicted, observed)
        this.setCell(predicted, observed, myValue + valueToMerged)
      }
    }
  }
}
