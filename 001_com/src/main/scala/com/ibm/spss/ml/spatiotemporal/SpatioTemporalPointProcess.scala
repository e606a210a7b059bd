/*
 * Configures and creates a spatio-temporal point process model as a Spark ML estimator, with the
 * fitting itself inherited from AFEstimator. Each setting is a Spark Param on this instance and is
 * changed through a chained setter. makeScorer builds the model on the same container manager and
 * keys its input container by this estimator's uid. copy moves the merged parameter map onto a
 * fresh instance that shares the manager.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.ml.Estimator
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import com.ibm.spss.ml.common.AFEstimator
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.LocalContainerManager

object SpatioTemporalPointProcess {
	/**
	 * Convenience factory that supplies a new LocalContainerManager, so callers need no manager of
	 * their own.
	 */
	def apply(): SpatioTemporalPointProcess = new SpatioTemporalPointProcess(LocalContainerManager())
}

/**
 *  An estimator to build a spatio-temporal Point Process model.  
 */
case class SpatioTemporalPointProcess (override val manager: ContainerStateManager) 
  extends Estimator[SpatioTemporalPointProcessModel] with AFEstimator[SpatioTemporalPointProcessModel] {
	/**
	 * Drawn at random with the prefix "ppm" when the object is built, so every instance, including
	 * each one made by copy, gets a different uid.
	 */
	val uid: String = Identifiable.randomUID("ppm")
	
	/**
	 * Both ids are the literal "ppm" and are abstract members that AFEstimator requires.
	 */
	protected def afModuleId: String = "ppm"
	protected def afComponentId: String = "ppm"
	
	/**
	 * These params have empty doc strings and no defaults are set, so only values set explicitly
	 * or passed to copy appear in the param map.
	 */
	val targetField = new Param[String](this, "targetField", "")
	
	val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
	
	val locationFieldList = new StringArrayParam(this, "locationFieldList", "")
	
	val areaSizeField = new Param[String](this, "areaSizeField", "")
	
	val timeIndexField = new Param[String](this, "timeIndexField", "")
	
	val intercept = new BooleanParam(this, "intercept", "")
	
	val computeTypeIII = new BooleanParam(this, "computeTypeIII", "")
	
	val computeLocationCluster = new BooleanParam(this, "computeLocationCluster", "")
	
	/**
	 * Built without a validator, so Spark accepts any Double here; the same holds for every
	 * numeric param in this class.
	 */
	val similarityThreshold = new DoubleParam(this, "similarityThreshold", "")
	
	val topNCluster = new IntParam(this, "topNCluster", "")
	
	val arLag = new IntParam(this, "arLag", "")
	
	val significanceLevel = new DoubleParam(this, "significanceLevel", "")
	
	val confidenceLevel = new DoubleParam(this, "confidenceLevel", "")
	
	val missingRecordsRatio = new DoubleParam(this, "missingRecordsRatio", "")
	
	val targetCountThreshold = new IntParam(this, "targetCountThreshold", "")
	
	val dataSizeThreshold = new IntParam(this, "dataSizeThreshold", "")
	
	val compTolerance = new DoubleParam(this, "compTolerance", "")
	
	val excludeStrCategories = new IntParam(this, "excludeStrCategories", "")
	
	val convertNumCategories = new IntParam(this, "convertNumCategories", "")
	
	val modelEffectTestThreshold = new IntParam(this, "modelEffectTestThreshold", "")
	
	/**
	 * The model's input container key is this estimator's uid, so the model reads the container
	 * stored under that key in the shared manager.
	 */
	override protected def makeScorer: SpatioTemporalPointProcessModel = new SpatioTemporalPointProcessModel(manager).setInputContainerKeys(List(uid))
	
	/**
	 * extractParamMap(extra) merges defaults, then explicitly set values, then extra, so a value
	 * in extra overrides a value set on this instance.
	 */
	override def copy(extra: ParamMap): SpatioTemporalPointProcess = new SpatioTemporalPointProcess(manager).setAllParams(extractParamMap(extra))
	
	/**
	 * Each setter returns this instance, so calls can be chained, for example
	 * setTargetField("y").setArLag(2).
	 */
	def setTargetField(value: String): SpatioTemporalPointProcess = set(targetField, value)
	
	def setInputFieldList(value: Array[String]): SpatioTemporalPointProcess = set(inputFieldList, value)
	
	def setLocationFieldList(value: Array[String]): SpatioTemporalPointProcess = set(locationFieldList, value)
	
	def setAreaSizeField(value: String): SpatioTemporalPointProcess = set(areaSizeField, value)
	
	def setTimeIndexField(value: String): SpatioTemporalPointProcess = set(timeIndexField, value)
	
	def setIntercept(value: Boolean): SpatioTemporalPointProcess = set(intercept, value)
	
	def setComputeTypeIII(value: Boolean): SpatioTemporalPointProcess = set(computeTypeIII, value)
	
	def setComputeLocationCluster(value: Boolean): SpatioTemporalPointProcess = set(computeLocationCluster, value)
	
	def setSimilarityThreshold(value: Double): SpatioTemporalPointProcess = set(similarityThreshold, value)
	
	def setTopNCluster(value: Int): SpatioTemporalPointProcess = set(topNCluster, value)
	
	def setArLag(value: Int): SpatioTemporalPointProcess = set(arLag, value)
	
	def setSignificanceLevel(value: Double): SpatioTemporalPointProcess = set(significanceLevel, value)
	
	def setConfidenceLevel(value: Double): SpatioTemporalPointProcess = set(confidenceLevel, value)
	
	def setMissingRecordsRatio(value: Double): SpatioTemporalPointProcess = set(missingRecordsRatio, value)
	
	def setTargetCountThreshold(value: Int): SpatioTemporalPointProcess = set(targetCountThreshold, value)
	
	def setDataSizeThreshold(value: Int): SpatioTemporalPointProcess = set(dataSizeThreshold, value)
	
	def setCompTolerance(value: Double): SpatioTemporalPointProcess = set(compTolerance, value)
	
	def setExcludeStrCategories(value: Int): SpatioTemporalPointProcess = set(excludeStrCategories, value)
	
	def setConvertNumCategories(value: Int): SpatioTemporalPointProcess = set(convertNumCategories, value)
	
	/**
	 * Like the other setters, this stores the value unchecked; any range limits are left to the
	 * code that reads it.
	 */
	def setModelEffectTestThreshold(value: Int): SpatioTemporalPointProcess = set(modelEffectTestThreshold, value)
	
}
