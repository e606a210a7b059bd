package com.ibm.spss.ml.classificationandregression.tree.cart.me

/***
 * Supply the interestingness of leaf nodes
 */
private[cart] trait UnusualLeafNodes {

  /**
   * Return the interestingness of leaf nodes
   */
  def getInterestingness: Array[Double]
}
