/*
 * Defines a CHAID tree estimator and its scoring model for the Spark ML pipeline API. The
 * estimator collects its settings as Spark params and names its component through a module id
 * ("tree") and a component id ("chaid"). For the input data model it reuses the frame's attached
 * model when that has summaries, and otherwise builds a detailed one. makeScorer returns a
 * CHAIDModel that shares the estimator's ContainerStateManager and lists the estimator's uid as
 * its input container key. paramNameMap pairs some param names with different names.
 */
package com.ibm.spss.ml.classificationandregression.tree

import com.ibm.spss.ml.common._
import org.apache.spark.ml.param.{Param, ParamMap, _}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.DataFrame
import com.ibm.spss.ml.common.params.{DoubleListListParam, HasTargetField}
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.utils.ExecutionUtils
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.datamodel.DataModel

/**
 * Companion used for reading saved estimators; apply() gives an estimator with a fresh
 * LocalContainerManager and a random uid prefixed "treeChaid".
 */
object CHAID extends SPSSDefaultReadable[CHAID] {
  def apply(): CHAID = new CHAID()
}

case class CHAID(
  override val manager: ContainerStateManager = LocalContainerManager(),
  override val uid: String = Identifiable.randomUID("treeChaid")
)
  extends ImpleSPSSEstimator[CHAIDModel]
  with AFEstimator[CHAIDModel]
  with HasTargetField {

  /**
   * Only the manager is passed, so the copy gets a new random uid; params come from
   * extractParamMap(extra), where values in extra override this instance's.
   */
  override def copy(extra: ParamMap): CHAID = new CHAID(manager).setAllParams(extractParamMap(extra))

  /**
   * Together with afComponentId, names the component as module "tree", component "chaid".
   */
  protected def afModuleId: String = "tree"

  protected def afComponentId: String = "chaid"

  /**
   * runingMode and modelParamMap are not read here. The model gets the same manager instance, and
   * its input container key is this estimator's uid, which ties the model to the state kept under
   * that key.
   */
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): CHAIDModel = {
    new CHAIDModel(manager)
      .setInputContainerKeys(List(uid))
  }

  // Use the data model attached to the frame when it already carries summaries, otherwise compute a detailed one
  override def inputDM(df: DataFrame): DataModel = if (df.dataModel.getDataSummaries == null) ExecutionUtils.detailDM(df) else df.dataModel
  
  /**
   * Every param below has an empty doc string and no default, and each setter returns this
   * estimator so calls can be chained.
   */
  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
  def setInputFieldList(value: Array[String]): CHAID = set(inputFieldList, value)

  val freqField = new Param[String](this, "freqField", "")
  def setFreqField(value: String): CHAID = set(freqField, value)

  val analysisWeightField = new Param[String](this, "analysisWeightField", "")
  def setAnalysisWeightField(value: String): CHAID = set(analysisWeightField, value)

  val sigLevelMerge = new DoubleParam(this, "sigLevelMerge", "")
  def setSigLevelMerge(value: Double): CHAID = set(sigLevelMerge, value)

  val sigLevelSplit = new DoubleParam(this, "sigLevelSplit", "")
  def setSigLevelSplit(value: Double): CHAID = set(sigLevelSplit, value)

  val sigLevelSplitMerge = new DoubleParam(this, "sigLevelSplitMerge", "")
  def setSigLevelSplitMerge(value: Double): CHAID = set(sigLevelSplitMerge, value)

  /**
   * The param's name "contEffectSizeThreshold" differs from this field's name, and paramNameMap is
   * keyed by the param name, not the field name.
   */
  val contTargetEffectSizeThreshold = new DoubleParam(this, "contEffectSizeThreshold", "")
  def setContTargetEffectSizeThreshold(value: Double): CHAID = set(contTargetEffectSizeThreshold, value)

  /**
   * Same pattern as above: registered as "catEffectSizeThreshold", which is the key paramNameMap
   * uses.
   */
  val catTargetEffectSizeThreshold = new DoubleParam(this, "catEffectSizeThreshold", "")
  def setCatTargetEffectSizeThreshold(value: Double): CHAID = set(catTargetEffectSizeThreshold, value)

  val bonferroniAdjustment = new BooleanParam(this, "bonferroniAdjustment", "")
  def setBonferroniAdjustment(value: Boolean): CHAID = set(bonferroniAdjustment, value)

  val chiSquareType = new Param[String](this, "chiSquareType", "")
  def setChiSquareType(value: String): CHAID = set(chiSquareType, value)

  /**
   * A nested list of doubles, so costs can be given as rows of a matrix, e.g. List(List(0.0, 1.0),
   * List(2.0, 0.0)).
   */
  val misclassificationCosts = new DoubleListListParam(this, "misclassificationCosts", "")
  def setMisclassificationCosts(value: List[List[Double]]): CHAID = set(misclassificationCosts, value)

  val tolerance = new DoubleParam(this, "tolerance", "")
  def setTolerance(value: Double): CHAID = set(tolerance, value)

  val maxIterations = new IntParam(this, "maxIterations", "")
  def setMaxIterations(value: Int): CHAID = set(maxIterations, value)

  val maxTreeDepth = new IntParam(this, "maxTreeDepth", "")
  def setMaxTreeDepth(value: Int): CHAID = set(maxTreeDepth, value)

  val maxNumNodes = new IntParam(this, "maxNumNodes", "")
  def setMaxNumNodes(value: Int): CHAID = set(maxNumNodes, value)

  val minChildCasesAbs = new IntParam(this, "minChildCasesAbs", "")
  def setMinChildCasesAbs(value: Int): CHAID = set(minChildCasesAbs, value)

  /**
   * The percentage settings are held as whole numbers in an IntParam, so fractional percentages
   * cannot be set.
   */
  val minChildCasesPct = new IntParam(this, "minChildCasesPct", "")
  def setMinChildCasesPct(value: Int): CHAID = set(minChildCasesPct, value)

  val minParentCasesAbs = new IntParam(this, "minParentCasesAbs", "")
  def setMinParentCasesAbs(value: Int): CHAID = set(minParentCasesAbs, value)

  val minParentCasesPct = new IntParam(this, "minParentCasesPct", "")
  def setMinParentCasesPct(value: Int): CHAID = set(minParentCasesPct, value)

  val nodeSizeType = new Param[String](this, "nodeSizeType", "")
  def setNodeSizeType(value: String): CHAID = set(nodeSizeType, value)

  val categoryScores = new DoubleArrayParam(this, "categoryScores", "")
  def setCategoryScores(value: Array[Double]): CHAID = set(categoryScores, value)

  val splitMergedCategories = new BooleanParam(this, "splitMergedCategories", "")
  def setSplitMergedCategories(value: Boolean): CHAID = set(splitMergedCategories, value)

  val treeGrowthMethod = new Param[String](this, "treeGrowthMethod", "")
  def setTreeGrowthMethod(value: String): CHAID = set(treeGrowthMethod, value)

  val sigLevel = new DoubleParam(this, "sigLevel", "")
  def setSigLevel(value: Double): CHAID = set(sigLevel, value)

  val targetClass = new Param[String](this, "targetClass", "")
  def setTargetClass(value: String): CHAID = set(targetClass, value)

  val treeGrowthThreshold = new IntParam(this, "treeGrowthThreshold", "")
  def setTreeGrowthThreshold(value: Int): CHAID = set(treeGrowthThreshold, value)

  /**
   * Keys are param names; e.g. sigLevelMerge maps to "alphaMerge". Params absent from the map,
   * such as maxTreeDepth or chiSquareType, have no entry here.
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "sigLevelMerge" -> "alphaMerge",
    "sigLevelSplit" -> "alphaSplit",
    "sigLevelSplitMerge" -> "alphaSplitMerge",
    "misclassificationCosts" -> "costs",
    "catEffectSizeThreshold" -> "effectSizeChisqTest",
    "contEffectSizeThreshold" -> "effectSizeFTest",
    "tolerance" -> "epsilon",
    "freqField" -> "frequencyWeightField",
    "maxNumNodes" -> "maxNodeNumber",
    "treeGrowthMethod" -> "mergingMethod",
    "minChildCasesAbs" -> "minChildCasesABS",
    "minParentCasesAbs" -> "minParentCasesABS",
    "nodeSizeType" -> "nodeSizeRequirement",
    "categoryScores" -> "scores",
    "sigLevel" -> "significanceLevel"
  )

}

/**
 * Unlike the estimator, this has no default manager, so the caller must pass one; makeScorer
 * passes the estimator's.
 */
case class CHAIDModel(
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("treeChaid-score")
)
  extends ImpleSPSSModel[CHAIDModel]
  with Scorer[CHAIDModel]
  with HasCommonParams
  with HasCategoricalParams
  with HasRegressionParams
  with HasTreeParams
  with HasPredictionCol {

  /**
   * As in CHAID.copy, the manager is kept and the uid is freshly generated.
   */
  override def copy(extra: ParamMap): CHAIDModel = new CHAIDModel(manager).setAllParams(extractParamMap(extra))

}

/**
 * Companion used for reading saved models.
 */
object CHAIDModel extends SPSSDefaultReadable[CHAIDModel]
