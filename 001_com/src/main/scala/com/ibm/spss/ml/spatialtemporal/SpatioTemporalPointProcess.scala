/*
 * Defines a Spark Estimator for a spatio-temporal point process and the Model that scores with it,
 * both driven by a ContainerStateManager that is passed in or, through the companion's apply,
 * created locally. The estimator holds the fitting settings as Spark params, and the model holds
 * the scoring settings. makeScorer is how the estimator produces its model: the new model gets the
 * same manager and the estimator's uid as its only input container key. Both classes rebuild
 * themselves in copy from the same manager plus a merged param map. The AF traits use the module
 * and component ids to pick what runs.
 */
package com.ibm.spss.ml.spatialtemporal

import org.apache.spark.ml.param._
import com.ibm.spss.ml.common.LocalContainerManager
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.ml.common.ContainerStateManager
import org.apache.spark.ml.Estimator
import org.apache.spark.ml.Model
import com.ibm.spss.ml.common.AFEstimator
import com.ibm.spss.ml.common.DirectorScorer

object SpatioTemporalPointProcess {
  /**
   * Gives a fresh LocalContainerManager for callers that have none; the constructor takes any
   * ContainerStateManager.
   */
  def apply() = new SpatioTemporalPointProcess(LocalContainerManager())
}

// uid is an early definition so that it is already set when the traits create their params
case class SpatioTemporalPointProcess(override val manager: ContainerStateManager) extends {
  /**
   * The "ppm" prefix plus a random suffix makes each instance's uid unique. As a case class,
   * equality and hashing use only the manager, so two estimators on one manager compare equal even
   * with different uids and params.
   */
  val uid = Identifiable.randomUID("ppm")
} with Estimator[SpatioTemporalPointProcessModel]
    with AFEstimator[SpatioTemporalPointProcessModel] {

  /**
   * Both classes share the module id "ppm"; only the component id separates fitting ("ppm" here)
   * from scoring ("score" in the model).
   */
  protected def afModuleId: String = "ppm"

  protected def afComponentId: String = "ppm"

  /**
   * The model reads its input under this estimator's uid, so the link breaks if the uid changes
   * between fitting and scoring. The manager is passed on rather than copied, so the model uses
   * the same state.
   */
  protected def makeScorer = new SpatioTemporalPointProcessModel(manager).setInputContainerKeys(List(uid))

  /**
   * Values in extra override this instance's values, because extractParamMap merges them last. The
   * copy gets a new random uid but the same manager.
   */
  def copy(extra: ParamMap) =
    (new SpatioTemporalPointProcess(manager)).setAllParams(this.extractParamMap(extra))

  /* ------------- SpatioTemporalPointProcess Parameters ---------------*/

  val targetField = new Param[String](this, "targetField", "")
  /**
   * None of the params has a default here, so extractParamMap and copy carry only values set
   * through these setters. Each setter returns this for chaining.
   */
  def setTargetField(value: String): SpatioTemporalPointProcess = set(targetField, value)

  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
  def setInputFieldList(value: Array[String]): SpatioTemporalPointProcess = set(inputFieldList, value)

  val locationFieldList = new StringArrayParam(this, "locationFieldList", "")
  def setLocationFieldList(value: Array[String]): SpatioTemporalPointProcess = set(locationFieldList, value)

  val areaSizeField = new Param[String](this, "areaSizeField", "")
  def setAreaSizeField(value: String): SpatioTemporalPointProcess = set(areaSizeField, value)

  val timeIndexField = new Param[String](this, "timeIndexField", "")
  def setTimeIndexField(value: String): SpatioTemporalPointProcess = set(timeIndexField, value)

  val intercept = new BooleanParam(this, "intercept", "")
  def setIntercept(value: Boolean): SpatioTemporalPointProcess = set(intercept, value)

  val computeTypeIII = new BooleanParam(this, "computeTypeIII", "")
  def setComputeTypeIII(value: Boolean): SpatioTemporalPointProcess = set(computeTypeIII, value)

  val computeLocationCluster = new BooleanParam(this, "computeLocationCluster", "")
  def setComputeLocationCluster(value: Boolean): SpatioTemporalPointProcess = set(computeLocationCluster, value)

  val similarityThreshold = new DoubleParam(this, "similarityThreshold", "")
  def setSimilarityThreshold(value: Double): SpatioTemporalPointProcess = set(similarityThreshold, value)

  val topNCluster = new IntParam(this, "topNCluster", "")
  def setTopNCluster(value: Int): SpatioTemporalPointProcess = set(topNCluster, value)

  val arLag = new IntParam(this, "arLag", "")
  def setArLag(value: Int): SpatioTemporalPointProcess = set(arLag, value)

  val significanceLevel = new DoubleParam(this, "significanceLevel", "")
  def setSignificanceLevel(value: Double): SpatioTemporalPointProcess = set(significanceLevel, value)

  val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
  def setConfidenceLevel(value: Double): SpatioTemporalPointProcess = set(confidenceLevel, value)

  val missingRecordsRatio = new DoubleParam(this, "missingRecordsRatio", "")
  def setMissingRecordsRatio(value: Double): SpatioTemporalPointProcess = set(missingRecordsRatio, value)

  val targetCountThreshold = new IntParam(this, "targetCountThreshold", "")
  def setTargetCountThreshold(value: Int): SpatioTemporalPointProcess = set(targetCountThreshold, value)

  val dataSizeThreshold = new IntParam(this, "dataSizeThreshold", "")
  def setDataSizeThreshold(value: Int): SpatioTemporalPointProcess = set(dataSizeThreshold, value)

  val compTolerance = new DoubleParam(this, "compTolerance", "")
  def setCompTolerance(value: Double): SpatioTemporalPointProcess = set(compTolerance, value)

  val excludeStrCategories = new IntParam(this, "excludeStrCategories", "")
  def setExcludeStrCategories(value: Int): SpatioTemporalPointProcess = set(excludeStrCategories, value)

  val convertNumCategories = new IntParam(this, "convertNumCategories", "")
  def setConvertNumCategories(value: Int): SpatioTemporalPointProcess = set(convertNumCategories, value)

  val modelEffectTestThreshold = new IntParam(this, "modelEffectTestThreshold", "")
  def setModelEffectTestThreshold(value: Int): SpatioTemporalPointProcess = set(modelEffectTestThreshold, value)

}

// uid is an early definition so that it is already set when the traits create their params
case class SpatioTemporalPointProcessModel(override val manager: ContainerStateManager) extends {
  /**
   * The "ppm-score" prefix keeps the model's uid apart from the estimator's "ppm" uids.
   */
  val uid = Identifiable.randomUID("ppm-score")
} with Model[SpatioTemporalPointProcessModel]
    with DirectorScorer[SpatioTemporalPointProcessModel] {

  val afModuleId: String = "ppm"

  val afComponentId: String = "score"

  /* ------------- SpatioTemporalPointProcessModel Scoring Parameters ---------------*/

  val firstSortingTimeIndex = new BooleanParam(this, "firstSortingTimeIndex", "")
  def setFirstSortingTimeIndex(value: Boolean): SpatioTemporalPointProcessModel = set(firstSortingTimeIndex, value)

  val futureTimeSteps = new IntParam(this, "futureTimeSteps", "")
  def setFutureTimeSteps(value: Int): SpatioTemporalPointProcessModel = set(futureTimeSteps, value)

  /**
   * The field is named cl, but the param is named "confidenceLevel", and ParamMaps and the setter
   * use that name. It is a separate param from the estimator's confidenceLevel because each param
   * belongs to its own parent uid.
   */
  val cl = new DoubleParam(this, "confidenceLevel", "")
  def setConfidenceLevel(value: Double): SpatioTemporalPointProcessModel = set(cl, value)

  /**
   * Mirrors the estimator's copy. The copy keeps the same manager but gets a new uid, and the
   * params are merged with extra taking priority.
   */
  def copy(extra: ParamMap) =
    (new SpatioTemporalPointProcessModel(manager)).setAllParams(this.extractParamMap(extra))

}
