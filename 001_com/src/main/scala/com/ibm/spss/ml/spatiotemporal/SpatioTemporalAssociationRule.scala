/*
 * Wraps a spatio-temporal association rule step as a Spark ML Estimator and a matching Model, both
 * built around a ContainerStateManager passed in at construction. The estimator declares its
 * settings as Spark params, each with a fluent setter. makeScorer builds a model that shares the
 * estimator's manager and receives the estimator's uid as its single input container key. Both
 * classes copy themselves onto the same manager, carrying the params over, and values in the extra
 * map take precedence.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.ml.Estimator
import org.apache.spark.ml.Model
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._

object SpatioTemporalAssociationRule {
  /**
   * The default factory always uses a LocalContainerManager, so a caller who needs another
   * ContainerStateManager must call the constructor directly.
   */
  def apply() = new SpatioTemporalAssociationRule(LocalContainerManager())
}

// uid is defined early so that params created while the traits initialize already see it
case class SpatioTemporalAssociationRule(override val manager: ContainerStateManager) extends {
  /**
   * Each instance gets its own random uid with the prefix "star", so copies get a new one too.
   * makeScorer passes this uid on as the model's container key.
   */
  val uid: String = Identifiable.randomUID("star")
} with Estimator[SpatioTemporalAssociationRuleModel] with AFEstimator[SpatioTemporalAssociationRuleModel] {
  
  /**
   * Every setting is a Spark param owned by this instance and has an empty doc string. None
   * declares a default in this class, so any defaults must be set outside it.
   */
  val ItemCreationFromFlag = new Param[String](this, "ItemCreationFromFlag", "")
  val BinningInfo = new StringArrayParam(this, "BinningInfo", "")
  val NBins = new IntParam(this, "NBins", "")
  val MinSupport = new DoubleParam(this, "MinSupport", "")
  val MinConfidence = new DoubleParam(this, "MinConfidence", "")
  val MaxLength = new IntParam(this, "MaxLength", "")
  val MinAntSupport = new DoubleParam(this, "MinAntSupport", "")
  val MaxNAnt = new IntParam(this, "MaxNAnt", "")
  val MaxNCons = new IntParam(this, "MaxNCons", "")
  val MinLift = new DoubleParam(this, "MinLift", "")
  val HasRuleWithEmptyAntecedent = new BooleanParam(this, "HasRuleWithEmptyAntecedent", "")
  val MaxNRules = new IntParam(this, "MaxNRules", "")
  val RuleCriterion = new Param[String](this, "RuleCriterion", "")
  val FrequencyWeight = new Param[String](this, "FrequencyWeight", "")
  val InputFields = new StringArrayParam(this, "InputFields", "")
  val OutputFields = new StringArrayParam(this, "OutputFields", "")
  val BothFields = new StringArrayParam(this, "BothFields", "")
  /**
   * PairsToExclude, SameEncoding and EventCoordinates use their own Param subclasses, so their
   * values are structured objects rather than plain strings or numbers.
   */
  val PairsToExclude = new PairsToExcludeParam(this, "PairsToExclude", "")
  val SameEncoding = new SameEncodingParam(this, "SameEncoding", "")
  val ShapeVarDependence = new StringArrayParam(this, "ShapeVarDependence", "")
  val MaxNRules4Map = new IntParam(this, "MaxNRules4Map", "")
  val MaxUnusualRules = new IntParam(this, "MaxUnusualRules", "")
  val Coeff4Unusual = new DoubleParam(this, "Coeff4Unusual", "")
  val EventCoordinates = new EventCoordinatesParam(this, "EventCoordinates", "")
  val EventLocId = new Param[String](this, "EventLocId", "")
  val GeoContextLocIds = new StringArrayParam(this, "GeoContextLocIds", "")
  val LimitNumOfCats4Nominal = new IntParam(this, "LimitNumOfCats4Nominal", "")
  val LimitNumOfCats4Ordinal = new IntParam(this, "LimitNumOfCats4Ordinal", "")
  val HighestSupport4Item = new DoubleParam(this, "HighestSupport4Item", "")
    
  /**
   * The module id and the component id are both "star", the same text as the uid prefix.
   */
  protected def afModuleId: String = "star"
  protected def afComponentId: String = "star"
   
  /**
   * extractParamMap(extra) merges defaults, then explicitly set values, then extra, so an entry in
   * extra overrides this instance's value. The copy keeps the manager but gets a fresh uid, so its
   * scorer will be keyed differently from this one's.
   */
  def copy(extra: ParamMap): SpatioTemporalAssociationRule = {
    new SpatioTemporalAssociationRule(manager).setAllParams(extractParamMap(extra))
  }

  /**
   * The model gets List(uid) as its input container keys. For example, an estimator whose uid is
   * star_ab12 yields a model whose only key is star_ab12.
   */
  protected def makeScorer: SpatioTemporalAssociationRuleModel = {
    new SpatioTemporalAssociationRuleModel(manager).setInputContainerKeys(List(uid))
  }
  
  /**
   * Each setter stores its value and returns this same instance, so calls chain, as in
   * SpatioTemporalAssociationRule().setMinSupport(0.1).setMaxLength(3). Nothing is range-checked
   * here, because every param is built without a validator.
   */
  def setItemCreationFromFlag(value: String): SpatioTemporalAssociationRule = set(ItemCreationFromFlag, value)  
  def setBinningInfo(value: Array[String]): SpatioTemporalAssociationRule = set(BinningInfo, value)  
  def setNBins(value: Int): SpatioTemporalAssociationRule = set(NBins, value)  
  def setMinSupport(value: Double): SpatioTemporalAssociationRule = set(MinSupport, value)  
  def setMinConfidence(value: Double): SpatioTemporalAssociationRule = set(MinConfidence, value)  
  def setMaxLength(value: Int): SpatioTemporalAssociationRule = set(MaxLength, value)  
  def setMinAntSupport(value: Double): SpatioTemporalAssociationRule = set(MinAntSupport, value)  
  def setMaxNAnt(value: Int): SpatioTemporalAssociationRule = set(MaxNAnt, value)  
  def setMaxNCons(value: Int): SpatioTemporalAssociationRule = set(MaxNCons, value)  
  def setMinLift(value: Double): SpatioTemporalAssociationRule = set(MinLift, value)  
  def setHasRuleWithEmptyAntecedent(value: Boolean): SpatioTemporalAssociationRule = set(HasRuleWithEmptyAntecedent, value)  
  def setMaxNRules(value: Int): SpatioTemporalAssociationRule = set(MaxNRules, value)  
  def setRuleCriterion(value: String): SpatioTemporalAssociationRule = set(RuleCriterion, value)  
  def setFrequencyWeight(value: String): SpatioTemporalAssociationRule = set(FrequencyWeight, value)  
  def setInputFields(value: Array[String]): SpatioTemporalAssociationRule = set(InputFields, value)  
  def setOutputFields(value: Array[String]): SpatioTemporalAssociationRule = set(OutputFields, value)  
  def setBothFields(value: Array[String]): SpatioTemporalAssociationRule = set(BothFields, value)  
  def setPairsToExclude(value: PairsToExclude): SpatioTemporalAssociationRule = set(PairsToExclude, value)  
  def setSameEncoding(value: SameEncoding): SpatioTemporalAssociationRule = set(SameEncoding, value)  
  def setShapeVarDependence(value: Array[String]): SpatioTemporalAssociationRule = set(ShapeVarDependence, value)  
  def setMaxNRules4Map(value: Int): SpatioTemporalAssociationRule = set(MaxNRules4Map, value)  
  def setMaxUnusualRules(value: Int): SpatioTemporalAssociationRule = set(MaxUnusualRules, value)  
  def setCoeff4Unusual(value: Double): SpatioTemporalAssociationRule = set(Coeff4Unusual, value)  
  def setEventCoordinates(value: EventCoordinates): SpatioTemporalAssociationRule = set(EventCoordinates, value)  
  def setEventLocId(value: String): SpatioTemporalAssociationRule = set(EventLocId, value)  
  def setGeoContextLocIds(value: Array[String]): SpatioTemporalAssociationRule = set(GeoContextLocIds, value)  
  def setLimitNumOfCats4Nominal(value: Int): SpatioTemporalAssociationRule = set(LimitNumOfCats4Nominal, value)  
  def setLimitNumOfCats4Ordinal(value: Int): SpatioTemporalAssociationRule = set(LimitNumOfCats4Ordinal, value)  
  def setHighestSupport4Item(value: Double): SpatioTemporalAssociationRule = set(HighestSupport4Item, value)  
}

// uid is defined early so that params created while the traits initialize already see it
case class SpatioTemporalAssociationRuleModel(override val manager: ContainerStateManager) extends {
  /**
   * The prefix "star-score" keeps model uids apart from the "star" uids of estimators.
   */
  val uid: String = Identifiable.randomUID("star-score")
} with Model[SpatioTemporalAssociationRuleModel] with Scorer[SpatioTemporalAssociationRuleModel] {
  /**
   * This works like the estimator's copy: same manager, fresh uid, and params merged with extra
   * taking precedence.
   */
  def copy(extra: ParamMap): SpatioTemporalAssociationRuleModel = {
    new SpatioTemporalAssociationRuleModel(manager).setAllParams(extractParamMap(extra))
  } 
}
