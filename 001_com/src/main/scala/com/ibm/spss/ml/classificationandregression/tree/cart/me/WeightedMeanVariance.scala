package com.ibm.spss.ml.classificationandregression.tree.cart.me

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

/**
 * Class based on weighted mean and variance, and compute or update the mean and variance of the
 * members based on the given members.
 *
 * @param weight    The initial weight of the cumulator
 * @param mean      The initial mean of the cumulator
 * @param variance  The initial variance of the cumulator
 */
private[cart] class WeightedMeanVariance(
  var weight: Double = 0.0,
  var mean: Double = 0.0,
  var variance: Double = 0.0
) extends Serializable {

  protected val epsilon = 1.0e-14

  def getWeight = weight

  /**
   * A mean is reported only once total weight reaches 1.
   */
  def getMean = if (weight < 1) Double.NaN else mean

  /**
   * Variance divides by weight - 1, so it needs total weight above 1.
   */
  def getVariance = if (weight <= 1) Double.NaN else variance

  /**
   * Update the cumulator
   */
  def update(value: Double, frqWgt: Double) {
    // Near-zero weights and NaN values are ignored rather than recorded.
    if (frqWgt < epsilon || value.isNaN()) {
      return
    }

    val prvWgt = weight

    weight += frqWgt

    // Variance must be updated before the mean because it uses the old mean. From weight 1, mean
    // 2, adding 4 with weight 1 gives variance 2, then mean 3.
    if (weight > 1) {
      variance = (prvWgt - 1) * variance / (weight - 1) + frqWgt * prvWgt * math.pow(value - mean, 2) / weight / (weight - 1)
    }

    mean += frqWgt * (value - mean) / weight
  }

  override def clone(): WeightedMeanVariance = {
    val result = new WeightedMeanVariance

    result.mean = mean
    result.variance = variance
    result.weight = weight

    result
  }

  def merge(another: WeightedMeanVariance) {
    this.clone()
    // The private merge resets this object first, so its own state must be passed in as a copy.
    merge(List[WeightedMeanVariance](this.clone(), another))
  }

  /**
   * Combine the given cumulators into this one
   */
  private def merge(otherList: List[WeightedMeanVariance]) {
    variance = 0.0
    mean = 0.0
    weight = 0.0

    for (x <- otherList) {
      if (x.weight > 0.0) {
        weight += x.weight
        mean += x.mean * x.weight
      }
    }

    if (weight > 0.0) {
      mean /= weight;
    }

    if (weight > 1.0) {
      for (x <- otherList) {
        if (x.weight > 0.0) {
          var temp = x.weight / (weight - 1)

          // Since the weights times the means sum to weight times the pooled mean, this sums to
          // the weighted squared spread of the group means.
          variance += temp * (x.mean - mean) * (x.mean + mean)

          if (x.weight > 1.0) {
            val t = (x.weight - 1) / (weight - 1)

            // Adds each group's own variance, rescaled from its weight - 1 to the pooled weight -
            // 1.
            variance += t * x.variance
          }
        }
      }
    }
  }

  override def toString = s"WeightedMeanVariance(weight = $weight, mean = $mean, variance = $variance)"

}

private[cart] object WeightedMeanVariance extends Serializable {
  def jValueEncode(value: WeightedMeanVariance) = {
    val json =
      ("weight" -> value.weight) ~
        ("mean" -> value.mean) ~
        ("variance" -> value.variance)
    render(json)
  }
  /**
   * All three fields must be present as numbers, or json4s extraction throws.
   */
  def jValueDecode(jValue: JValue): WeightedMeanVariance = {
    implicit val format = DefaultFormats
    val weight = (jValue \ "weight").extract[Double]
    val mean = (jValue \ "mean").extract[Double]
    val variance = (jValue \ "variance").extract[Double]

    new WeightedMeanVariance(weight, mean, variance)
  }
}
