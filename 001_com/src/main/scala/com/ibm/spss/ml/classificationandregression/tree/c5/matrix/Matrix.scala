/*
 * A generic two-dimensional matrix whose implementations store cells, accumulate updates, merge
 * partial results and expose flat slices. Each implementation supplies plus, and the implicit Ops
 * wrapper turns that into + on T for code inside the trait.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.matrix

import scala.collection.mutable.IndexedSeqView
import scala.language.implicitConversions

trait Matrix[T] {
  def size: Int = rows * columns
  def rows: Int
  def columns: Int
  
  def get(row: Int, column: Int): T
  def update(row: Int, column: Int, value: T): Unit
  def merge(other: Matrix[T]): Unit
  
  def view(from: Int, until: Int): IndexedSeqView[T, Array[T]]
  
  class Ops(lhs: T) {
    def +(rhs: T): T = plus(lhs, rhs)
  }
  implicit def mkNumericOps(lhs: T): Ops = new Ops(lhs)
  
  def plus(lhs: T, rhs: T): T

}

object Matrix {
  def plus(lhs: Double, rhs: Double): Double = lhs + rhs
}
