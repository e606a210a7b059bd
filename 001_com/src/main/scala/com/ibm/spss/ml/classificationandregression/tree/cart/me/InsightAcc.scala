/*
 * Buckets a score as weak below 0.33, strong above 0.67, and moderate otherwise, both endpoints
 * included.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

private[cart] object InsightAcc extends Enumeration {
  val weak, moderate, strong = Value
  val moderateRange = (0.33, 0.67)

  def insight(IAcc: Double) = {
    if (IAcc < moderateRange._1) InsightAcc.weak
    else if (IAcc > moderateRange._2) InsightAcc.strong
    else InsightAcc.moderate
  }
}
