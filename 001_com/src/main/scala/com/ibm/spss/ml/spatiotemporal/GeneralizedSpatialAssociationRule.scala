/*
 * Defines a Spark ML estimator for spatial association rules and the model class it produces, each
 * with a companion object that mixes in SPSSDefaultReadable. The estimator carries the build
 * settings as typed Spark params, each with a chainable setter. When a scorer is needed,
 * makeScorer creates a model on the same ContainerStateManager and gives it three things: the
 * estimator's uid as its single input container key, the running mode and the model-building
 * ParamMap. The model declares no params or logic of its own beyond copy, and takes the rest from
 * the traits it mixes in.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.common.AFEstimator
import com.ibm.spss.ml.common.ImpleSPSSModel
import com.ibm.spss.ml.common.HasCommonParams
import com.ibm.spss.ml.common.HasAssocParams
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.Scorer
import com.ibm.spss.ml.common.ImpleSPSSEstimator
import com.ibm.spss.ml.spatiotemporal.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable

/**
 * GeneralizedSpatialAssociationRule algorithm finds association rules from spatial transactional datasets.
 */

/** ****************************** Estimator ***********************************/
case class GeneralizedSpatialAssociationRule(
  override val manager: ContainerStateManager = LocalContainerManager(),
  override val uid: String = Identifiable.randomUID("star")
)
  extends ImpleSPSSEstimator[GeneralizedSpatialAssociationRuleModel]
  with AFEstimator[GeneralizedSpatialAssociationRuleModel] {

  /**
   * Both identifiers return the same literal, which is also the prefix of the default estimator
   * uid.
   */
  override protected def afModuleId: String = "star"
  override protected def afComponentId: String = "star"

  /**
   * extractParamMap merges defaults, values set on this instance and extra, with extra winning,
   * and the result goes to setAllParams. Only manager is passed to the constructor, so the copy
   * gets a fresh random uid rather than this one. Since makeScorer keys the model's input
   * container by uid, a model made from a copy refers to the copy's uid.
   */
  override def copy(extra: ParamMap): GeneralizedSpatialAssociationRule = {
    new GeneralizedSpatialAssociationRule(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * The model is tied to this estimator by a one-element list holding this uid. A model built from
   * an estimator with uid "star_abc" therefore reads from the container keyed "star_abc".
   * runingMode and modelParamMap are passed through unchanged, and each setter returns the model
   * so the calls chain.
   */
  override protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): GeneralizedSpatialAssociationRuleModel = {
    new GeneralizedSpatialAssociationRuleModel(manager)
      .setInputContainerKeys(List[String](uid))
      .setRuningMode(runingMode)
      .setModelBuildingParamMap(modelParamMap)
  }

  /**
   * Every param in this class has an empty doc string and no default declared here, so a value is
   * present only once its setter (or setAllParams in copy) has run. Spark's getParam finds a param
   * by its name string, so that string must stay in step with the field.
   */
  val ItemCreationFromFlag: Param[String] = new Param[String](this, "ItemCreationFromFlag", "")
  def setItemCreationFromFlag(value: String): GeneralizedSpatialAssociationRule = set(ItemCreationFromFlag, value)
  val BinningInfo: StringArrayParam = new StringArrayParam(this, "BinningInfo", "")
  def setBinningInfo(value: Array[String]): GeneralizedSpatialAssociationRule = set(BinningInfo, value)
  val NBins: IntParam = new IntParam(this, "NBins", "")
  def setNBins(value: Int): GeneralizedSpatialAssociationRule = set(NBins, value)
  /**
   * MinSupport, MinConfidence, MinAntSupport and MinLift are unvalidated DoubleParams. Any double,
   * including negatives or values above one, is stored as given.
   */
  val MinSupport: DoubleParam = new DoubleParam(this, "MinSupport", "")
  def setMinSupport(value: Double): GeneralizedSpatialAssociationRule = set(MinSupport, value)
  val MinConfidence: DoubleParam = new DoubleParam(this, "MinConfidence", "")
  def setMinConfidence(value: Double): GeneralizedSpatialAssociationRule = set(MinConfidence, value)
  val MaxLength: IntParam = new IntParam(this, "MaxLength", "")
  def setMaxLength(value: Int): GeneralizedSpatialAssociationRule = set(MaxLength, value)
  val MinAntSupport: DoubleParam = new DoubleParam(this, "MinAntSupport", "")
  def setMinAntSupport(value: Double): GeneralizedSpatialAssociationRule = set(MinAntSupport, value)
  val MaxNAnt: IntParam = new IntParam(this, "MaxNAnt", "")
  def setMaxNAnt(value: Int): GeneralizedSpatialAssociationRule = set(MaxNAnt, value)
  val MaxNCons: IntParam = new IntParam(this, "MaxNCons", "")
  def setMaxNCons(value: Int): GeneralizedSpatialAssociationRule = set(MaxNCons, value)
  val MinLift: DoubleParam = new DoubleParam(this, "MinLift", "")
  def setMinLift(value: Double): GeneralizedSpatialAssociationRule = set(MinLift, value)
  /**
   * The only boolean setting in the estimator.
   */
  val HasRuleWithEmptyAntecedent: BooleanParam = new BooleanParam(this, "HasRuleWithEmptyAntecedent", "")
  def setHasRuleWithEmptyAntecedent(value: Boolean): GeneralizedSpatialAssociationRule = set(HasRuleWithEmptyAntecedent, value)
  val MaxNRules: IntParam = new IntParam(this, "MaxNRules", "")
  def setMaxNRules(value: Int): GeneralizedSpatialAssociationRule = set(MaxNRules, value)
  val RuleCriterion: Param[String] = new Param[String](this, "RuleCriterion", "")
  def setRuleCriterion(value: String): GeneralizedSpatialAssociationRule = set(RuleCriterion, value)
  /**
   * Holds a single name as a string, unlike the array-valued field lists below.
   */
  val FrequencyWeight: Param[String] = new Param[String](this, "FrequencyWeight", "")
  def setFrequencyWeight(value: String): GeneralizedSpatialAssociationRule = set(FrequencyWeight, value)

  // Input and Target
  val InputFields: StringArrayParam = new StringArrayParam(this, "InputFields", "")
  /**
   * InputFields, OutputFields and BothFields are separate arrays, and nothing here checks that a
   * name appears in only one of them.
   */
  def setInputFields(value: Array[String]): GeneralizedSpatialAssociationRule = set(InputFields, value)
  val OutputFields: StringArrayParam = new StringArrayParam(this, "OutputFields", "")
  def setOutputFields(value: Array[String]): GeneralizedSpatialAssociationRule = set(OutputFields, value)
  val BothFields: StringArrayParam = new StringArrayParam(this, "BothFields", "")
  def setBothFields(value: Array[String]): GeneralizedSpatialAssociationRule = set(BothFields, value)

  /**
   * Custom param types from the params package carry the structured settings. Their encoding for
   * persistence lives in those types, not here.
   */
  val PairsToExclude: PairsToExcludeParam = new PairsToExcludeParam(this, "PairsToExclude", "")
  def setPairsToExclude(value: PairsToExclude): GeneralizedSpatialAssociationRule = set(PairsToExclude, value)
  val SameEncoding: SameEncodingParam = new SameEncodingParam(this, "SameEncoding", "")
  def setSameEncoding(value: SameEncoding): GeneralizedSpatialAssociationRule = set(SameEncoding, value)
  val ShapeVarDependence: StringArrayParam = new StringArrayParam(this, "ShapeVarDependence", "")
  def setShapeVarDependence(value: Array[String]): GeneralizedSpatialAssociationRule = set(ShapeVarDependence, value)
  val MaxNRules4Map: IntParam = new IntParam(this, "MaxNRules4Map", "")
  def setMaxNRules4Map(value: Int): GeneralizedSpatialAssociationRule = set(MaxNRules4Map, value)
  val MaxUnusualRules: IntParam = new IntParam(this, "MaxUnusualRules", "")
  def setMaxUnusualRules(value: Int): GeneralizedSpatialAssociationRule = set(MaxUnusualRules, value)
  val Coeff4Unusual: DoubleParam = new DoubleParam(this, "Coeff4Unusual", "")
  def setCoeff4Unusual(value: Double): GeneralizedSpatialAssociationRule = set(Coeff4Unusual, value)
  /**
   * Typed as EventCoordinates, while the location identifiers below are plain strings.
   */
  val EventCoordinates: EventCoordinatesParam = new EventCoordinatesParam(this, "EventCoordinates", "")
  def setEventCoordinates(value: EventCoordinates): GeneralizedSpatialAssociationRule = set(EventCoordinates, value)

  val EventLocId: Param[String] = new Param[String](this, "EventLocId", "")
  def setEventLocId(value: String): GeneralizedSpatialAssociationRule = set(EventLocId, value)
  val GeoContextLocIds: StringArrayParam = new StringArrayParam(this, "GeoContextLocIds", "")
  def setGeoContextLocIds(value: Array[String]): GeneralizedSpatialAssociationRule = set(GeoContextLocIds, value)

  /**
   * Separate category limits are kept for nominal and ordinal fields.
   */
  val LimitNumOfCats4Nominal: IntParam = new IntParam(this, "LimitNumOfCats4Nominal", "")
  def setLimitNumOfCats4Nominal(value: Int): GeneralizedSpatialAssociationRule = set(LimitNumOfCats4Nominal, value)
  val LimitNumOfCats4Ordinal: IntParam = new IntParam(this, "LimitNumOfCats4Ordinal", "")
  def setLimitNumOfCats4Ordinal(value: Int): GeneralizedSpatialAssociationRule = set(LimitNumOfCats4Ordinal, value)
  val HighestSupport4Item: DoubleParam = new DoubleParam(this, "HighestSupport4Item", "")
  def setHighestSupport4Item(value: Double): GeneralizedSpatialAssociationRule = set(HighestSupport4Item, value)
}

/**
 * Supplies reading of saved estimators through SPSSDefaultReadable, and Serializable so the object
 * itself can be serialized.
 */
object GeneralizedSpatialAssociationRule extends SPSSDefaultReadable[GeneralizedSpatialAssociationRule] with Serializable {

  /**
   * A no-argument overload beside the case-class apply, giving a LocalContainerManager and a
   * random uid prefixed "star".
   */
  def apply(): GeneralizedSpatialAssociationRule = new GeneralizedSpatialAssociationRule()

}

/** ****************************** Model ***********************************/

case class GeneralizedSpatialAssociationRuleModel(
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("star-score")
)
  extends ImpleSPSSModel[GeneralizedSpatialAssociationRuleModel]
  with Scorer[GeneralizedSpatialAssociationRuleModel]
  with HasCommonParams
  with HasAssocParams {
  /**
   * Copy works as in the estimator: the manager is kept, the merged map is applied, and a fresh
   * "star-score" uid is drawn.
   */
  override def copy(extra: ParamMap): GeneralizedSpatialAssociationRuleModel = {
    new GeneralizedSpatialAssociationRuleModel(manager).setAllParams(extractParamMap(extra))
  }
}

/**
 * Unlike the estimator's companion, this one adds no apply, so a model must be built with an
 * explicit manager.
 */
object GeneralizedSpatialAssociationRuleModel extends SPSSDefaultReadable[GeneralizedSpatialAssociationRuleModel] with Serializable
