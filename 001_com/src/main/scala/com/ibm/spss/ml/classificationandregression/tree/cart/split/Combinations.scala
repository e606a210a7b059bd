package com.ibm.spss.ml.classificationandregression.tree.cart.split

/**
 * Allocating elements from a set into two different sets. Used for decision tree high-cardinality categorical splits.
 */
private[cart] trait Combinations extends Serializable {

  /** Boundary element. */
  def boundary: Int

  /** Full combination list for given boundary of element. */
  def combins: List[List[(List[Int], List[Int])]]

  /** Get combination result for given number of element. */
  def combinations(n: Int): List[(List[Int], List[Int])]

}

/**
 * Combinations implementation.
 * @param boundary boundary of element
 */
private[cart] class ExhaustiveCombinations(val boundary: Int) extends Combinations {

  // Fewer than two elements cannot be split into two non-empty sets.
  require(boundary >= 2, "Boundary must be greater or equals 2")

  /** Full combination list for given boundary of element. */
  override lazy val combins: List[List[(List[Int], List[Int])]] = {
    (1 to boundary).map(combinations(_)).toList
  }

  /** Get combination result for given number of element. */
  override def combinations(n: Int): List[(List[Int], List[Int])] = {
    val resu = List.newBuilder[(List[Int], List[Int])]
    val part = n / 2
    val fixList = ((0 until n).toList)
    // For n below 2, part is 0, so the result is empty.
    if (part > 0) {
      val init = (List.empty[Int], fixList)
      var result = List(init)
      // Each round moves one more element from the right set into the left set
      for (_ <- 0 until part) {
        val cures = List.newBuilder[(List[Int], List[Int])]
        val curList = result
        for (x <- curList) {
          for (ele <- x._2) {
            cures += (((x._1 :+ ele, x._2.filter(_ != ele))))
          }
        }
        result = cures.result
        // Every round is kept, so left sides of every size from 1 to n/2 appear.
        resu ++= cures.result
      }
    }
    // Clear the result
    val clearResult = resu.result.map(x => Set(x._1.toSet, x._2.toSet)).toSet.toList
    clearResult.map(_.toList).map(y => { (y(0).toList, y(1).toList) })
  }
}
