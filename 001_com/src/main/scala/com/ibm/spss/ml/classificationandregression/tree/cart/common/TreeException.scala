/*
 * Exception for the cart package carrying a message and an optional cause.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.common

private[cart] class TreeException(message: String, cause: Throwable) extends Exception(message, cause) {

  def this(message: String) = this(message, null)

}
