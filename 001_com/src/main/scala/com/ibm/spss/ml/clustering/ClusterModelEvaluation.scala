/*
 * Defines a Spark ML estimator for cluster model evaluation, run through a container state
 * manager, and the model that fitting produces. The estimator holds the evaluation settings as
 * Spark params. Its scorer is linked to it by taking the estimator's uid as its only input
 * container key. The model's statXML then finds a container whose metadata marks it as stat XML
 * and returns the text extracted from it.
 */
package com.ibm.spss.ml.clustering

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._

import com.ibm.spss.ml.common.AFEstimator
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.IdentityScorer
import com.ibm.spss.ml.common.ImpleSPSSEstimator
import com.ibm.spss.ml.common.ImpleSPSSModel
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.utils.SPSSDefaultReadable

import com.ibm.spss.utils.ContainersUtils

object ClusterModelEvaluation extends SPSSDefaultReadable[ClusterModelEvaluation] {
  /**
   * Uses a LocalContainerManager and the default random uid, so each call yields an estimator with
   * a distinct uid.
   */
  def apply() = new ClusterModelEvaluation(LocalContainerManager())
}

case class ClusterModelEvaluation(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("cluster-model-evaluation")) extends ImpleSPSSEstimator[ClusterModelEvaluationModel] with AFEstimator[ClusterModelEvaluationModel] {

  /**
   * The new instance keeps the manager but gets a fresh random uid, so a copy's scorer reads a
   * different container key than the original's.
   */
  override def copy(extra: ParamMap): ClusterModelEvaluation = new ClusterModelEvaluation(manager).setAllParams(extractParamMap(extra))

  /**
   * Setting the input container keys to this uid ties the model to containers stored under that
   * key. runingMode and modelParamMap are not used here.
   */
  override protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): ClusterModelEvaluationModel = new ClusterModelEvaluationModel(manager).setInputContainerKeys(List(uid))

  override protected def afModuleId: String = "cluster"

  override protected def afComponentId: String = "cme"

  /**
   * No defaults are set for these params, so one that is never set holds no value.
   */
  val evaluationFieldList = new StringArrayParam(this, "evaluationFieldList", "")

  def setEvaluationFieldList(value: Array[String]): ClusterModelEvaluation = set(evaluationFieldList, value)

  val numBins = new IntParam(this, "numBins", "")

  def setNumBins(value: Int): ClusterModelEvaluation = set(numBins, value)

  val numExtEvalCats = new IntParam(this, "numExtEvalCats", "")

  def setNumExtEvalCats(value: Int): ClusterModelEvaluation = set(numExtEvalCats, value)

  val maxNumImportantFields = new IntParam(this, "maxNumImportantFields", "")

  def setMaxNumImportantFields(value: Int): ClusterModelEvaluation = set(maxNumImportantFields, value)

  val sigLevel = new DoubleParam(this, "sigLevel", "")

  def setSigLevel(value: Double): ClusterModelEvaluation = set(sigLevel, value)

  val FMeasureBeta = new DoubleParam(this, "FMeasureBeta", "")

  def setFMeasureBeta(value: Double): ClusterModelEvaluation = set(FMeasureBeta, value)

}

case class ClusterModelEvaluationModel(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("cluster-model-evaluation-score")) extends ImpleSPSSModel[ClusterModelEvaluationModel] with IdentityScorer[ClusterModelEvaluationModel] {

  override def copy(extra: ParamMap): ClusterModelEvaluationModel = new ClusterModelEvaluationModel(manager).setAllParams(extractParamMap(extra))

  // Returns the statistics XML held in the containers, or null if there is none
  def statXML(): String = {
    // Containers whose metadata read failed or came back null are skipped rather than raising an
    // error.
    val ce = containers.filter(p => p.containerMeta match {
      case scala.util.Success(x) if x != null => x.props.get("mime-type").get == "application/vnd.spss.stat+xml"
      case _ => false
    })
    if (!ce.isEmpty) {
      val names = ce.head.containerEntriesNames
      // Only the first entry name of the first matching container is extracted, but the lookup
      // runs over all containers and the last string found is returned.
      val statXmlStrs = ContainersUtils.extract(containers, Seq(names.head))
      statXmlStrs.last
    } else null
  }

}

object ClusterModelEvaluationModel extends SPSSDefaultReadable[ClusterModelEvaluationModel] {

}
