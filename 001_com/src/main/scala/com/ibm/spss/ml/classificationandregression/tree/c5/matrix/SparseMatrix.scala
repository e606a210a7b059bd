/*
 * Stores a matrix as nested maps from row to column to value, so only touched cells exist. update
 * adds onto an existing cell, and merging another sparse matrix folds in its rows, leaving the
 * combining of two rows to the abstract row merge.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.matrix

import scala.collection.mutable.{ Map => MMap }

trait SparseMatrix[T] extends Matrix[T] {
  
  def map: MMap[Int, MMap[Int, T]]
  
  override def get(row: Int, column: Int): T = map(row)(column)
  override def update(row: Int, column: Int, value: T) {
    var m = map.getOrElse(row, null)
    if (m == null) {
      m = MMap()
      map.put(row, m)
    }
    val newValue = if (m.contains(column)) m(column) + value else value
    m.update(column, newValue)
  }
  
  override def merge(other: Matrix[T]) {
    add(this.map, other.asInstanceOf[SparseMatrix[T]].map)
  }
  
  def merge(left: MMap[Int, T], right: MMap[Int, T]): MMap[Int, T]

  def add(left: MMap[Int, MMap[Int, T]], right: MMap[Int, MMap[Int, T]]): MMap[Int, MMap[Int, T]] = {
    
    for ((k, m) <- right.toArray) {
      left.get(k) match {
        // A row missing here takes over the other matrix's inner map object itself.
        case None => left.put(k, m)
        case Some(m2) => merge(m2, m)
      }
    }
    
    left
  }

}
