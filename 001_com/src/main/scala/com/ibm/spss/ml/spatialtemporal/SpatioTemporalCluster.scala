/*
 * Configures a Spark ML estimator for spatio-temporal clustering and supplies the scorer its fit
 * produces. The companion's apply creates an instance backed by a LocalContainerManager, and the
 * case class stores that manager. Callers chain the setters to record settings in the Spark param
 * map. The AFEstimator mixin receives the module and component ids and the scorer built by
 * makeScorer. copy and makeScorer both pass on the same manager, so the estimator, its copies and
 * its scorer share one container state.
 */
package com.ibm.spss.ml.spatialtemporal

import com.ibm.spss.ml.common.{ AFEstimator, IdentityScorer }
import org.apache.spark.ml._
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.LocalContainerManager

/**
 * Cluster incident using spatial temporal algorithm.
 * It is a combination of spatial cluster (based on spatial location of the data) and time series clustering (based on time values of the data).
 *
 * Example
 * {{{
 *
 *   val objSTCluster = SpatioTemporalCluster()
 *     .setNumClusters(4)
 *     .setTargetField("incidentCount")
 *     .setLocationFieldList(Array[String]("Latitude"))
 *     .setLocationFieldList(Array[String]("Longitude"))
 *     .setLocationLabel("Location Label")
 *     .setTimeField(Array[String]("IncidentTime"))
 *     .setStartTime(Array[String]("2015-1-1 0:0:0"))
 *     .setCycPeriodList(Array[Int](24))
 *     .setJobType("Both")
 *
 *   val objSCTModel = objSTCluster.fit(dataset)
 *   val output = objSCTModel.transform(dataset)
 *
 * }}}
 *
 */
object SpatioTemporalCluster {

  /**
   * Construct SpatioTemporalCluster with a new uid.
   *
   * @return SpatioTemporalCluster with a new uid.
   */
  def apply(): SpatioTemporalCluster = new SpatioTemporalCluster(LocalContainerManager())
}

/**
 * Only the manager is a constructor field, so the case-class equality and hashCode compare
 * managers alone and ignore uid and every param value.
 */
case class SpatioTemporalCluster(override val manager: ContainerStateManager) extends Estimator[IdentityScorer] with AFEstimator[IdentityScorer] {

  /**
   * A fresh random id with the "stc" prefix is drawn on each construction, and makeScorer hands it
   * to the IdentityScorer.
   */
  val uid: String = Identifiable.randomUID("stc")

  /**
   * The module id and the component id are both the literal "stc".
   */
  def afModuleId: String = "stc"
  def afComponentId: String = "stc"

  /**
   * extractParamMap(extra) merges defaults, explicitly set values and extra, with extra taking
   * precedence, and setAllParams copies the result onto a new instance built on the same manager.
   */
  def copy(extra: ParamMap): SpatioTemporalCluster = new SpatioTemporalCluster(manager).setAllParams(extractParamMap(extra))

  /**
   * The scorer is named "stc-score" and carries this estimator's uid and manager.
   */
  def makeScorer: IdentityScorer = new IdentityScorer("stc-score", uid, manager)

  /**
   * None of these params has a default, and their descriptions are empty, so reading one that was
   * never set through the param map throws.
   */
  val targetField: Param[String] = new Param[String](this, "targetField", "")
  def setTargetField(value: String): SpatioTemporalCluster = set(targetField, value)

  /**
   * Each array setter replaces the whole array, so calling setLocationFieldList with Latitude and
   * then with Longitude leaves only Longitude.
   */
  val locationFieldList: StringArrayParam = new StringArrayParam(this, "locationFieldList", "")
  def setLocationFieldList(value: Array[String]): SpatioTemporalCluster = set(locationFieldList, value)

  val timeField: StringArrayParam = new StringArrayParam(this, "timeField", "")
  def setTimeField(value: Array[String]): SpatioTemporalCluster = set(timeField, value)

  val locationLabel: Param[String] = new Param[String](this, "locationLabel", "")
  def setLocationLabel(value: String): SpatioTemporalCluster = set(locationLabel, value)

  val numClusters: IntParam = new IntParam(this, "numClusters", "")
  def setNumClusters(value: Int): SpatioTemporalCluster = set(numClusters, value)

  val theta: DoubleParam = new DoubleParam(this, "theta", "")
  def setTheta(value: Double): SpatioTemporalCluster = set(theta, value)

  val numNeighbors: IntParam = new IntParam(this, "numNeighbors", "")
  def setNumNeighbors(value: Int): SpatioTemporalCluster = set(numNeighbors, value)

  val numBasisPolynomials: IntParam = new IntParam(this, "numBasisPolynomials", "")
  def setNumBasisPolynomials(value: Int): SpatioTemporalCluster = set(numBasisPolynomials, value)

  val adjustScale: BooleanParam = new BooleanParam(this, "adjustScale", "")
  def setAdjustScale(value: Boolean): SpatioTemporalCluster = set(adjustScale, value)

  val autoAdjustTheta: BooleanParam = new BooleanParam(this, "autoAdjustTheta", "")
  def setAutoAdjustTheta(value: Boolean): SpatioTemporalCluster = set(autoAdjustTheta, value)

  val numOfThetaValues: IntParam = new IntParam(this, "numOfThetaValues", "")
  def setNumOfThetaValues(value: Int): SpatioTemporalCluster = set(numOfThetaValues, value)

  val randomSeed: IntParam = new IntParam(this, "randomSeed", "")
  def setRandomSeed(value: Int): SpatioTemporalCluster = set(randomSeed, value)

  val startTime: StringArrayParam = new StringArrayParam(this, "startTime", "")
  def setStartTime(value: Array[String]): SpatioTemporalCluster = set(startTime, value)

  val endTime: StringArrayParam = new StringArrayParam(this, "endTime", "")
  def setEndTime(value: Array[String]): SpatioTemporalCluster = set(endTime, value)

  /**
   * Setting periods to Array(24) stores exactly that array, and nothing here checks its length
   * against cycOffsetList.
   */
  val cycPeriodList: IntArrayParam = new IntArrayParam(this, "cycPeriodList", "")
  def setCycPeriodList(value: Array[Int]): SpatioTemporalCluster = set(cycPeriodList, value)

  val cycOffsetList: IntArrayParam = new IntArrayParam(this, "cycOffsetList", "")
  def setCycOffsetList(value: Array[Int]): SpatioTemporalCluster = set(cycOffsetList, value)

  /**
   * No validator is given, so any string, including an empty one, is accepted.
   */
  val jobType: Param[String] = new Param[String](this, "jobType", "")
  def setJobType(value: String): SpatioTemporalCluster = set(jobType, value)

}
