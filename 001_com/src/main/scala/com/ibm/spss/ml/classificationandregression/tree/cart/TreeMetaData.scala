package com.ibm.spss.ml.classificationandregression.tree.cart

import com.ibm.spss.ml.classificationandregression.tree.cart.Criterion.Criterion
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructField
import com.ibm.spss.ml.classificationandregression.tree.cart.split._

/**
 * Information required during tree building
 */
trait TreeMetaData {
  val classNum: Int  // Number of class, equal to 1 in regression
  val label: String  // Name for the label column
  val features: List[String] // List of model effect column names
  val featureInfos: Map[String, StatInfo] // Mapping from name to StateInfo for label and predictors
  val criterion: Criterion // Criterion for finding the best split
  val nW: Double // Weighted count of cases
  val nwJs: Array[Double] // Weighted count of each class in the label
  val cost: Array[Double] // Array storing misclassification cost in classification
  val prior: Array[Double] // Prior probabilities for the target categories
  val combinations: Combinations // Method for find combinations of categorical predictor
}

object TreeMetaData {
  /**
   * Obtain information from the DataFrame and parameters set by users
   */
  def fromDataFrameAndParams(df: DataFrame, catParam: CARTParams, catDPParams: CARTDPParams): TreeMetaData = {
    new TreeMetaData {
      val features = catParam.getInputFieldList.toList
      val label = catParam.getTargetField
      // Keeps schema order and drops every column that is neither a feature nor the label.
      private val infos = df.schema.fields.withFilter(x => {
        features.contains(x.name) || x.name == label
      }).map { f => f.name -> StatInfo.fromStructField(f) }
      val featureInfos = infos.toMap
      val classNum = {
        // Throws NoSuchElementException if the label column is missing from the schema or carries
        // no name match.
        val srcNum = featureInfos.get(label).get.featureNum
        srcNum
      }
      val criterion = Criterion.withName(catParam.getSplitCriteriaForCategory)
      val nW = df.count().toDouble
      val nwJs = new Array[Double](featureInfos.get(label).get.featureNum)
      // A flat classNum by classNum matrix, e.g. 3 classes give 9 entries.
      val cost = new Array[Double](featureInfos.get(label).get.featureNum * featureInfos.get(label).get.featureNum)
      val prior = new Array[Double](featureInfos.get(label).get.featureNum)
      // Uses the natural log, e.g. 10 bins gives log(11) ≈ 2.40, truncated to 2, plus 1, so the
      // limit is 3.
      val combinations = new ExhaustiveCombinations(math.log(catDPParams.getNumOfBins + 1).toInt + 1)
    }
  }
}

/**
 * Information of variables
 */
sealed trait StatInfo {
  def name: String // name of the field
  def index: Option[Int] // index in the row
  def featureNum: Int // number of values for the field
  def ordered: Boolean // ordinal categorical or not
}

/**
 * Information of categorical variables
 */
case class CatInfo(name: String,
                   index: Option[Int],
                   featureNum: Int,// number of categories
                   override val ordered: Boolean,
                   labels: Option[List[String]], // labels of categorical values
                   missingReplace: Int) extends StatInfo

/**
 * Information of continuous variables
 * bins: cut points for the variable
 */
case class ContInfo(name: String,
                    index: Option[Int],
                    bins: Option[List[Double]],
                    mean: Option[Double]) extends StatInfo {
  val featureNum = 1
  val ordered = false
}

/**
 * Singleton object for obtaining StatInfo
 */
object StatInfo {
  /**
   * Obtain StatInfo(ContInfo/CatInfo) according to StructField metadata
   */
  def fromStructField(field: StructField): StatInfo = {
    val featureNum = if (field.metadata.contains(TreeMetaKeys.featureNum)) {
      // The Long is narrowed to Int, so values beyond the Int range wrap.
      field.metadata.getLong(TreeMetaKeys.featureNum).toInt
    } else {
      1
    }
    val index = if (field.metadata.contains(TreeMetaKeys.index)) Some(field.metadata.getLong(TreeMetaKeys.index).toInt) else None
    // Only more than one value makes a field categorical, so a field without this key, or with one
    // category, becomes a ContInfo.
    if (featureNum > 1) {
      val isOrdered = if (field.metadata.contains(TreeMetaKeys.ordered)) {
        field.metadata.getBoolean(TreeMetaKeys.ordered)
      } else {
        false
      }
      val values = if (field.metadata.contains(TreeMetaKeys.values)) {
        Some(field.metadata.getStringArray(TreeMetaKeys.values).toList)
      } else {
        None
      }
      val mode = if (field.metadata.contains(TreeMetaKeys.valueCounts)) {
        // Tuples compare by count first, then by index, so a tie on the highest count picks the
        // larger index. An empty count array throws here.
        Some(field.metadata.getLongArray(TreeMetaKeys.valueCounts).zipWithIndex.max._2)
      } else {
        None
      }
      // -1 marks that no value counts were given, so no mode is known.
      new CatInfo(field.name, index, featureNum, isOrdered, values, mode.getOrElse(-1))
    } else {
      val bins = if (field.metadata.contains(TreeMetaKeys.bins)) {
        Some(field.metadata.getDoubleArray(TreeMetaKeys.bins).toList)
      } else {
        None
      }
      val mean = if (field.metadata.contains(TreeMetaKeys.mean)) {
        Some(field.metadata.getDouble(TreeMetaKeys.mean))
      } else {
        None
      }
      new ContInfo(field.name, index, bins, mean)
    }
  }
}
