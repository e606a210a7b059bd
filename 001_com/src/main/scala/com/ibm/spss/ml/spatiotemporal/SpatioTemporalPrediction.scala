/*
 * Defines a Spark ML estimator whose only logic is holding spatio-temporal settings as params, and
 * the scoring model it produces. makeScorer builds that model on the same container state manager
 * and keys its input to the estimator's uid. The model keeps its own params for scoring. Both
 * classes copy themselves with the same manager and a fresh uid, and each companion object
 * supplies reading through SPSSDefaultReadable.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.utils.SPSSDefaultReadable

/**
 * apply() builds an estimator with a LocalContainerManager and a random "stp" uid.
 */
object SpatioTemporalPrediction extends SPSSDefaultReadable[SpatioTemporalPrediction] {
  def apply() = new SpatioTemporalPrediction
}

/**
 * The manager is shared with the model built in makeScorer, so estimator and model work against
 * one container state.
 */
case class SpatioTemporalPrediction(
  override val manager: ContainerStateManager = LocalContainerManager(),
  override val uid: String = Identifiable.randomUID("stp")
)
  extends ImpleSPSSEstimator[SpatioTemporalPredictionModel]
  with AFEstimator[SpatioTemporalPredictionModel] {

  /**
   * None of these params gets a default or a doc string here, so each one holds a value only after
   * its setter below has been called.
   */
  val targetField = new Param[String](this, "targetField", "")
  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
  val locationFieldList = new StringArrayParam(this, "locationFieldList", "")
  val timeIndexField = new Param[String](this, "timeIndexField", "")
  val intercept = new BooleanParam(this, "intercept", "")
  val computeTypeIII = new BooleanParam(this, "computeTypeIII", "")
  val computeLocationCluster = new BooleanParam(this, "computeLocationCluster", "")
  val similarityThreshold = new DoubleParam(this, "similarityThreshold", "")
  val topNCluster = new IntParam(this, "topNCluster", "")
  val spatialCovarianceMatrixMethod = new Param[String](this, "spatialCovarianceMatrixMethod", "")
  val arLag = new IntParam(this, "arLag", "")
  val variogramModelOrder = new DoubleParam(this, "variogramModelOrder", "")
  val significanceLevel = new DoubleParam(this, "significanceLevel", "")
  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  val missingRecordsRatio = new DoubleParam(this, "missingRecordsRatio", "")
  val compTolerance = new DoubleParam(this, "compTolerance", "")
  val excludeStrCategories = new IntParam(this, "excludeStrCategories", "")
  val convertNumCategories = new IntParam(this, "convertNumCategories", "")

  /**
   * The estimator's module and component ids are both "stp". The model below keeps module "stp"
   * but uses component "score".
   */
  override protected def afModuleId: String = {
    "stp"
  }
  override protected def afComponentId: String = {
    "stp"
  }

  /**
   * Param values and the manager carry over; the copy gets a new uid.
   */
  override def copy(extra: org.apache.spark.ml.param.ParamMap): SpatioTemporalPrediction = {
    SpatioTemporalPrediction(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * runingMode and modelParamMap are ignored. The model gets this estimator's manager and this uid
   * as its only input container key. For example, with uid "stp_ab12" the model reads containers
   * stored under "stp_ab12". No estimator params are copied onto the model.
   */
  override protected def makeScorer(
    runingMode: Int,
    modelParamMap: ParamMap
  ): SpatioTemporalPredictionModel = {
    new SpatioTemporalPredictionModel(manager)
      .setInputContainerKeys(List(uid))
  }

  /**
   * Each setter returns the result of set, which is this instance, so calls can be chained.
   */
  def setTargetField(value: String): SpatioTemporalPrediction = set(targetField, value)

  def setInputFieldList(value: Array[String]): SpatioTemporalPrediction = set(inputFieldList, value)

  def setLocationFieldList(value: Array[String]): SpatioTemporalPrediction = set(locationFieldList, value)

  def setTimeIndexField(value: String): SpatioTemporalPrediction = set(timeIndexField, value)

  def setIntercept(value: Boolean): SpatioTemporalPrediction = set(intercept, value)

  def setComputeTypeIII(value: Boolean): SpatioTemporalPrediction = set(computeTypeIII, value)

  def setComputeLocationCluster(value: Boolean): SpatioTemporalPrediction = set(computeLocationCluster, value)

  def setSimilarityThreshold(value: Double): SpatioTemporalPrediction = set(similarityThreshold, value)

  def setTopNCluster(value: Int): SpatioTemporalPrediction = set(topNCluster, value)

  def setSpatialCovarianceMatrixMethod(value: String): SpatioTemporalPrediction = set(spatialCovarianceMatrixMethod, value)

  def setArLag(value: Int): SpatioTemporalPrediction = set(arLag, value)

  def setVariogramModelOrder(value: Double): SpatioTemporalPrediction = set(variogramModelOrder, value)

  def setSignificanceLevel(value: Double): SpatioTemporalPrediction = set(significanceLevel, value)

  def setConfidenceLevel(value: Double): SpatioTemporalPrediction = set(confidenceLevel, value)

  def setMissingRecordsRatio(value: Double): SpatioTemporalPrediction = set(missingRecordsRatio, value)

  def setCompTolerance(value: Double): SpatioTemporalPrediction = set(compTolerance, value)

  def setExcludeStrCategories(value: Int): SpatioTemporalPrediction = set(excludeStrCategories, value)

  def setConvertNumCategories(value: Int): SpatioTemporalPrediction = set(convertNumCategories, value)

}

/**
 * Unlike the estimator, the manager has no default here, so callers must pass one. The uid prefix
 * is "stp-score".
 */
case class SpatioTemporalPredictionModel(
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("stp-score")
)
  extends ImpleSPSSModel[SpatioTemporalPredictionModel]
  with DirectorScorer[SpatioTemporalPredictionModel] {

  override protected val afModuleId: String = "stp"
  override protected val afComponentId: String = "score"

  /**
   * These params belong to the model and are separate objects from the estimator's params. Setting
   * confidenceLevel on the estimator does not set this one, because makeScorer passes no params
   * across.
   */
  val futureTimeSteps = new IntParam(this, "futureTimeSteps", "")
  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")

  def setFutureTimeSteps(value: Int): SpatioTemporalPredictionModel = set(futureTimeSteps, value)

  def setConfidenceLevel(value: Double): SpatioTemporalPredictionModel = set(confidenceLevel, value)

  /**
   * A new instance on the same manager takes the param values, and the uid falls back to a fresh
   * random "stp-score" id.
   */
  override def copy(extra: org.apache.spark.ml.param.ParamMap): SpatioTemporalPredictionModel = {
    new SpatioTemporalPredictionModel(manager).setAllParams(extractParamMap(extra))
  }
}

/**
 * Gives the model a companion reader through SPSSDefaultReadable, matching the estimator's
 * companion.
 */
object SpatioTemporalPredictionModel extends SPSSDefaultReadable[SpatioTemporalPredictionModel] {
}
