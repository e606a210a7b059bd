/*
 * Keeps a matrix in one flat row-major array; reads, updates, merges and iteration all index that
 * array, and updates and merges add into cells in place.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.matrix

import scala.collection.mutable

trait DenseMatrix[T] extends Matrix[T] {
  def array: Array[T]

  /**
   * Row-major offset: with 3 columns, cell (1, 2) maps to index 5.
   */
  override def get(row: Int, column: Int): T = array(row * columns + column)

  override def update(row: Int, column: Int, value: T): Unit = {
    array(row * columns + column) += value
  }

  override def merge(other: Matrix[T]): Unit =
    // The other matrix must also be dense or the cast throws; sums land in this array.
    add(array, other.asInstanceOf[DenseMatrix[T]].array)

  def add(left: Array[T], right: Array[T]): Array[T] = {
    assert(left.length == right.length)
    var i = 0
    right.foreach { value => {
      left(i) += value
      i += 1
    }
    }
    left
  }

  override def view(from: Int, until: Int): mutable.IndexedSeqView[T, Array[T]] = array.view(from, until)

  /**
   * Starting at -1 makes the first next() return index 0.
   */
  def iterator: DenseIterator = new DenseIterator(-1)

  class DenseIterator(initIdx: Int) extends Iterator[T] {
    private var idx = initIdx

    // Checks whether a next position exists; next() moves to it and returns its element.
    def hasNext: Boolean = {
      idx + 1 < array.length
    }

    def next(): T = {
      if (idx + 1 >= array.length)
        throw new NoSuchElementException("reached iterator end")
      idx += 1
      array(idx)
    }
  }

}
