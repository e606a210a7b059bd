/*
 * Defines a Spark ML estimator for spatio-temporal clustering and the model it produces, both
 * working through a shared ContainerStateManager. The estimator holds its clustering settings as
 * typed Spark params with chainable setters, and mixes in ImpleSPSSEstimator and AFEstimator for
 * its remaining behaviour. makeScorer builds the model on the same manager and points its input
 * container keys at the estimator's uid. Scoring behaviour on the model comes from IdentityScorer.
 * Both companion objects extend SPSSDefaultReadable.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.utils.SPSSDefaultReadable

/**
 * Companion adds a no-argument apply, which uses the default manager and uid of the case class.
 */
object SpatioTemporalCluster extends SPSSDefaultReadable[SpatioTemporalCluster] {
  def apply(): SpatioTemporalCluster =
    new SpatioTemporalCluster()
}

/**
 * Without arguments, manager is a new LocalContainerManager and uid is a random id with the prefix
 * "stc".
 */
case class SpatioTemporalCluster(
  override val manager: ContainerStateManager = LocalContainerManager(),
  override val uid: String = Identifiable.randomUID("stc")
) extends ImpleSPSSEstimator[SpatioTemporalClusterModel]
  with AFEstimator[SpatioTemporalClusterModel] {

  /**
   * These params have empty docs and no defaults here, so under Spark's param rules reading one
   * that was never set fails.
   */
  val targetField = new Param[String](this, "targetField", "")
  val locationFieldList = new StringArrayParam(this, "locationFieldList", "")
  val timeField = new StringArrayParam(this, "timeField", "")
  val locationLabel = new Param[String](this, "locationLabel", "")
  val numClusters = new IntParam(this, "numClusters", "")
  val theta = new DoubleParam(this, "theta", "")
  val numNeighbors = new IntParam(this, "numNeighbors", "")
  val numBasisPolynomials = new IntParam(this, "numBasisPolynomials", "")
  val adjustScale = new BooleanParam(this, "adjustScale", "")
  val autoAdjustTheta = new BooleanParam(this, "autoAdjustTheta", "")
  val numOfThetaValues = new IntParam(this, "numOfThetaValues", "")
  val randomSeed = new IntParam(this, "randomSeed", "")
  val startTime = new DoubleArrayParam(this, "startTime", "")
  val endTime = new DoubleArrayParam(this, "endTime", "")
  val cycPeriodList = new IntArrayParam(this, "cycPeriodList", "")
  val cycOffsetList = new IntArrayParam(this, "cycOffsetList", "")

  /**
   * Module and component ids are both "stc".
   */
  protected def afModuleId: String = "stc"

  protected def afComponentId: String = "stc"

  /**
   * The copy shares this manager but gets a fresh random uid, so a scorer made from the copy keys
   * on that new uid. Values in extra override this instance's own param values.
   */
  def copy(extra: ParamMap): SpatioTemporalCluster = {
    new SpatioTemporalCluster(manager).setAllParams(extractParamMap(extra))
  }

  // The scorer reads the state this estimator stored under its own uid
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): SpatioTemporalClusterModel = {
    // Reusing the estimator's manager keeps the stored state reachable from the model.
    new SpatioTemporalClusterModel(manager)
      .setInputContainerKeys(List(uid))
  }

  /**
   * Each setter returns this estimator, so calls can be chained.
   */
  def setTargetField(value: String): SpatioTemporalCluster = set(targetField, value)

  def setLocationFieldList(value: Array[String]): SpatioTemporalCluster = set(locationFieldList, value)

  def setTimeField(value: Array[String]): SpatioTemporalCluster = set(timeField, value)

  def setLocationLabel(value: String): SpatioTemporalCluster = set(locationLabel, value)

  def setNumClusters(value: Int): SpatioTemporalCluster = set(numClusters, value)

  def setTheta(value: Double): SpatioTemporalCluster = set(theta, value)

  def setNumNeighbors(value: Int): SpatioTemporalCluster = set(numNeighbors, value)

  def setNumBasisPolynomials(value: Int): SpatioTemporalCluster = set(numBasisPolynomials, value)

  def setAdjustScale(value: Boolean): SpatioTemporalCluster = set(adjustScale, value)

  def setAutoAdjustTheta(value: Boolean): SpatioTemporalCluster = set(autoAdjustTheta, value)

  def setNumOfThetaValues(value: Int): SpatioTemporalCluster = set(numOfThetaValues, value)

  def setRandomSeed(value: Int): SpatioTemporalCluster = set(randomSeed, value)

  def setStartTime(value: Array[Double]): SpatioTemporalCluster = set(startTime, value)

  def setEndTime(value: Array[Double]): SpatioTemporalCluster = set(endTime, value)

  def setCycPeriodList(value: Array[Int]): SpatioTemporalCluster = set(cycPeriodList, value)

  def setCycOffsetList(value: Array[Int]): SpatioTemporalCluster = set(cycOffsetList, value)

}

/**
 * manager has no default and must be the manager that holds the fitted state.
 */
case class SpatioTemporalClusterModel(
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("stc-score")
) extends ImpleSPSSModel[SpatioTemporalClusterModel] with IdentityScorer[SpatioTemporalClusterModel] {

  /**
   * Like the estimator's copy, this one keeps the manager but draws a new uid with the prefix
   * "stc-score".
   */
  def copy(extra: ParamMap): SpatioTemporalClusterModel = {
    new SpatioTemporalClusterModel(manager).setAllParams(extractParamMap(extra))
  }
}

object SpatioTemporalClusterModel extends SPSSDefaultReadable[SpatioTemporalClusterModel]
