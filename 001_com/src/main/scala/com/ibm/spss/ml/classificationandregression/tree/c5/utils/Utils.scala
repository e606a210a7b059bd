package com.ibm.spss.ml.classificationandregression.tree.c5.utils

private[c5] object Utils {

  /** Index of the first largest value. */
  def indexOfMax(values: Array[Double]): Int = {
    var result = 0
    var i = 1
    while (i < values.length) {
      if (values(i) > values(result)) result = i
      i += 1
    }
    result
  }

  /** Groups a category -> group map by group: group -> (category -> group) of its categories. */
  def splitByValue(categories: Map[Int, Int]): Map[Int, Map[Int, Int]] = categories.groupBy(_._2)
}
