/*
 * A dense Double matrix backed by one flat array of rows times columns cells, combining values
 * with ordinary addition.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.matrix

class DoubleDenseMatrix(override val rows: Int, override val columns: Int) extends DenseMatrix[Double] with Serializable {

  override val array = new Array[Double](rows * columns)
  
  override def plus(lhs: Double, rhs: Double): Double = Matrix.plus(lhs, rhs)
}
