/*
 * Declares a Spark ML estimator and model pair for mining spatial-temporal association rules, plus
 * a companion factory. The estimator only carries configuration: typed params, each with a setter
 * that stores the value and returns the same instance so calls can be chained. Training is left to
 * the mixed-in AFEstimator trait, which this class feeds a module id, a component id and a model
 * built by makeScorer. The estimator and the model it builds hold the same ContainerStateManager,
 * and the model's input container key is the estimator's uid.
 */
package com.ibm.spss.ml.spatialtemporal

import org.apache.spark.ml._
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._

/**
 * Lets callers build an estimator without supplying a ContainerStateManager.
 */
object SpatialTemporalAssociationRule extends Serializable {
  /**
   * Every call makes a new LocalContainerManager, so two estimators built here never share
   * container state; pass one manager to the constructor when they must share it.
   */
  def apply(): SpatialTemporalAssociationRule = new SpatialTemporalAssociationRule(LocalContainerManager())
}

// uid is an early definition so that it is set before the mixed-in traits create their params
case class SpatialTemporalAssociationRule (override val manager : ContainerStateManager)
  extends {
    /**
     * The "star" prefix gives ids such as "star_" followed by a random suffix, and each new
     * instance draws a fresh one.
     */
    val uid: String = Identifiable.randomUID("star")
  } with Estimator[SpatialTemporalAssociationRuleModel] with AFEstimator[SpatialTemporalAssociationRuleModel] {

  /**
   * The copy keeps the same manager but gets a new uid, because it is built with new.
   * extractParamMap(extra) merges defaults, then values set here, then extra, and a later source
   * wins. For example, if MinSupport is set to 0.1 and extra maps it to 0.2, the copy holds 0.2.
   */
  override def copy(extra: ParamMap): SpatialTemporalAssociationRule = {
    new SpatialTemporalAssociationRule(manager).setAllParams(extractParamMap(extra))
  }
  
  /**
   * The module id and component id are both "star", the same string as the uid prefix.
   */
  override protected def afModuleId = "star"
  override protected def afComponentId = "star"
  /**
   * The model shares this estimator's manager, and its input container keys are the one-element
   * list holding this uid. A copy therefore keys its model to its own new uid, not to the
   * original's.
   */
  override protected def makeScorer = (new SpatialTemporalAssociationRuleModel(manager)).setInputContainerKeys(List(uid))
  
  /**
   * The params declared here have empty doc strings, no defaults and no validators. A param that
   * is never set stays out of the map that extractParamMap returns.
   */
  val ItemCreationFromFlag = new Param[String](this, "ItemCreationFromFlag", "")
  def setItemCreationFromFlag(value: String): SpatialTemporalAssociationRule = set(ItemCreationFromFlag, value)
  /**
   * The values are kept as a plain array of strings, so their order and any duplicates are stored
   * just as given.
   */
  val BinningInfo = new StringArrayParam(this, "BinningInfo", "")
  def setBinningInfo(value: Array[String]): SpatialTemporalAssociationRule = set(BinningInfo, value)
  val NBins = new IntParam(this, "NBins", "") 
  def setNBins(value: Int): SpatialTemporalAssociationRule = set(NBins, value)
  /**
   * DoubleParam without a validator accepts any double, including negative or NaN values, so range
   * checks must happen wherever the value is consumed.
   */
  val MinSupport = new DoubleParam(this, "MinSupport", "")
  def setMinSupport(value: Double): SpatialTemporalAssociationRule = set(MinSupport, value)
  val MinConfidence = new DoubleParam(this, "MinConfidence", "")
  def setMinConfidence(value: Double): SpatialTemporalAssociationRule = set(MinConfidence, value)
  val MaxLength = new IntParam(this, "MaxLength", "")
  def setMaxLength(value: Int): SpatialTemporalAssociationRule = set(MaxLength, value)
  val MinAntSupport = new DoubleParam(this, "MinAntSupport", "")
  def setMinAntSupport(value: Double): SpatialTemporalAssociationRule = set(MinAntSupport, value)
  val MaxNAnt = new IntParam(this, "MaxNAnt", "")
  def setMaxNAnt(value: Int): SpatialTemporalAssociationRule = set(MaxNAnt, value)
  val MaxNCons = new IntParam(this, "MaxNCons", "")
  def setMaxNCons(value: Int): SpatialTemporalAssociationRule = set(MaxNCons, value)
  val MinLift = new DoubleParam(this, "MinLift", "")
  def setMinLift(value: Double): SpatialTemporalAssociationRule = set(MinLift, value)
  val HasRuleWithEmptyAntecedent = new BooleanParam(this, "HasRuleWithEmptyAntecedent", "")
  def setHasRuleWithEmptyAntecedent(value: Boolean): SpatialTemporalAssociationRule = set(HasRuleWithEmptyAntecedent, value)
  val MaxNRules = new IntParam(this, "MaxNRules", "")
  def setMaxNRules(value: Int): SpatialTemporalAssociationRule = set(MaxNRules, value)
  val RuleCriterion = new Param[String](this, "RuleCriterion", "")
  def setRuleCriterion(value: String): SpatialTemporalAssociationRule = set(RuleCriterion, value)
  val FrequencyWeight = new Param[String](this, "FrequencyWeight", "")
  def setFrequencyWeight(value: String): SpatialTemporalAssociationRule = set(FrequencyWeight, value)
  val InputFields = new StringArrayParam(this, "InputFields", "")
  def setInputFields(value: Array[String]): SpatialTemporalAssociationRule = set(InputFields, value)
  val OutputFields = new StringArrayParam(this, "OutputFields", "")
  def setOutputFields(value: Array[String]): SpatialTemporalAssociationRule = set(OutputFields, value)
  val BothFields = new StringArrayParam(this, "BothFields", "")
  def setBothFields(value: Array[String]): SpatialTemporalAssociationRule = set(BothFields, value)
  /**
   * The value type comes from PairsToExcludeParam, which decides how this param is encoded in a
   * ParamMap.
   */
  val PairsToExclude = new PairsToExcludeParam(this, "PairsToExclude", "")
  def setPairsToExclude(value: PairsToExclude): SpatialTemporalAssociationRule = set(PairsToExclude, value)
  /**
   * SameEncodingParam decides how this param's value type is handled in a ParamMap.
   */
  val SameEncoding = new SameEncodingParam(this, "SameEncoding", "")
  def setSameEncoding(value: SameEncoding): SpatialTemporalAssociationRule = set(SameEncoding, value)
  val ShapeVarDependence = new StringArrayParam(this, "ShapeVarDependence", "")
  def setShapeVarDependence(value: Array[String]): SpatialTemporalAssociationRule = set(ShapeVarDependence, value)
  val MaxNRules4Map = new IntParam(this, "MaxNRules4Map", "")
  def setMaxNRules4Map(value: Int): SpatialTemporalAssociationRule = set(MaxNRules4Map, value)
  val MaxUnusualRules = new IntParam(this, "MaxUnusualRules", "")
  def setMaxUnusualRules(value: Int): SpatialTemporalAssociationRule = set(MaxUnusualRules, value)
  val Coeff4Unusual = new DoubleParam(this, "Coeff4Unusual", "")
  def setCoeff4Unusual(value: Double): SpatialTemporalAssociationRule = set(Coeff4Unusual, value)
  /**
   * EventCoordinatesParam decides how the EventCoordinates value is handled in a ParamMap.
   */
  val EventCoordinates = new EventCoordinatesParam(this, "EventCoordinates", "")
  def setEventCoordinates(value: EventCoordinates): SpatialTemporalAssociationRule = set(EventCoordinates, value)
  val EventLocId = new Param[String](this, "EventLocId", "")
  def setEventLocId(value: String): SpatialTemporalAssociationRule = set(EventLocId, value)
  val GeoContextLocIds = new StringArrayParam(this, "GeoContextLocIds", "")
  def setGeoContextLocIds(value: Array[String]): SpatialTemporalAssociationRule = set(GeoContextLocIds, value)
  /**
   * The IntParams here also lack validators, so zero or negative values are stored as given.
   */
  val NumOfMappers = new IntParam(this, "NumOfMappers", "")
  def setNumOfMappers(value: Int): SpatialTemporalAssociationRule = set(NumOfMappers, value)
  val NumOfReducers = new IntParam(this, "NumOfReducers", "")
  def setNumOfReducers(value: Int): SpatialTemporalAssociationRule = set(NumOfReducers, value)
  val MiningRulesInReducer = new BooleanParam(this, "MiningRulesInReducer", "")
  def setMiningRulesInReducer(value: Boolean): SpatialTemporalAssociationRule = set(MiningRulesInReducer, value)
  val UseCandidateItemSets = new BooleanParam(this, "UseCandidateItemSets", "")
  def setUseCandidateItemSets(value: Boolean): SpatialTemporalAssociationRule = set(UseCandidateItemSets, value)
  val LimitNumOfCats4Nominal = new IntParam(this, "LimitNumOfCats4Nominal", "")
  def setLimitNumOfCats4Nominal(value: Int): SpatialTemporalAssociationRule = set(LimitNumOfCats4Nominal, value)
  val LimitNumOfCats4Ordinal = new IntParam(this, "LimitNumOfCats4Ordinal", "")
  def setLimitNumOfCats4Ordinal(value: Int): SpatialTemporalAssociationRule = set(LimitNumOfCats4Ordinal, value)
  val JobType = new Param[String](this, "JobType", "")
  def setJobType(value: String): SpatialTemporalAssociationRule = set(JobType, value)
  val HighestSupport4Item = new DoubleParam(this, "HighestSupport4Item", "")
  def setHighestSupport4Item(value: Double): SpatialTemporalAssociationRule = set(HighestSupport4Item, value)
  /**
   * Each of these params is set only through its own setter, so any link between related counts is
   * not checked here.
   */
  val ActualNumOfReducers = new IntParam(this, "ActualNumOfReducers", "")
  def setActualNumOfReducers(value: Int): SpatialTemporalAssociationRule = set(ActualNumOfReducers, value)
  val ManageReducersFlag = new BooleanParam(this, "ManageReducersFlag", "")
  def setManageReducersFlag(value: Boolean): SpatialTemporalAssociationRule = set(ManageReducersFlag, value)
  val CandidatesNum = new IntParam(this, "CandidatesNum", "")
  def setCandidatesNum(value: Int): SpatialTemporalAssociationRule = set(CandidatesNum, value)
  val ReduceTaskCapacity = new IntParam(this, "ReduceTaskCapacity", "")
  def setReduceTaskCapacity(value: Int): SpatialTemporalAssociationRule = set(ReduceTaskCapacity, value)
  val MaxCandidatesNum = new IntParam(this, "MaxCandidatesNum", "")
  def setMaxCandidatesNum(value: Int): SpatialTemporalAssociationRule = set(MaxCandidatesNum, value)

}

// uid is an early definition so that it is set before the mixed-in traits create their params
case class SpatialTemporalAssociationRuleModel(override val manager: ContainerStateManager)
  extends {
    /**
     * The model has its own "star-score" uid, separate from the estimator's "star" uid. Its link
     * back to the estimator is the input container key set in makeScorer, not this uid.
     */
    val uid: String = Identifiable.randomUID("star-score")
  } with Model[SpatialTemporalAssociationRuleModel] with CFScorer[SpatialTemporalAssociationRuleModel] {

  /**
   * Like the estimator's copy, this keeps the manager but makes a new uid. Params carried by the
   * CFScorer trait, such as the input container keys, are copied through setAllParams from the
   * merged param map.
   */
  override def copy(extra: ParamMap): SpatialTemporalAssociationRuleModel = {
    new SpatialTemporalAssociationRuleModel(manager).setAllParams(extractParamMap(extra))
  }
  
}
