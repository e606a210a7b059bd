package com.ibm.spss.ml.classificationandregression.tree.c5.base

import java.util.Arrays

import org.apache.spark.mllib.linalg.Vector
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

private[c5] trait Split extends Serializable {

  /**
   * get the split feature index
   *
   * @return the feature index.
   */
  def featureIndex: Int

  /**
   * decide to which child node the instance belongs
   *
   * @param features instance value
   * @return true or false
   */
  def isBelong(features: Vector): Boolean

  /**
   * get predicted child node index by the input features value.
   * Each categorical feature value has a child node.
   * Each numorical feature has two child nodes
   *
   * @param features instance value
   * @return an integer indicates the i th child node, or -1 when the feature value is unseen.
   */
  def predict(features: Vector): Int

  /**
   * get predict child node index by the input feature value.
   * Each categorical feature value has a child node.
   * Each numorical feature has two child nodes
   *
   * @param feature instance value
   * @return an integer indicates the i th child node, or -1 when the feature value is NaN
   */
  def predict(feature: Double): Int

  /**
   * assess whether pure by the feature used to split
   *
   * @return true or false
   */
  def pureFeature(): Boolean

  /**
   * save model to json
   *
   * @return json string
   */
  def toJson: String

}

private[c5] object Split extends Serializable {
  def jValueEncode(value: Split): JValue = {
    val json: JValue = value match {
      case s: CategoricalSplit => {
        (("featureIndex" -> s.featureIndex) ~
          ("categoriesMapKeys" -> JArray(s.categoriesMap.map { x => JInt(x._1) }.toList)) ~
          ("categoriesMapValues" -> JArray(s.categoriesMap.map { x => JInt(x._2) }.toList)))
      }
      case s: EqualFrequencySplit => {
        (("featureIndex" -> s.featureIndex) ~
          ("points" -> JArray(s.points.map { JDouble }.toList)) ~
          ("min" -> JDouble(s.min)) ~
          ("max" -> JDouble(s.max)) ~
          ("threshold" -> Double2JValue.toJValue(s.threshold)) ~
          ("cut" -> s.cut))
      }
      case s: EqualWidthSplit => {
        (("featureIndex" -> s.featureIndex) ~
          ("min" -> JDouble(s.min)) ~
          ("max" -> JDouble(s.max)) ~
          ("numSplit" -> JDouble(s.numSplit)) ~
          ("threshold" -> Double2JValue.toJValue(s.threshold)))
      }
    }
    render(json)
  }

  def jValueDecode(jValue: JValue): Split = {
    implicit val formats = DefaultFormats
    val featureIndex = (jValue \ "featureIndex").extract[Int]
    // Casting to JObject requires the encoded value to be a JSON object. These if-expressions have
    // no else branch, so a missing key yields Unit rather than a number.
    val numSplitExist = jValue.asInstanceOf[JObject].values.get("numSplit")
    val numSplit = if (numSplitExist.isDefined) (jValue \ "numSplit").extract[Int]
    val minExist = jValue.asInstanceOf[JObject].values.get("min")
    val min = if (minExist.isDefined) (jValue \ "min").extract[Double]
    val maxExist = jValue.asInstanceOf[JObject].values.get("max")
    val max = if (maxExist.isDefined) (jValue \ "max").extract[Double]
    val categoriesMapKeys = (jValue \ "categoriesMapKeys").extract[Array[Int]]
    // The split type is chosen by the keys present. Non-empty categoriesMapKeys means categorical,
    // otherwise numSplit means equal width, otherwise it is equal frequency.
    if (categoriesMapKeys == null || categoriesMapKeys.size == 0) {
      if (numSplitExist.isDefined) {
        val split = new EqualWidthSplit(featureIndex, min.asInstanceOf[Double], max.asInstanceOf[Double], numSplit.asInstanceOf[Int])
        split.threshold = Double2JValue.fromJValue(jValue \ "threshold")
        split
      } else {
        val point = (jValue \ "points").extract[Array[Double]]
        val split = new EqualFrequencySplit(featureIndex, point, min.asInstanceOf[Double], max.asInstanceOf[Double])
        split.threshold = Double2JValue.fromJValue(jValue \ "threshold")
        split.cut = (jValue \ "cut").extract[Int]
        split
      }
    } else {
      val categoriesMapValues = (jValue \ "categoriesMapValues").extract[Array[Int]]
      // Keys and values pair by position. The encoder builds both arrays by iterating the same
      // map, so their orders agree.
      val categoriesMap = categoriesMapKeys.zip(categoriesMapValues).toMap[Int, Int]
      new CategoricalSplit(featureIndex, categoriesMap)
    }
  }
}

/**
 * Internal class for split of categorical features
 *
 * @param featureIndex   feature index used to split
 * @param categoriesMap The keys are categories of the feature,
 *                      and the values are the indices of child node which are start from zero.
 */
final private[c5] class CategoricalSplit(
  override val featureIndex: Int,
  var categoriesMap: scala.collection.immutable.Map[Int, Int]) extends Split {

  def getCategories: scala.collection.immutable.Map[Int, Int] = this.categoriesMap

  override def isBelong(features: Vector): Boolean = {
    categoriesMap.contains(features(featureIndex).toInt)
  }

  override def pureFeature(): Boolean = {
    // The split is pure when all seen values map to a single category entry.
    categoriesMap.size == 1
  }

  override def predict(features: Vector): Int = {
    predict(features(featureIndex))
  }

  override def predict(feature: Double): Int = {
    // The feature value is truncated to Int before lookup, so 2.7 looks up category 2.
    val idx = categoriesMap.get(feature.toInt)
    if (idx.isEmpty) {
      // Any category not seen in training, including the value -1, is mapped to -1.
      if (feature == -1) {
        -1
      } else {
        -1
      }
    } else {
      idx.get
    }
  }

  override def equals(o: Any): Boolean = o match {
    case _: CategoricalSplit =>
      featureIndex == o.asInstanceOf[CategoricalSplit].featureIndex && categoriesMap == o.asInstanceOf[CategoricalSplit].categoriesMap
    case _ => false
  }

  override def toJson: String = {
    s"""[{"featureIndex":$featureIndex,
        |"categoriesMapKey":[${categoriesMap.toArray.map(x => x._1).mkString(",")}],
        |"categoriesMapValue":[${categoriesMap.toArray.map(x => x._2).mkString(",")}]}]
        |""".stripMargin

  }

}

/**
 * Internal class for split of numerical features by equal frequency
 *
 * @param featureIndex   feature index used to split
 * @param points         split points
 * @param min            the minimum value of the feature
 * @param max            the maximum value of the feature
 */
final private[c5] class EqualFrequencySplit(
  override val featureIndex: Int,
  val points: Array[Double],
  val min: Double,
  val max: Double) extends Split {

  var threshold: Double = Double.NaN
  var cut = -1

  override def isBelong(features: Vector): Boolean = {
    // Every instance belongs here, whatever its value.
    true
  }

  override def pureFeature(): Boolean = {
    points.size == 1
  }

  override def predict(features: Vector): Int = {
    val feature = features(featureIndex)
    predict(feature)
  }

  override def predict(feature: Double): Int = {
    if (feature.isNaN()) {
      -1
    } else if (threshold.isNaN()) {
      val pos = Arrays.binarySearch(this.points, feature)
      // Exact matches keep their index and misses take the insertion point, so a value equal to a
      // point goes to the lower child. With points [1.0, 3.0]: 2.0 maps to 1, 3.0 maps to 1, 5.0
      // maps to 2.
      if (pos >= 0) pos else if (-pos - 1 >= this.points.length) points.length else -pos - 1
    } else {
      if (feature <= threshold) 0 else 1
    }
  }

  override def equals(o: Any): Boolean = o match {
    case _: EqualFrequencySplit =>
      featureIndex == o.asInstanceOf[EqualFrequencySplit].featureIndex && Arrays.equals(points, o.asInstanceOf[EqualFrequencySplit].points)
    case _ => false
  }

  override def toJson: String = {
    s"""[{"featureIndex":$featureIndex,
        |"points":[${points.mkString(",")}],
        |"min":$min,
        |"max":$max}]
        |""".stripMargin

  }

}

/**
 * Internal class for split of numerical features by equal width
 *
 * @param featureIndex   feature index used to split
 * @param min            the minimum of the feature
 * @param max            the maximium of the feature
 * @param numSplit       the number of split points
 */
final private[c5] class EqualWidthSplit(
  override val featureIndex: Int,
  val min: Double,
  val max: Double,
  val numSplit: Int) extends Split {

  /* the width of each bin */
  val step = (max - min) / numSplit
  var threshold: Double = Double.NaN

  override def isBelong(features: Vector): Boolean = {
    // Any comparison with a NaN threshold is false, so this returns false for every instance until
    // a threshold is set.
    features(featureIndex) <= threshold
  }

  override def pureFeature(): Boolean = {
    // The split is pure when min equals max, in which case step is zero.
    min == max
  }

  override def predict(features: Vector): Int = {
    val feature = features(featureIndex)
    predict(feature)
  }

  override def predict(feature: Double): Int = {
    if (feature.isNaN()) {
      -1
    } else if (threshold.isNaN()) {
      if (feature <= min) {
        0
      } else if (feature > max) {
        numSplit
      } else if (feature == max) {
        numSplit - 1
      } else {
        val idx = ((feature - min) / step).toInt
        // A value exactly on a bin boundary stays in the lower bin. With min 0, max 10, numSplit 5
        // and step 2: 4.0 maps to 2 and 4.5 maps to 3.
        if (feature - min - idx * step == 0) idx else idx + 1
      }
    } else {
      if (feature <= threshold) 0 else 1
    }
  }

  override def equals(o: Any): Boolean = o match {
    case _: EqualWidthSplit =>
      featureIndex == o.asInstanceOf[EqualWidthSplit].featureIndex &&
        min == o.asInstanceOf[EqualWidthSplit].min &&
        max == o.asInstanceOf[EqualWidthSplit].max &&
        numSplit == o.asInstanceOf[EqualWidthSplit].numSplit &&
        java.lang.Double.compare(threshold, o.asInstanceOf[EqualWidthSplit].threshold) == 0
    case _ => false
  }

  override def toJson: String = {
    s"""[{"featureIndex":$featureIndex,
        |"min":$min,
        |"max":$max,
        |"numSplit":$numSplit}]
        |""".stripMargin

  }

}
