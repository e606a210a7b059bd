/*
 * Lets a partial result absorb another of the same kind in place.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

private[cart] trait Mergable[T] {
  def merge(another: T)
}
