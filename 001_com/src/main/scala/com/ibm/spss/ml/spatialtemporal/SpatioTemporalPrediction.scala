package com.ibm.spss.ml.spatialtemporal

import org.apache.spark.ml.Estimator
import org.apache.spark.ml.Model
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.ml.common._

/**
 * Builds the estimator with the manager returned by LocalContainerManager(); to use a different
 * ContainerStateManager, call the case-class constructor directly.
 */
object SpatioTemporalPrediction {
  def apply(): SpatioTemporalPrediction = {
    new SpatioTemporalPrediction(LocalContainerManager())
  }
}

case class SpatioTemporalPrediction (override val manager: ContainerStateManager) extends Estimator[SpatioTemporalPredictionModel]
    with AFEstimator[SpatioTemporalPredictionModel] {
  /**
   * Set once when the instance is built, as "stp_" followed by a random suffix, so every instance
   * gets its own uid, including copies and each instance made through apply.
   */
  val uid = Identifiable.randomUID("stp")
  
  /**
   * None of these params declares a default here, so a param that is never set has no value in the
   * param map. Each setter below goes through Spark's set, which returns this instance, so calls
   * can be chained.
   */
  val enhanceFitRegression = new BooleanParam(this, "enhanceFitRegression", "")
  val targetField = new Param[String](this, "targetField", "")
  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
  val locationFieldList = new StringArrayParam(this, "locationFieldList", "")
  val timeIndexField = new Param[String](this, "timeIndexField", "")
  val intercept = new BooleanParam(this, "intercept", "")
  val computeTypeIII = new BooleanParam(this, "computeTypeIII", "")

  /**
   * This second group is set and stored the same way as the group above; only the value types
   * differ (Boolean, Double, Int, String).
   */
  val computeLocationCluster = new BooleanParam(this, "computeLocationCluster", "")
  val similarityThreshold = new DoubleParam(this, "similarityThreshold", "")
  val topNCluster = new IntParam(this, "topNCluster", "")
  val spatialCovarianceMaxtrixMethod = new Param[String](this, "spatialCovarianceMaxtrixMethod", "")
  val arLag = new IntParam(this, "arLag", "")
  val variogramModelOrder = new DoubleParam(this, "variogramModelOrder", "")
  val significanceLevel = new DoubleParam(this, "significanceLevel", "")
  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  val missingRecordsRatio = new DoubleParam(this, "missingRecordsRatio", "")
  val dataSizeThreshold = new IntParam(this, "dataSizeThreshold", "")
  val compTolerance = new DoubleParam(this, "compTolerance", "")
  val excludeStrCategories = new IntParam(this, "excludeStrCategories", "")
  val convertNumCategories = new IntParam(this, "convertNumCategories", "")
  val modelEffectTestThreshold = new IntParam(this, "modelEffectTestThreshold", "")

  /**
   * The module and component ids are both "stp" for the estimator; the model it makes keeps the
   * module id "stp" but uses the component id "score".
   */
  protected def afModuleId: String = "stp"
  protected def afComponentId: String = "stp"

  /**
   * The result keeps this instance's manager but gets a new uid. Only the params are carried
   * over.
   */
  def copy(extra: ParamMap): SpatioTemporalPrediction = {
    // extractParamMap merges default values, explicitly set values and then extra, in that order,
    // so a value in extra replaces one already set on this instance.
    new SpatioTemporalPrediction(manager)
        .setAllParams(extractParamMap(extra))
  }

  /**
   * The model shares this estimator's manager and gets this estimator's uid as its only input
   * container key. A copy has a new uid, so a model made from a copy points at the copy's uid, not
   * the original's.
   */
  protected def makeScorer: SpatioTemporalPredictionModel = {
    new SpatioTemporalPredictionModel(manager).setInputContainerKeys(List(uid))
  }
  
  def setEnhanceFitRegression(value: Boolean): SpatioTemporalPrediction = set(enhanceFitRegression, value)
  def setTargetField(value: String): SpatioTemporalPrediction = set(targetField, value)
  def setInputFieldList(value: Array[String]): SpatioTemporalPrediction = set(inputFieldList, value)
  def setLocationFieldList(value: Array[String]): SpatioTemporalPrediction = set(locationFieldList, value)
  def setTimeIndexField(value: String): SpatioTemporalPrediction = set(timeIndexField, value)
  def setIntercept(value: Boolean): SpatioTemporalPrediction = set(intercept, value)
  def setComputeTypeIII(value: Boolean): SpatioTemporalPrediction = set(computeTypeIII, value)
  
  def setComputeLocationCluster(value: Boolean): SpatioTemporalPrediction = set(computeLocationCluster , value)
  def setSimilarityThreshold(value: Double): SpatioTemporalPrediction = set(similarityThreshold , value)
  def setTopNCluster(value: Int): SpatioTemporalPrediction = set(topNCluster , value)
  def setSpatialCovarianceMaxtrixMethod(value: String): SpatioTemporalPrediction = set(spatialCovarianceMaxtrixMethod , value)
  def setArLag(value: Int): SpatioTemporalPrediction = set(arLag , value)
  def setVariogramModelOrder(value: Double): SpatioTemporalPrediction = set(variogramModelOrder , value)
  def setSignificanceLevel(value: Double): SpatioTemporalPrediction = set(significanceLevel , value)
  def setConfidenceLevel(value: Double): SpatioTemporalPrediction = set(confidenceLevel , value)
  def setMissingRecordsRatio(value: Double): SpatioTemporalPrediction = set(missingRecordsRatio , value)
  def setDataSizeThreshold(value: Int): SpatioTemporalPrediction = set(dataSizeThreshold , value)
  def setCompTolerance(value: Double): SpatioTemporalPrediction = set(compTolerance , value)
  def setExcludeStrCategories(value: Int): SpatioTemporalPrediction = set(excludeStrCategories , value)
  def setConvertNumCategories(value: Int): SpatioTemporalPrediction = set(convertNumCategories , value)
  def setModelEffectTestThreshold(value: Int): SpatioTemporalPrediction = set(modelEffectTestThreshold , value)
}

case class SpatioTemporalPredictionModel (override val manager: ContainerStateManager) extends Model[SpatioTemporalPredictionModel] 
    with DirectorScorer[SpatioTemporalPredictionModel]{
  /**
   * Like the estimator's uid, this is random per instance and uses the prefix "stp-score", so it
   * never equals the estimator uid that the model holds as its input container key.
   */
  val uid: String = Identifiable.randomUID("stp-score")
  val afModuleId: String = "stp"
  val afComponentId = "score"
  
  val firstSortingTimeIndex = new BooleanParam(this, "firstSortingTimeIndex", "")
  val futureTimeSteps = new IntParam(this, "futureTimeSteps", "")
  /**
   * The field is named cl, but the param's name is "confidenceLevel", the same name as the
   * estimator's param. Any lookup by name, such as getParam("confidenceLevel"), finds this param.
   */
  val cl = new DoubleParam(this, "confidenceLevel", "")
  
  def setFirstSortingTimeIndex(value: Boolean): SpatioTemporalPredictionModel = set(firstSortingTimeIndex, value)
  def setFutureTimeSteps(value: Int): SpatioTemporalPredictionModel = set(futureTimeSteps, value)
  /**
   * Sets the cl field; the setter follows the param's name, not the field's name.
   */
  def setConfidenceLevel(value: Double): SpatioTemporalPredictionModel = set(cl , value)
  
  def copy(extra: ParamMap): SpatioTemporalPredictionModel = {
    // Like the estimator's copy, this keeps the same manager; only the uid is new.
    new SpatioTemporalPredictionModel(manager).setAllParams(extractParamMap(extra))
  }
  
}
