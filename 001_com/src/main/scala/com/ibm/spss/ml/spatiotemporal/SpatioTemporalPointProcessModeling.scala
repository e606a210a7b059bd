/*
 * Declares a Spark ML estimator for spatio-temporal point process modeling and the scorer it
 * produces, both configured through typed Param fields whose fluent setters return the same
 * instance. The estimator builds its scorer in makeScorer, handing it the same
 * ContainerStateManager and a single input container key equal to the estimator's uid. The
 * scorer's input is therefore keyed by that uid. Both classes name their backend through
 * afModuleId and afComponentId: they share module "ppm" and differ only in component. Companion
 * objects supply default-readable loading.
 */
package com.ibm.spss.ml.spatiotemporal

import com.ibm.spss.ml.common.{AFEstimator, ContainerStateManager, DirectorScorer, ImpleSPSSEstimator, ImpleSPSSModel, LocalContainerManager}
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.ml.utils.SPSSDefaultReadable

/**
 * A LocalContainerManager and a random "ppm"-prefixed uid are the defaults. The uid is more than
 * an identity, because makeScorer reuses it as the scorer's container key. Estimators sharing one
 * manager are kept apart only by distinct uids.
 */
case class SpatioTemporalPointProcessModeling(override val manager: ContainerStateManager = LocalContainerManager(),
                                              override val uid: String = Identifiable.randomUID("ppm"))
extends ImpleSPSSEstimator[SpatioTemporalPointProcessModel]
with AFEstimator[SpatioTemporalPointProcessModel] {

  /**
   * No default is declared for any param in this class. Reading one that was never set through
   * Spark's getOrDefault throws, so set every value the fit needs first.
   */
  val targetField: Param[String] = new Param[String](this, "targetField", "")
  /**
   * Each setter stores the value with set and returns this estimator, so calls chain, e.g.
   * setArLag(2).setIntercept(true).
   */
  def setTargetField(value: String): SpatioTemporalPointProcessModeling = set(targetField, value)
  val inputFieldList: StringArrayParam = new StringArrayParam(this, "inputFieldList", "")
  def setInputFieldList(value: Array[String]): SpatioTemporalPointProcessModeling = set(inputFieldList, value)
  val locationFieldList: StringArrayParam = new StringArrayParam(this, "locationFieldList", "")
  def setLocationFieldList(value: Array[String]): SpatioTemporalPointProcessModeling = set(locationFieldList, value)
  val areaSizeField: Param[String] = new Param[String](this, "areaSizeField", "")
  def setAreaSizeField(value: String): SpatioTemporalPointProcessModeling = set(areaSizeField, value)
  val timeIndexField: Param[String] = new Param[String](this, "timeIndexField", "")
  def setTimeIndexField(value: String): SpatioTemporalPointProcessModeling = set(timeIndexField, value)
  val intercept: BooleanParam = new BooleanParam(this, "intercept", "")
  def setIntercept(value: Boolean): SpatioTemporalPointProcessModeling = set(intercept, value)
  val computeTypeIII: BooleanParam = new BooleanParam(this, "computeTypeIII", "")
  def setComputeTypeIII(value: Boolean): SpatioTemporalPointProcessModeling = set(computeTypeIII, value)
  val computeLocationCluster: BooleanParam = new BooleanParam(this, "computeLocationCluster", "")
  def setComputeLocationCluster(value: Boolean): SpatioTemporalPointProcessModeling = set(computeLocationCluster, value)
  val similarityThreshold: DoubleParam = new DoubleParam(this, "similarityThreshold", "")
  def setSimilarityThreshold(value: Double): SpatioTemporalPointProcessModeling = set(similarityThreshold, value)
  val topNCluster: IntParam = new IntParam(this, "topNCluster", "")
  def setTopNCluster(value: Int): SpatioTemporalPointProcessModeling = set(topNCluster, value)
  val arLag: IntParam = new IntParam(this, "arLag", "")
  def setArLag(value: Int): SpatioTemporalPointProcessModeling = set(arLag, value)
  val significanceLevel: DoubleParam = new DoubleParam(this, "significanceLevel", "")
  def setSignificanceLevel(value: Double): SpatioTemporalPointProcessModeling = set(significanceLevel, value)
  val confidenceLevel: DoubleParam = new DoubleParam(this, "confidenceLevel", "")
  def setConfidenceLevel(value: Double): SpatioTemporalPointProcessModeling = set(confidenceLevel, value)
  val missingRecordsRatio: DoubleParam = new DoubleParam(this, "missingRecordsRatio", "")
  def setMissingRecordsRatio(value: Double): SpatioTemporalPointProcessModeling = set(missingRecordsRatio, value)
  val targetCountThreshold: IntParam = new IntParam(this, "targetCountThreshold", "")
  def setTargetCountThreshold(value: Int): SpatioTemporalPointProcessModeling = set(targetCountThreshold, value)
  val compTolerance: DoubleParam = new DoubleParam(this, "compTolerance", "")
  def setCompTolerance(value: Double): SpatioTemporalPointProcessModeling = set(compTolerance, value)
  val excludeStrCategories: IntParam = new IntParam(this, "excludeStrCategories", "")
  def setExcludeStrCategories(value: Int): SpatioTemporalPointProcessModeling = set(excludeStrCategories, value)
  val convertNumCategories: IntParam = new IntParam(this, "convertNumCategories", "")
  def setConvertNumCategories(value: Int): SpatioTemporalPointProcessModeling = set(convertNumCategories, value)

  /**
   * These ids pick the fitting component, module "ppm" and component "ppm". The scorer keeps the
   * module and switches the component to "score".
   */
  override protected def afModuleId: String = "ppm"
  override protected def afComponentId: String = "ppm"

  /**
   * The scorer shares this estimator's manager and gets a one-element key list holding this
   * estimator's uid. It receives no other param values here.
   */
  override protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): SpatioTemporalPointProcessModel = {
    new SpatioTemporalPointProcessModel(manager)
      .setInputContainerKeys(List(uid))
  }

  /**
   * The copy shares the manager but takes a fresh random uid from the default argument, so a
   * scorer built from it is keyed differently. extractParamMap(extra) merges this instance's
   * values with extra, and extra wins on conflicts.
   */
  override def copy(extra: ParamMap): SpatioTemporalPointProcessModeling = {
    new SpatioTemporalPointProcessModeling(manager).setAllParams(extractParamMap(extra))
  }

}

/**
 * The companion provides reading of saved estimators. The zero-argument apply builds one with both
 * defaults.
 */
object SpatioTemporalPointProcessModeling extends SPSSDefaultReadable[SpatioTemporalPointProcessModeling] {
  def apply(): SpatioTemporalPointProcessModeling = new SpatioTemporalPointProcessModeling()
}

/**
 * The manager has no default here and must be passed in, as makeScorer does. The uid gets the
 * "ppm-score" prefix.
 */
case class SpatioTemporalPointProcessModel(override val manager: ContainerStateManager,
                                           override val uid: String = Identifiable.randomUID("ppm-score"))
extends ImpleSPSSModel[SpatioTemporalPointProcessModel]
with DirectorScorer[SpatioTemporalPointProcessModel] {

  val futureTimeSteps: IntParam = new IntParam(this, "futureTimeSteps", "")
  def setFutureTimeSteps(value: Int): SpatioTemporalPointProcessModel = set(futureTimeSteps, value)
  /**
   * This Param belongs to the scorer and is separate from the estimator's confidenceLevel.
   * makeScorer does not carry the estimator's value across, so set it here for scoring.
   */
  val confidenceLevel: DoubleParam = new DoubleParam(this, "confidenceLevel", "")
  def setConfidenceLevel(value: Double): SpatioTemporalPointProcessModel = set(confidenceLevel, value)

  override protected val afModuleId: String = "ppm"
  override protected val afComponentId: String = "score"

  /**
   * As in the estimator, the copy keeps the manager but gets a new random uid.
   */
  override def copy(extra: ParamMap): SpatioTemporalPointProcessModel = {
    new SpatioTemporalPointProcessModel(manager).setAllParams(extractParamMap(extra))
  }

}

object SpatioTemporalPointProcessModel extends SPSSDefaultReadable[SpatioTemporalPointProcessModel]
