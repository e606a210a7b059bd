package com.ibm.spss.ml.classificationandregression.tree.cart.me

/**
 * The FrequencySumTable class is the carrier which carries the frequency sum of the nodes
 * @param n The number of the tree nodes.
 */
class FrequencySumTable(n: Int) extends Serializable {
  val table = new Array[Double](n)

  def getTable = table

  /**
   * Adds the other table into this one element by element; sizes must match or require throws
   * IllegalArgumentException.
   */
  def merge(another: FrequencySumTable) = {
    val length = this.table.size
    require(this.table.size == another.table.size, s"The size of input table should be $length")
    for (index <- 0 until length) {
      this.getTable(index) += another.getTable(index)
    }
  }
}
