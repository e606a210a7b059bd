package com.ibm.spss.ml.classificationandregression.tree.cart.split

import com.ibm.spss.ml.classificationandregression.tree.cart._
import com.ibm.spss.ml.classificationandregression.tree.cart.common.Double2JValue._
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata._
import org.json4s.JsonAST.JObject
import org.json4s.JsonDSL.{ double2jvalue, int2jvalue, jobject2assoc, pair2Assoc, pair2jvalue }
import org.json4s.jackson.JsonMethods.render
import org.json4s.DefaultFormats
import org.json4s.JValue
import org.json4s.JArray

/**
 * Abstract class for a split in the node of a decision tree
 *
 */
sealed abstract private[cart] class Split {

  /**
   * Holds one count per target category. The constructors default it to two zeros.
   */
  val freqCounts: Array[Long] // the number of cases for each target category

  /** impurity at the node */
  def impurity: Double

  /** index of the feature to split on */
  def index: Int

  /** returns true if a feature goes to the left child */
  def isLeft(row: Array[Double]): Boolean

  /** improvement due to the split measured by definition of impurity */
  def improvement: Double

  /** the necessary method to compute the size of the split object */
  def bytes: Long

  def toDebugString: String
}

/**
 * Utility methods to save Split and load Split object
 *
 */
private[cart] object Split {

  import org.json4s._

  /**
   * Convert a Split object to Json format
   *
   */
  def jValueEncode(value: Split): JValue = {
    // Split is sealed and has exactly these two subclasses, so this match covers every case. A new
    // subclass needs a case here and a branch in jValueDecode.
    val json = value match {
      case split: CategoricalSplit => {
        (("index" -> split.index) ~
          ("freqCounts" -> JArray(split.freqCounts.map(x => JInt(x)).toList)) ~
          ("left" -> JArray(split.left.map(x => JDouble(x)).toList)) ~
          ("right" -> JArray(split.right.map(x => JDouble(x)).toList)) ~
          ("improvement" -> toJValue(split.improvement)) ~
          ("impurity" -> toJValue(split.impurity)))
      }
      case split: ContinuousSplit => {
        (("index" -> split.index) ~
          ("freqCounts" -> JArray(split.freqCounts.map(x => JInt(x)).toList)) ~
          ("point" -> split.point) ~
          ("improvement" -> toJValue(split.improvement)) ~
          ("impurity" -> toJValue(split.impurity)))
      }
    }
    render(json)
  }

  /**
   * Retrieve Split object from parsed Json
   *
   */
  def jValueDecode(jValue: JValue): Split = {

    // DefaultFormats is needed for extract. A missing or mistyped field throws MappingException.
    implicit val formats = DefaultFormats
    val index = (jValue \ "index").extract[Int]
    val freqCounts = (jValue \ "freqCounts").extract[Array[Long]]
    // The split kind is told apart only by whether a "point" key exists, so categorical JSON must
    // never carry one. The cast throws ClassCastException if the value is not a JSON object.
    val pointExist = jValue.asInstanceOf[JObject].values.get("point")
    // These mirror the toJValue calls in jValueEncode, so the encoding of improvement and impurity
    // must stay symmetric in both methods.
    val improvement = fromJValue(jValue \ "improvement")
    val impurity = fromJValue(jValue \ "impurity")

    if (pointExist.isDefined) {
      val point = (jValue \ "point").extract[Double]
      ContinuousSplit(index, point, impurity, improvement, freqCounts)
    } else {
      val left = (jValue \ "left").extract[Array[Double]]
      val right = (jValue \ "right").extract[Array[Double]]
      CategoricalSplit(index, left, right, impurity, improvement, freqCounts)
    }
  }

  /**
   * Find the best splitter for the node based on the aggregated statistics for a given feature
   *
   * @param index feature index
   * @param predictorStats aggregated statistic for a feature
   * @param treeMetaData tree metadata
   * @param combinations combinations of subset used to calculating splitter
   * @param nwJs node's number of weight for each target
   *
   * @return the node's best splitter based on a feature, 'None' if none splitter exists,
   */
  def findFromStatistics(
    index: Int,
    predictorStats: PredictorAccumStats,
    treeMetaData: TreeMetaData,
    combinations: Combinations,
    nwJs: Array[Double]): Option[Split] = {

    predictorStats match {
      case csStats: ClassificationAccumStats =>
        treeMetaData.criterion match {
          case Criterion.Gini =>
            GiniSplit.findGiniSplit(index, csStats, treeMetaData, combinations, nwJs)

          case Criterion.Twoing =>
            TwoingSplit.findTwoingSplit(index, csStats, treeMetaData, combinations, nwJs)

          // Ordered twoing is used only when the target is ordered. Otherwise the criterion falls
          // through to the Gini default below.
          case Criterion.OrderedTwoing if treeMetaData.orderedTarget =>
            OrderedTwoingSplit.findOrderedTwoingSplit(index, csStats, treeMetaData, combinations, nwJs)

          case _ =>
            GiniSplit.findGiniSplit(index, csStats, treeMetaData, combinations, nwJs)
        }

      case rsStats: RegressionAccumStats =>
        LSDSplit.findLSDSplit(index, rsStats, treeMetaData, combinations, nwJs)
      // Any other statistics type throws NotImplementedError rather than returning None.
      case _ => ???
    }
  }
}

/**
 * Split for categorical feature
 *
 * @param index feature index
 * @param left the index of the categories sending to the left
 * @param right the index of the categories sending to the right
 * @param impurity impurity at the node
 * @param improvement improvement at the node
 * @param freqCounts frequency of each category
 */
private[cart] case class CategoricalSplit(
    val index: Int,
    val left: Array[Double],
    val right: Array[Double],
    val impurity: Double,
    override val improvement: Double = 0.0,
    override val freqCounts: Array[Long] = Array[Long](0, 0)) extends Split {

  /** memory used by a split (Double: 8 bytes & Int :4 bytes) */
  override val bytes: Long = 4 + 8 + left.length * 8

  /**
   * Membership is an exact Double equality test on category codes. A value listed in neither left
   * nor right makes both isLeft and isRight false.
   */
  override def isLeft(row: Array[Double]): Boolean = left.indexOf(row(index)) >= 0

  def isRight(row: Array[Double]): Boolean = right.indexOf(row(index)) >= 0

  override def toDebugString: String =
    s""""index":$index,"left":[${left.mkString(",")}],"right":[${right.mkString(",")}],"impurity":$impurity,"improvement":$improvement,"freqCounts":[${freqCounts.mkString(",")}]"""
}

/**
 * Split for continuous feature
 * @param index feature index
 * @param point threshold value
 * @param impurity impurity at the node
 * @param improvement improvement at the node
 * @param freqCounts frequency of each category
 */
private[cart] case class ContinuousSplit(
    val index: Int,
    val point: Double,
    val impurity: Double,
    override val improvement: Double = 0.0,
    override val freqCounts: Array[Long] = Array[Long](0, 0)) extends Split {

  /** memory used by a split (Double: 8 bytes & Int :4 bytes) */
  override val bytes: Long = 2 * 8 + 4

  /**
   * A value equal to the threshold goes left. NaN fails every comparison, so a NaN value always
   * goes right.
   */
  override def isLeft(row: Array[Double]): Boolean = row(index) <= point

  override def toDebugString: String =
    s""""index":$index,"left":$point,"impurity":$impurity,"improvement":$improvement,"freqCounts":[${freqCounts.mkString(",")}]"""

  /**
   * Generate a new ContinuousSplit object with new threshold value
   *
   * @param p threshold value
   *
   * @return ContinuousSplit object with updated threshold value
   */
  def withPoint(p: Double) = copy(point = p)
}
