/*
 * Keeps a square count matrix indexed by predicted category, then observed category, with rows
 * created only on first write so that reads treat absent rows as zeros. The companion object
 * writes the matrix to JSON under "table" and reads it back. merge adds another table's counts
 * into this one in place.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.json4s.JsonDSL._

private[cart] object ClassificationTable extends Serializable {
  def jValueEncode(value: ClassificationTable): org.json4s.JsonAST.JValue = {
     // Null rows are written as rows of zeros, so the JSON always holds full rows and decoding
     // yields no nulls.
     render("table" -> value.table.toSeq.map(x => if (x == null) Seq.fill(value.table.length)(0) else x.toSeq))
  }
  def jValueDecode(jValue: org.json4s.JsonAST.JValue): ClassificationTable = {
    implicit val formats = org.json4s.DefaultFormats
    val table = (jValue \ "table").extract[Array[Array[Int]]]
    // The number of decoded rows becomes the category count.
    val result = new ClassificationTable(table.size)
    result.table = table
    result
  }
}

private[cart] class ClassificationTable(private[this] val nCategories: Int = 1) extends Serializable {

  var table = new Array[Array[Int]](nCategories)

  def getCell(predictedCategory: Int, observedCategory: Int): Int = {
    // A missing row reads as 0 without being allocated.
    if (table(predictedCategory) == null)
      0
    else
      table(predictedCategory)(observedCategory)
  }

  def setCell(predictedCategory: Int, observedCategory: Int, value: Int) = {
    if (table(predictedCategory) == null)
      // The first write to a row allocates it at full width.
      table(predictedCategory) = new Array[Int](nCategories)
    table(predictedCategory)(observedCategory) = value
  }

  def getRow(predictedCategory: Int): Array[Int] = {
    // For a stored row, the live array is returned, so writes to it change the table. For a
    // missing row, a new zero array is returned and is not kept.
    require(predictedCategory >= 0 && predictedCategory < nCategories)
    if (table(predictedCategory) == null)
      new Array[Int](nCategories)
    else
      table(predictedCategory)
  }

  // Flattens the table row by row
  def getAll: Array[Int] = {
    // With 2 categories the result has 4 entries, ordered (0,0), (0,1), (1,0), (1,1).
    val result = new Array[Int](nCategories * nCategories)
    var i = 0
    var j = 0
    var index = 0
    while (i < nCategories) {
      while (j < nCategories) {
        result(index) = getCell(i, j)
        index = index + 1
        j = j + 1
      }
      // The column index is reset so that each row is read from its first cell.
      j = 0
      i = i + 1
    }
    result
  }

  /**
   * Each cell becomes the sum of both tables, for example 3 + 2 = 5. Every row of this table ends
   * up allocated.
   */
  def merge(another: ClassificationTable) = {
    for (predicted <- 0 to nCategories - 1) {
      for (observed <- 0 to nCategories - 1) {
        val mine = getCell(predicted, observed)
        val anothers = another.getCell(predicted, observed)
        setCell(predicted, observed, mine + anothers)
      }
    }
  }

  override def toString(): String = {
    var str = "["
    // For 2 categories the output looks like [[1,0],[0,2]].
    for (i <- 0 to table.length - 1) {
      val row = getRow(i)
      str += "["
      for (j <- 0 to row.length - 1) {
        str += (row(j)).toString
        if (j < row.length - 1)
          str += ","
      }
      str += "]"
      if (i < table.length - 1)
        str += ","
    }
    str += "]"
    s"ClassificationTable ( table = $str )"
  }
}
