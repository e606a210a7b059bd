package com.ibm.spss.ml.utils

import java.io.InputStream

import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable

import com.ibm.spss.ml.common.AFEstimator
import com.ibm.spss.ml.common.Container
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.utils.ContainersUtils

/**
 * A companion Estimator to take an existing PMML model and produce PredictorImportanceModel Model.
 */
case class PredictorImportance(
  override val manager: ContainerStateManager = LocalContainerManager(),
  override val uid: String = Identifiable.randomUID("predictor-importance")
) extends AFEstimator[PredictorImportanceModel] {

  override protected def afModuleId: String = "predictorimportance"

  override protected def afComponentId: String = "predictorimportance"

  /**
   * Construct the class with an existing PMML model given it's the pmml string
   *
   * @param pmml
   *   The source PMML model
   */
  def this(pmml: String) = {
    // Scala requires an auxiliary constructor to call the primary one first, so the default
    // manager and uid exist before the PMML container is stored.
    this()
    setContainer(ContainersUtils.makePMMLContainer(pmml))
  }

  /**
   * Construct the class with an existing PMML model given it's the pmml input stream
   *
   * @param pmml
   *   The source PMML model
   */
  def this(pmml: InputStream) = {
    this()
    setContainer(ContainersUtils.makePMMLContainer(pmml))
  }

  /**
   * Set the pmml container
   */
  private def setContainer(con: Container): PredictorImportance = {
    // Both PMML constructors store their container under this same fixed key, and that key becomes
    // the estimator's only input container key.
    val defaultContainerKey = "key"
    manager.exportContainers(defaultContainerKey, List(con))
    setInputContainerKeys(List(defaultContainerKey))
  }

  /**
   * The copy shares this manager, so containers already exported stay reachable, but it gets a
   * fresh random uid.
   */
  override def copy(extra: ParamMap) = new PredictorImportance(manager).setAllParams(extractParamMap(extra))

  override protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): PredictorImportanceModel =
    // The model reads its input from the key equal to this estimator's uid, not from the "key"
    // used for the PMML input.
    new PredictorImportanceModel(manager).setInputContainerKeys(List(uid))
}

object PredictorImportance extends SPSSDefaultReadable[PredictorImportance] {
  /**
   * Constructor with no parameters
   */
  def apply(): PredictorImportance = new PredictorImportance()

  /**
   * Constructor with pmml string provided.
   */
  def apply(pmml: String): PredictorImportance = { new PredictorImportance(pmml) }

  /**
   * Constructor with pmml inputstream provided.
   */
  def apply(pmml: InputStream): PredictorImportance = { new PredictorImportance(pmml) }
}
