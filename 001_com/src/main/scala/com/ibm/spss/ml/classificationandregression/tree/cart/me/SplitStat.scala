package com.ibm.spss.ml.classificationandregression.tree.cart.me

/**
 * In order to determine the best split for each input feature, we evaluate the impurity of each split.
 * This requires impurity statistics, and it is convenient to abstract these statistics as a type as follows.
 */
abstract class SplitStat extends Serializable with Mergable[SplitStat] {

  /**
   * To update the impurity of a split, we need the weight, frequency, feature value, and target value of each record
   * @param w Weight of a record
   * @param f Frequency of a record
   * @param i Feature value of a record
   * @param y Target value of a record
   */
  def update(w: Double, f: Double, i: Int, y: Double): Unit

}

/**
 * The impurity structure for categorical feature
 * @param n The number of feature values of the feature.
 */
class CategoricalSplitStat(n: Int) extends SplitStat {
  /**
   * Slots start null and are created on first update or merge, one for each feature value 0 to
   * n-1.
   */
  val wmv = new Array[WeightedMeanVariance](n)

  /**
   * To update the impurity of the split on categorical feature, we need to update each feature value
   * @param w The weight of the record.
   * @param f The frequency of the record.
   * @param v The feature value of the record. The feature value of a categorical feature is an integer ranging from 0.
   * @param y The target value of the record.
   */
  override def update(w: Double, f: Double, v: Int, y: Double): Unit = {
    // Every slot is updated on each record, with weight zero unless its index equals v, so all n
    // slots exist after the first update and only slot v gains weight.
    for (i <- 0 to n - 1) {
      val x = if (i == v) 1.0 else 0.0
      if (wmv(i) == null)
        wmv(i) = new WeightedMeanVariance()
      wmv(i).update(y, w * f * x)
    }
  }

  /**
   * To merge with statistics of categorical feature
   * @param another The another categorical statistic
   */
  override def merge(another: SplitStat): Unit = {
    another match {
      case categoricalSplitStat: CategoricalSplitStat =>
        // The other stat must have at least n slots; slots still null there are skipped.
        for (i <- 0 to n - 1) {
          if (categoricalSplitStat.wmv(i) != null) {
            if (wmv(i) == null)
              wmv(i) = new WeightedMeanVariance()
            wmv(i).merge(categoricalSplitStat.wmv(i))
          }
        }
      // Merging with a split stat of another kind fails this assertion.
      case _ => assert(false)
    }
  }
}

/**
 * The impurity structure for continuous feature
 */
class ContinuousSplitStat extends SplitStat {
  def impurity: Double = ???

  override def merge(another: SplitStat): Unit = ???

  override def update(w: Double, f: Double, i: Int, y: Double): Unit = ???
}
