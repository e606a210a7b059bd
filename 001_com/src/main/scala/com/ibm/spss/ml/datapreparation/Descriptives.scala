/*
 * Wraps a descriptive-statistics component as Spark ML estimator and model pairs that share a
 * ContainerStateManager. Descriptives mainly declares typed params (field lists, thresholds,
 * switches and weights), pairs many of them with second names through paramNameMap, and in
 * makeScorer returns a DescriptivesModel whose input containers are keyed by the estimator's uid.
 * When transforming, the model looks for a StatXML.xml container entry and parses the stored data
 * model to rebuild the incoming DataFrame's schema. It then runs the parent transform and tags the
 * recommended target and input columns with roles read from the same XML.
 * DescriptivesSelectionStrategy repeats the estimator pattern with a smaller param set and a model
 * that declares nothing beyond copy.
 */
package com.ibm.spss.ml.datapreparation

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.{ Metadata, StructField, StructType }
import javax.xml.stream.{ XMLInputFactory, XMLStreamConstants, XMLStreamReader }
import scala.collection.mutable.ListBuffer
import scala.util.Success
import com.ibm.spss.ml.common.AFEstimator
import com.ibm.spss.ml.common.Container
import com.ibm.spss.ml.common.ContainerMeta
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.IdentityScorer
import com.ibm.spss.ml.common.ImpleSPSSModel
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.common.Scorer
import com.ibm.spss.ml.common.params.PairsParam
import com.ibm.spss.ml.common.params.StrListsParam
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.ml.utils.DataFrameImplicits._
import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.Role
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.utils.ContainersUtils
import com.ibm.spss.utils.ParamsSpec
import com.qualara.ac.acxml.XMLHelper
import com.qualara.datamodel.DataModel
import com.qualara.utilities.io.IOUtils

/**
 * Companion that inherits reading support from its parent trait; apply lets callers write
 * Descriptives() to get an estimator on a LocalContainerManager with a random uid prefixed with
 * descriptives.
 */
object Descriptives extends SPSSDefaultReadable[Descriptives] {
  def apply(): Descriptives = new Descriptives
}

/**
 * Examines the distributions of variables, correlations among them, and other elements such as outliers and
 * missing values, to address data audit tasks.
 * You can use it also to compute summary statistics, frequencies, and bivariate statistics.
 */
case class Descriptives (
  override val manager: ContainerStateManager = LocalContainerManager(), override val uid: String = Identifiable.randomUID("descriptives"))
    extends AFEstimator[DescriptivesModel] with ParamsSpec {

  /**
   * Builds a fresh estimator on the same manager and sets it from extractParamMap(extra), which
   * layers defaults, then explicitly set values, then extra, so extra wins on a clash. Only
   * manager is passed, so the copy gets a new random uid, and because makeScorer keys the model's
   * containers on uid, a copy's model looks under a different key than the original's.
   */
  def copy(extra: ParamMap): Descriptives = new Descriptives(manager).setAllParams(extractParamMap(extra))
  /**
   * Protected and without a setter, so outside code can change it only through a param map handed
   * to copy; the default set next is the value every new instance starts with.
   */
  protected val trimTrailingBlank = new BooleanParam(this, "trimTrailingBlank", "") // keep it false
  setDefault(trimTrailingBlank, false)
  
  /**
   * The model shares this estimator's state manager, and its input container keys are set to a
   * one-element list holding this estimator's uid. That is how DescriptivesModel's inputContainers
   * later find the StatXML.xml and JSON entries. The model gets its own uid prefixed with
   * descriptives-score.
   */
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): DescriptivesModel =
    new DescriptivesModel(manager).setInputContainerKeys(List(this.uid)) // Output the statistics (containers) only

  /**
   * Analytic framework module and component ids.
   */
  protected def afModuleId = "descriptives"

  /**
   * Together with afModuleId, names the component this estimator drives;
   * DescriptivesSelectionStrategy below uses the same module id with the component id
   * selectionStrategy.
   */
  protected def afComponentId = "descriptives"
  
  /**
   * Pairs Scala-side param names with a second name each; keys are param name strings such as
   * freqField, which pairs with frequencyWeightField. Params left out, such as inputFieldList,
   * trimBlanks or treatMissingAsCategory, have no pair, and the parent trait decides what an
   * unpaired name becomes. When a param here is renamed, its key must be renamed too, or the key
   * no longer matches the param's name string.
   */
  override protected val paramNameMap = Map(
    "degenFieldList" -> "degenerateFieldList",
    "freqField" -> "frequencyWeightField",
    "calcDateDuration" -> "computeDateDuration",
    "calcTimeDuration" -> "computeTimeDuration",
    "includeUserMiss" -> "includeUMiss",
    "calcSummaryStats" -> "computeSummaryStats",
    "calcAllPctl" -> "computeAllPercentiles",
    "calcCustomPctl" -> "computeCustomPercentiles",
    "customPctlList" -> "customPercentileList",
    "customPctlAcc" -> "customPercentilesAccuracy",
    "numericDistSummaryMethod" -> "computeDistSummaryForNumeric",
    "maxNumClusters" -> "maxNumOfClusters",
    "maxNumBins" -> "maxNumOfBins",
    "calcStrDistSummary" -> "computeDistSummaryForString",
    "maxNumDistinctVals" -> "maxNOfDistinctValues",
    "refDate" -> "referenceDate",
    "refTime" -> "referenceTime",
    "distinctNumbericValThres" -> "diffNumValueThreshold",
    "distinctStrValThres" -> "diffStrValueThreshold",
    "fieldRoleMissValThres" -> "fieldRoleMissingValueThreshold",
    "fieldRoleNumericValThres" -> "fieldRoleNumericValueThreshold",
    "fieldRoleModeValThres" -> "fieldRoleModeValueThreshold",
    "MLMissValThres" -> "measureLevelMissingValueThreshold",
    "calcUniOutliers" -> "countUniOutliers",
    "zeroInflationThres" -> "zeroInflationThreashold",
    "numExtremeOutliers" -> "numOfExtremeOutliers",
    "calcBasicSummaryStats" -> "onlyComputeBasicSummaryStats",
    "distinctValThres" -> "distinctValueThreshold",
    "paramBoxplotOutliers" -> "kToControlBoxplotRange",
    "calcTargetInputPairs" -> "computeAllTargetInputPairs",
    "specPairs" -> "customerPairs",
    "calcBiDataPrepStats" -> "computeBivStatsForBDP",
    "supervisedMergeThres" -> "supervisedMergingThreshold",
    "supervisedMergePVal" -> "supervisedMergingPValue",
    "supervisedMergeMaxCats" -> "supervisedMergingMaxCats",
    "FSThres" -> "featureSelectionThreshold",
    "FSPVal" -> "featureSelectionPValue",
    "missValHandlingThres" -> "missingValueHandlingThreshould",
    "imputeMethod" -> "imputMethodForCatTarget",
    "outMetadataChangeInfo" -> "exportMetaDataChangeInfo",
    "outlierDetectionByCatsThres" -> "thresholdForOutliersDetectByCats",    
    "calcEffectSizeCI" -> "computeEffectSizeCI",   
    "missValThresList" -> "ICompleteST",
    "missValIIThresList" -> "ICompleteIT",
    "IDixonQ" -> "IDQCeiling",
    "uniCatCompleteWeight" -> "IUniCateCompleteWeight",
    "uniCatInfluentialCategoriesWeight" -> "IUniCateInfluentialCategoriesWeight",
    "uniCatImbalanceWeight" -> "IUniCateImbalanceWeight",
    "uniContCompleteWeight" -> "IUniContCompleteWeight",
    "uniContOutliersWeight" -> "IUniContOutliersWeight",
    "uniContAsymmetryWeight" -> "IUniContAsymmetryWeight",
    "uniContPeaknessWeight" -> "IUniContPeakednessWeight",
    "uniContDistShapeWeight" -> "IUniContDistShapeWeight",
    "biCatCompleteWeight" -> "IBiCateCompleteWeight",
    "biCatInfluentialGroupsWeight" -> "IBiCateInfluentialGroupsWeight",
    "biCatInfluentialCategoriesWeight" -> "IBiCateInfluentialCategoriesWeight",
    "biCatAssociationWeight" -> "IBiCateAssociationWeight",
    "biCatMissingPatternsWeight" -> "IBiCateMissingPatternsWeight",
    "biCatMonotonicityWeight" -> "IBiCateMonotonicityWeight",
    "biCatRaterWeight" -> "IBiCateRaterWeight",
    "biContCompleteWeight" -> "IBiContCompleteWeight",
    "biContOutliersWeight" -> "IBiContOutliersWeight",
    "biContAssociationWeight" -> "IBiContAssociationWeight",
    "biContMissingPatternsWeight" -> "IBiContMissingPatternsWeight",
    "biContMeansComparisonWeight" -> "IBiContMeansComparisonWeight",
    "biMixedCompleteWeight" -> "IBiMixedCompleteWeight",
    "biMixedUnusualCateMeanWeight" -> "IBiMixedUnusualCateMeanWeight",
    "biMixedUnusualCateVarWeight" -> "IBiMixedUnusualCateVarWeight",
    "biMixedAssociationWeight" -> "IBiMixedAssociationWeight",
    "biMixedMissingPatternsWeight" -> "IBiMixedMissingPatternsWeight",
    "biMixedLinearityWeight" -> "IBiMixedLinearityWeight",
    "stdTimeFieldList" -> "stdDateTimeFieldList",
    "nonStdTimeFieldList" -> "nonStdDateTimeFieldList",
    "samplesNum"->"numOfSamples",
    "maxTimeFieldsNum"->"maxNumOfTimeFields",
    "fewNumValueThreshold"->"tfDiffNumValueThreshold",
    "missingPercentThreshold"->"tmMissingValueThreshold",
    "maxNumOfBins4TimeVar"->"timeVarBinCount",
    "outParams" -> "exportParameters"
    
  )
  
  /**
   * Date and time field params: stdTimeFieldList holds flat names while nonStdTimeFieldList holds
   * a list of string lists through StrListsParam. Like most params in this class they have an
   * empty doc string and no default, so one that is never set is absent from the extracted param
   * map rather than holding a zero or false.
   */
  val stdTimeFieldList = new StringArrayParam(this, "stdTimeFieldList", "")
  val nonStdTimeFieldList = new StrListsParam(this, "nonStdTimeFieldList", "")
  val samplesNum = new IntParam(this, "samplesNum", "")
  val periodCalculateRule = new Param[String](this, "periodCalculateRule", "")
  val maxTimeFieldsNum = new IntParam(this, "maxTimeFieldsNum", "")
  val maxNumOfBins4TimeVar = new IntParam(this, "maxNumOfBins4TimeVar", "")
  val useTimeVarBinning = new BooleanParam(this, "useTimeVarBinning", "")
  
  /**
   * Field selection params take plain column names; nothing in this class checks them against the
   * DataFrame being fitted.
   */
  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
  /**
   * Private and reachable only through the private setter, so outside callers name targets through
   * targetFieldList; recordIDField and recordIDFieldList below follow the same private-single,
   * public-list split.
   */
  private val targetField = new Param[String](this, "targetField", "") 
  val targetFieldList = new StringArrayParam(this, "targetFieldList", "") 
  /**
   * A single column name for frequency weights, paired with frequencyWeightField in paramNameMap.
   */
  val freqField = new Param[String](this, "freqField", "")
  val degenFieldList = new StringArrayParam(this, "degenFieldList", "")
  val listOfSimpleListField = new StringArrayParam(this, "listOfSimpleListField", "")
  private val recordIDField = new Param[String](this, "recordIDField", "")
  val recordIDFieldList = new StringArrayParam(this, "recordIDFieldList", "")
  /**
   * Boolean switches with no default; when unset they are left out of the param map instead of
   * reading as false.
   */
  val includeUserMiss = new BooleanParam(this, "includeUserMiss", "")
  val includeNotValid = new BooleanParam(this, "includeNotValid", "")
  val outMetadataChangeInfo = new BooleanParam(this, "outMetadataChangeInfo", "")  
  private val innerMatrixStructureThreshold = new DoubleParam(this, "innerMatrixStructureThreshold", "")
  /**
   * A free-form string paired with exportParameters in paramNameMap; its format is not checked
   * here.
   */
  val outParams = new Param[String](this, "outParams", "")
  
  
  /**
   * Private per-key sizing params with private setters, so callers outside this class cannot set
   * them through the API shown here.
   */
  private val dataSumNumOfCatVarsPerKey = new IntParam(this, "dataSumNumOfCatVarsPerKey", "")
  private val dataDesNumOfStatObjectsPerKey = new IntParam(this, "dataDesNumOfStatObjectsPerKey", "")
  private val dataSumNumOfVarsPerKey  = new IntParam(this, "dataSumNumOfVarsPerKey", "")
  private val bivPairSparseThreshold = new IntParam(this, "bivPairSparseThreshold", "")
  private val dataDesNumOfPairsPerKey = new IntParam(this, "dataDesNumOfPairsPerKey", "")
  
  val calcBasicSummaryStats = new BooleanParam(this, "calcBasicSummaryStats", "") // Basic summary stats, or additional summary stats
  val distinctValThres = new IntParam(this, "distinctValThres", "")
  /**
   * Univariate summary switches and limits. customPctlAcc is a free string, while customPctlList
   * holds the requested percentiles as doubles; neither the accuracy value nor the list entries
   * are range-checked in this class.
   */
  val calcSummaryStats = new BooleanParam(this, "calcSummaryStats", "")
  val calcStrDistSummary = new BooleanParam(this, "calcStrDistSummary", "")
  val maxNumDistinctVals = new IntParam(this, "maxNumDistinctVals", "")
  val customPctlAcc = new Param[String](this, "customPctlAcc", "")
  val calcAllPctl = new BooleanParam(this, "calcAllPctl", "")
  val calcCustomPctl = new BooleanParam(this, "calcCustomPctl", "")
  val customPctlList = new DoubleArrayParam(this, "customPctlList", "")
  val numericDistSummaryMethod = new Param[String](this, "numericDistSummaryMethod", "")
  /**
   * maxNumBins is public while maxNumCachedBins just below is private; only the public one is
   * paired with a second name (maxNumOfBins).
   */
  val maxNumBins = new IntParam(this, "maxNumBins", "")
  private val maxNumCachedBins = new IntParam(this, "maxNumCachedBins", "")
  val maxNumClusters = new IntParam(this, "maxNumClusters", "")
  private val compressRangeThreshold = new DoubleParam(this, "compressRangeThreshold", "")
  
  /**
   * Bivariate switches: calcTargetInputPairs pairs with computeAllTargetInputPairs and
   * calcBiDataPrepStats with computeBivStatsForBDP, while the private computeCustomerPairs has no
   * pair.
   */
  val calcBiDataPrepStats = new BooleanParam(this, "calcBiDataPrepStats", "")
  val calcTargetInputPairs = new BooleanParam(this, "calcTargetInputPairs", "")
  private val computeCustomerPairs = new BooleanParam(this, "computeCustomerPairs", "")
  /**
   * PairsParam values come from setters taking List[(String, String)]; specPairs pairs with the
   * name customerPairs in paramNameMap, whereas selectedFieldPairs has no entry there.
   */
  val specPairs = new PairsParam(this, "specPairs", "") // custom field pairs
  val selectedFieldPairs = new PairsParam(this, "selectedFieldPairs", "") // Selected field pairs

  /**
   * Extreme-outlier switches: numExtremeOutliers pairs with numOfExtremeOutliers and
   * outlierDetectionByCatsThres with thresholdForOutliersDetectByCats.
   */
  val identifyExtremeOutliers = new BooleanParam(this, "identifyExtremeOutliers", "")
  val numExtremeOutliers = new IntParam(this, "numExtremeOutliers", "")
  private val maxNumOfRecordIDFields = new IntParam(this, "maxNumOfRecordIDFields", "")
  val outlierDetectionByCatsThres = new DoubleParam(this, "outlierDetectionByCatsThres", "")
  
  /**
   * Handling modes are free-form strings; the values they accept are not listed or checked in this
   * class.
   */
  val storageTypeHandling = new Param[String](this, "storageTypeHandling", "")
  val fieldRoleHandling = new Param[String](this, "fieldRoleHandling", "")
  val measureHandling = new Param[String](this, "measureHandling", "")  
  val fieldRoleMissValThres = new DoubleParam(this, "fieldRoleMissValThres", "")
  val fieldRoleNumericValThres = new DoubleParam(this, "fieldRoleNumericValThres", "")
  val distinctNumbericValThres = new IntParam(this, "distinctNumbericValThres", "")
  val distinctStrValThres = new IntParam(this, "distinctStrValThres", "")
  val fieldRoleModeValThres = new DoubleParam(this, "fieldRoleModeValThres", "")
  val MLMissValThres = new DoubleParam(this, "MLMissValThres", "")
  
  /**
   * zeroInflationThres is an Int while the field-role thresholds above are Doubles. refDate and
   * refTime are plain doubles with no unit or range applied in this class.
   */
  val zeroInflationDetection = new BooleanParam(this, "zeroInflationDetection", "")
  val zeroInflationHandling = new BooleanParam(this, "zeroInflationHandling", "")
  val zeroInflationThres = new IntParam(this, "zeroInflationThres", "")
  val calcDateDuration = new BooleanParam(this, "calcDateDuration", "")
  val calcTimeDuration = new BooleanParam(this, "calcTimeDuration", "")
  val refDate = new DoubleParam(this, "refDate", "")
  val refTime = new DoubleParam(this, "refTime", "")
  /**
   * Another free-form method string; paramBoxplotOutliers just below pairs with
   * kToControlBoxplotRange.
   */
  val outlierDetectionMethod = new Param[String](this, "outlierDetectionMethod", "")
  val paramBoxplotOutliers = new DoubleParam(this, "paramBoxplotOutliers", "") // Controls the boxplot range for outliers

  val outlierHandlingMethod = new Param[String](this, "outlierHandlingMethod", "") 
  val calcUniOutliers = new BooleanParam(this, "calcUniOutliers", "")
     
  /**
   * trimBlanks is the only public param in this class that has a default, so it is present in the
   * extracted param map even when never set; setTrimBlanks replaces that default.
   */
  val trimBlanks = new Param[String](this, "trimBlanks", "")
  setDefault(trimBlanks, "TRIM_END")
  
  /**
   * Unlike the Boolean use switches around it, useFeatureSelection is a String param, so its
   * accepted values are whatever strings the receiving component takes.
   */
  val useFeatureSelection = new Param[String](this, "useFeatureSelection", "")
  val FSThres = new IntParam(this, "FSThres", "")
  val FSPVal = new DoubleParam(this, "FSPVal", "")
  val useEqualFreqBinning = new BooleanParam(this, "useEqualFreqBinning", "")
  val numOfBin4EFBinning = new IntParam(this, "numOfBin4EFBinning", "")
  val useMissingValueHandling = new BooleanParam(this, "useMissingValueHandling", "")
  val missValHandlingThres = new DoubleParam(this, "missValHandlingThres", "")
  val imputeMethod = new Param[String](this, "imputeMethod", "")
  /**
   * The seed has no default; when unset it is simply absent from the param map.
   */
  val randomSeed = new IntParam(this, "randomSeed", "")
  val useSupervisedMerging = new BooleanParam(this, "useSupervisedMerging", "")
  val supervisedMergeThres = new IntParam(this, "supervisedMergeThres", "")
  val supervisedMergePVal = new DoubleParam(this, "supervisedMergePVal", "")
  val supervisedMergeMaxCats = new IntParam(this, "supervisedMergeMaxCats", "")
  /**
   * Private, and a separate param from the private sigLevel of DescriptivesSelectionStrategy,
   * since each belongs to its own instance.
   */
  private val sigLevel = new DoubleParam(this, "sigLevel", "")
  
  /**
   * Only calcEffectSizeCI is public here; the two scaUni bounds are protected with protected
   * setters, so subclasses can set them, and the remaining bounds are private.
   */
  val calcEffectSizeCI = new BooleanParam(this, "calcEffectSizeCI", "")
  protected val scaUniLowLevelAssessEffSize = new DoubleParam(this, "scaUniLowLevelAssessEffSize", "")
  protected val scaUniUppLevelAssessEffSize = new DoubleParam(this, "scaUniUppLevelAssessEffSize", "")
  private val catUniLowLevelAssessEffSize = new DoubleParam(this, "catUniLowLevelAssessEffSize", "")
  private val catUniUppLevelAssessEffSize = new DoubleParam(this, "catUniUppLevelAssessEffSize", "")
  
  private val scaBivPeasonLowLevelAssessEffSize = new DoubleParam(this, "scaBivPeasonLowLevelAssessEffSize", "")
  private val scaBivPeasonUppLevelAssessEffSize = new DoubleParam(this, "scaBivPeasonUppLevelAssessEffSize", "")
  private val scaBivPairedSSTLowLevelAssessEffSize = new DoubleParam(this, "scaBivPairedSSTLowLevelAssessEffSize", "")
  private val scaBivPairedSSTUppLevelAssessEffSize = new DoubleParam(this, "scaBivPairedSSTUppLevelAssessEffSize", "")
  private val catBivLowLevelAssessEffSize = new DoubleParam(this, "catBivLowLevelAssessEffSize", "")
  private val catBivUppLevelAssessEffSize = new DoubleParam(this, "catBivUppLevelAssessEffSize", "")
  private val twoCatLevelAssessEffSize = new DoubleParam(this, "twoCatLevelAssessEffSize", "")
  private val twoCatUppLevelAssessEffSize = new DoubleParam(this, "twoCatUppLevelAssessEffSize", "")
  private val moreCatLowLevelAssessEffSize = new DoubleParam(this, "moreCatLowLevelAssessEffSize", "")
  private val moreCatUppLevelAssessEffSize = new DoubleParam(this, "moreCatUppLevelAssessEffSize", "")

  /**
   * The two threshold arrays pair with ICompleteST and ICompleteIT, and IDixonQ pairs with
   * IDQCeiling, while the private IInfluentialDisplayStrategyN and the IBiMissingPatterns params
   * keep their own names.
   */
  val dataInterestingness = new BooleanParam(this, "dataInterestingness", "")
  val missValThresList = new DoubleArrayParam(this, "missValThresList", "")
  val missValIIThresList = new DoubleArrayParam(this, "missValIIThresList", "")
  private val IInfluentialDisplayStrategyN = new IntParam(this, "IInfluentialDisplayStrategyN", "")
  val IDixonQ = new IntParam(this, "IDixonQ", "")
  private val IBiMissingPatternsCI = new DoubleParam(this, "IBiMissingPatternsCI", "")
  private val IBiMissingPatternsFT = new DoubleParam(this, "IBiMissingPatternsFT", "")
  
  /**
   * Interestingness weights, each paired with an I-prefixed name in paramNameMap; this class does
   * not normalise them or require them to sum to any total.
   */
  val uniCatCompleteWeight = new DoubleParam(this, "uniCatCompleteWeight", "")
  val uniCatInfluentialCategoriesWeight = new DoubleParam(this, "uniCatInfluentialCategoriesWeight", "")
  val uniCatImbalanceWeight = new DoubleParam(this, "uniCatImbalanceWeight", "")
  val uniContCompleteWeight = new DoubleParam(this, "uniContCompleteWeight", "")
  val uniContOutliersWeight = new DoubleParam(this, "uniContOutliersWeight", "")
  val uniContAsymmetryWeight = new DoubleParam(this, "uniContAsymmetryWeight", "")
  val uniContPeaknessWeight = new DoubleParam(this, "uniContPeaknessWeight", "")
  val uniContDistShapeWeight = new DoubleParam(this, "uniContDistShapeWeight", "")
  val biCatCompleteWeight = new DoubleParam(this, "biCatCompleteWeight", "")
  val biCatAssociationWeight = new DoubleParam(this, "biCatAssociationWeight", "")
  val biCatMissingPatternsWeight = new DoubleParam(this, "biCatMissingPatternsWeight", "")
  val biCatInfluentialGroupsWeight = new DoubleParam(this, "biCatInfluentialGroupsWeight", "")  
  val biCatMonotonicityWeight = new DoubleParam(this, "biCatMonotonicityWeight", "")
  val biCatRaterWeight = new DoubleParam(this, "biCatRaterWeight", "")
  val biCatInfluentialCategoriesWeight = new DoubleParam(this, "biCatInfluentialCategoriesWeight", "")
  val biContCompleteWeight = new DoubleParam(this, "biContCompleteWeight", "")
  val biContMissingPatternsWeight = new DoubleParam(this, "biContMissingPatternsWeight", "")
  val biContAssociationWeight = new DoubleParam(this, "biContAssociationWeight", "")
  val biContOutliersWeight = new DoubleParam(this, "biContOutliersWeight", "")
  /**
   * Private threshold placed among the public weights; it has no pair in paramNameMap.
   */
  private val IBiContOutliersThreshold = new DoubleParam(this, "IBiContOutliersThreshold", "")
  val biContMeansComparisonWeight = new DoubleParam(this, "biContMeansComparisonWeight", "")
  val biMixedCompleteWeight = new DoubleParam(this, "biMixedCompleteWeight", "")
  val biMixedMissingPatternsWeight = new DoubleParam(this, "biMixedMissingPatternsWeight", "")
  val biMixedAssociationWeight = new DoubleParam(this, "biMixedAssociationWeight", "")
  val biMixedLinearityWeight = new DoubleParam(this, "biMixedLinearityWeight", "")
  val biMixedUnusualCateMeanWeight = new DoubleParam(this, "biMixedUnusualCateMeanWeight", "")
  val biMixedUnusualCateVarWeight = new DoubleParam(this, "biMixedUnusualCateVarWeight", "")
    
  /**
   * Private string param with a private setter and no pair in paramNameMap.
   */
  private val mrJob = new Param[String](this, "mrJob", "")
  
  /**
   * Has no entry in paramNameMap and no default.
   */
  val treatMissingAsCategory = new BooleanParam(this, "treatMissingAsCategory", "")
   
  /**
   * Each setter stores its value through set and returns this instance, so calls can be chained;
   * none of them validates its argument.
   */
  def setStdTimeFieldList(value: Array[String]): Descriptives = set(stdTimeFieldList, value)
  def setNonStdTimeFieldList(value: List[List[String]]): Descriptives = set(nonStdTimeFieldList, value)
  def setSamplesNum(value: Int): Descriptives = set(samplesNum, value)
  def setPeriodCalculateRule(value: String): Descriptives = set(periodCalculateRule, value)
  def setMaxTimeFieldsNum(value: Int): Descriptives = set(maxTimeFieldsNum, value)
  def setMaxNumOfBins4TimeVar(value: Int): Descriptives = set(maxNumOfBins4TimeVar, value)
  def setUseTimeVarBinning(value: Boolean): Descriptives = set(useTimeVarBinning, value)
  
  def setInputFieldList(value: Array[String]): Descriptives = set(inputFieldList, value)
  /**
   * Private setters like this one can only be called from inside this class, matching the private
   * params they write.
   */
  private def setTargetField(value: String): Descriptives = set(targetField, value)
  def setTargetFieldList(value: Array[String]): Descriptives = set(targetFieldList, value)
  def setFreqField(value: String): Descriptives = set(freqField, value)
  def setDegenFieldList(value: Array[String]): Descriptives = set(degenFieldList, value)
  def setListOfSimpleListField(value: Array[String]): Descriptives = set(listOfSimpleListField, value)
  private def setRecordIDField(value: String): Descriptives = set(recordIDField, value)
  def setRecordIDFieldList(value: Array[String]): Descriptives = set(recordIDFieldList, value)
  def setIncludeUserMiss(value: Boolean): Descriptives = set(includeUserMiss, value)
  def setIncludeNotValid(value: Boolean): Descriptives = set(includeNotValid, value)
  def setOutMetadataChangeInfo(value: Boolean): Descriptives = set(outMetadataChangeInfo, value)
  private def setInnerMatrixStructureThreshold(value: Double): Descriptives = set(innerMatrixStructureThreshold, value)
  def setOutParams(value: String): Descriptives = set(outParams, value)
   
  private def setDataSumNumOfCatVarsPerKey(value: Int): Descriptives = set(dataSumNumOfCatVarsPerKey, value)
  private def setDataDesNumOfStatObjectsPerKey(value: Int): Descriptives = set(dataDesNumOfStatObjectsPerKey, value)
  private def setDataSumNumOfVarsPerKey(value: Int): Descriptives = set(dataSumNumOfVarsPerKey, value)
  private def setBivPairSparseThreshold(value: Int): Descriptives = set(bivPairSparseThreshold, value)
  private def setDataDesNumOfPairsPerKey(value: Int): Descriptives = set(dataDesNumOfPairsPerKey, value)
  
  def setCalcBasicSummaryStats(value: Boolean): Descriptives = set(calcBasicSummaryStats, value)
  def setDistinctValThres(value: Int): Descriptives = set(distinctValThres, value)
  def setCalcSummaryStats(value: Boolean): Descriptives = set(calcSummaryStats, value)
  def setCalcStrDistSummary(value: Boolean): Descriptives = set(calcStrDistSummary, value)
  def setMaxNumDistinctVals(value: Int): Descriptives = set(maxNumDistinctVals, value)
  def setCustomPctlAcc(value: String): Descriptives = set(customPctlAcc, value)
  def setCalcAllPctl(value: Boolean): Descriptives = set(calcAllPctl, value)
  def setCalcCustomPctl(value: Boolean): Descriptives = set(calcCustomPctl, value)
  def setCustomPctlList(value: Array[Double]): Descriptives = set(customPctlList, value)
  def setNumericDistSummaryMethod(value: String): Descriptives = set(numericDistSummaryMethod, value)
  def setMaxNumBins(value: Int): Descriptives = set(maxNumBins, value)
  private def setMaxNumCachedBins(value: Int): Descriptives = set(maxNumCachedBins, value)
  def setMaxNumClusters(value: Int): Descriptives = set(maxNumClusters, value)
  private def setCompressRangeThreshold(value: Double): Descriptives = set(compressRangeThreshold, value)

  def setCalcBiDataPrepStats(value: Boolean): Descriptives = set(calcBiDataPrepStats, value)
  def setCalcTargetInputPairs(value: Boolean): Descriptives = set(calcTargetInputPairs, value)
  private def setComputeCustomerPairs(value: Boolean): Descriptives = set(computeCustomerPairs, value)
  /**
   * The tuple list is stored as given; order and duplicate pairs are kept exactly as the caller
   * passes them.
   */
  def setSpecPairs(value: List[(String, String)]): Descriptives = set(specPairs, value)
  def setSelectedFieldPairs(value: List[(String, String)]): Descriptives = set(selectedFieldPairs, value)

  def setIdentifyExtremeOutliers(value: Boolean): Descriptives = set(identifyExtremeOutliers, value)
  def setNumExtremeOutliers(value: Int): Descriptives = set(numExtremeOutliers, value)
  private def setMaxNumOfRecordIDFields(value: Int): Descriptives = set(maxNumOfRecordIDFields, value)
  def setOutlierDetectionByCatsThres(value: Double): Descriptives = set(outlierDetectionByCatsThres, value)
    
  def setStorageTypeHandling(value: String): Descriptives = set(storageTypeHandling, value)
  def setFieldRoleHandling(value: String): Descriptives = set(fieldRoleHandling, value)
  def setMeasureHandling(value: String): Descriptives = set(measureHandling, value)
  def setFieldRoleMissValThres(value: Double): Descriptives = set(fieldRoleMissValThres, value)
  def setFieldRoleNumericValThres(value: Double): Descriptives = set(fieldRoleNumericValThres, value)
  def setDistinctNumbericValThres(value: Int): Descriptives = set(distinctNumbericValThres, value)
  def setDistinctStrValThres(value: Int): Descriptives = set(distinctStrValThres, value)
  def setFieldRoleModeValThres(value: Double): Descriptives = set(fieldRoleModeValThres, value)
  def setMLMissValThres(value: Double): Descriptives = set(MLMissValThres, value)
  
  def setZeroInflationDetection(value: Boolean): Descriptives = set(zeroInflationDetection, value)
  def setZeroInflationHandling(value: Boolean): Descriptives = set(zeroInflationHandling, value)
  def setZeroInflationThres(value: Int): Descriptives = set(zeroInflationThres, value)
  def setCalcDateDuration(value: Boolean): Descriptives = set(calcDateDuration, value)
  def setCalcTimeDuration(value: Boolean): Descriptives = set(calcTimeDuration, value)
  def setRefDate(value: Double): Descriptives = set(refDate, value)
  def setRefTime(value: Double): Descriptives = set(refTime, value)
  def setOutlierDetectionMethod(value: String): Descriptives = set(outlierDetectionMethod, value)
  def setParamBoxplotOutliers(value: Double): Descriptives = set(paramBoxplotOutliers, value)
  
  def setOutlierHandlingMethod(value: String): Descriptives = set(outlierHandlingMethod, value)
  def setCalcUniOutliers(value: Boolean): Descriptives = set(calcUniOutliers, value)
  
  def setTrimBlanks(value: String): Descriptives = set(trimBlanks, value)
  
  def setUseFeatureSelection(value: String): Descriptives = set(useFeatureSelection, value)
  def setFSThres(value: Int): Descriptives = set(FSThres, value)
  def setFSPVal(value: Double): Descriptives = set(FSPVal, value)
  def setUseEqualFreqBinning(value: Boolean): Descriptives = set(useEqualFreqBinning, value)
  def setNumOfBin4EFBinning(value: Int): Descriptives = set(numOfBin4EFBinning, value)
  def setUseMissingValueHandling(value: Boolean): Descriptives = set(useMissingValueHandling, value)
  def setMissValHandlingThres(value: Double): Descriptives = set(missValHandlingThres, value)
  def setImputeMethod(value: String): Descriptives = set(imputeMethod, value)
  def setRandomSeed(value: Int): Descriptives = set(randomSeed, value)
  def setUseSupervisedMerging(value: Boolean): Descriptives = set(useSupervisedMerging, value)
  def setSupervisedMergeThres(value: Int): Descriptives = set(supervisedMergeThres, value)
  def setSupervisedMergePVal(value: Double): Descriptives = set(supervisedMergePVal, value)  
  def setSupervisedMergeMaxCats(value: Int): Descriptives = set(supervisedMergeMaxCats, value)
  private def setSigLevel(value: Double): Descriptives = set(sigLevel, value)
  
  def setCalcEffectSizeCI(value: Boolean): Descriptives = set(calcEffectSizeCI, value)
  protected def setScaUniLowLevelAssessEffSize(value: Double): Descriptives = set(scaUniLowLevelAssessEffSize, value)
  protected def setScaUniUppLevelAssessEffSize(value: Double): Descriptives = set(scaUniUppLevelAssessEffSize, value)
  private def setCatUniLowLevelAssessEffSize(value: Double): Descriptives = set(catUniLowLevelAssessEffSize, value)
  private def setCatUniUppLevelAssessEffSize(value: Double): Descriptives = set(catUniUppLevelAssessEffSize, value)
  private def setScaBivPeasonLowLevelAssessEffSize(value: Double): Descriptives = set(scaBivPeasonLowLevelAssessEffSize, value)
  private def setScaBivPeasonUppLevelAssessEffSize(value: Double): Descriptives = set(scaBivPeasonUppLevelAssessEffSize, value)
  private def setScaBivPairedSSTLowLevelAssessEffSize(value: Double): Descriptives = set(scaBivPairedSSTLowLevelAssessEffSize, value)
  private def setScaBivPairedSSTUppLevelAssessEffSize(value: Double): Descriptives = set(scaBivPairedSSTUppLevelAssessEffSize, value)
  private def setCatBivLowLevelAssessEffSize(value: Double): Descriptives = set(catBivLowLevelAssessEffSize, value)
  private def setCatBivUppLevelAssessEffSize(value: Double): Descriptives = set(catBivUppLevelAssessEffSize, value)
  private def setTwoCatLevelAssessEffSize(value: Double): Descriptives = set(twoCatLevelAssessEffSize, value)
  private def setTwoCatUppLevelAssessEffSize(value: Double): Descriptives = set(twoCatUppLevelAssessEffSize, value)
  private def setMoreCatLowLevelAssessEffSize(value: Double): Descriptives = set(moreCatLowLevelAssessEffSize, value)
  private def setMoreCatUppLevelAssessEffSize(value: Double): Descriptives = set(moreCatUppLevelAssessEffSize, value)
  
  def setDataInterestingness(value: Boolean): Descriptives = set(dataInterestingness, value)
  def setMissValThresList(value: Array[Double]): Descriptives = set(missValThresList, value)
  def setMissValIIThresList(value: Array[Double]): Descriptives = set(missValIIThresList, value)
  private def setIInfluentialDisplayStrategyN(value: Int): Descriptives = set(IInfluentialDisplayStrategyN, value)
  def setIDixonQ(value: Int): Descriptives = set(IDixonQ, value)
  private def setIBiMissingPatternsCI(value: Double): Descriptives = set(IBiMissingPatternsCI, value)
  private def setIBiMissingPatternsFT(value: Double): Descriptives = set(IBiMissingPatternsFT, value)
  
  def setUniCatCompleteWeight(value: Double): Descriptives = set(uniCatCompleteWeight, value)
  def setUniCatInfluentialCategoriesWeight(value: Double): Descriptives = set(uniCatInfluentialCategoriesWeight, value)
  def setUniCatImbalanceWeight(value: Double): Descriptives = set(uniCatImbalanceWeight, value)
  def setUniContCompleteWeight(value: Double): Descriptives = set(uniContCompleteWeight, value)
  def setUniContOutliersWeight(value: Double): Descriptives = set(uniContOutliersWeight, value)
  def setUniContAsymmetryWeight(value: Double): Descriptives = set(uniContAsymmetryWeight, value)
  def setUniContPeaknessWeight(value: Double): Descriptives = set(uniContPeaknessWeight, value)
  def setUniContDistShapeWeight(value: Double): Descriptives = set(uniContDistShapeWeight, value)
  def setBiCatCompleteWeight(value: Double): Descriptives = set(biCatCompleteWeight, value)
  def setBiCatAssociationWeight(value: Double): Descriptives = set(biCatAssociationWeight, value)
  def setBiCatMissingPatternsWeight(value: Double): Descriptives = set(biCatMissingPatternsWeight, value)
  def setBiCatInfluentialGroupsWeight(value: Double): Descriptives = set(biCatInfluentialGroupsWeight, value)  
  def setBiCatMonotonicityWeight(value: Double): Descriptives = set(biCatMonotonicityWeight, value)
  def setBiCatRaterWeight(value: Double): Descriptives = set(biCatRaterWeight, value)
  def setBiCatInfluentialCategoriesWeight(value: Double): Descriptives = set(biCatInfluentialCategoriesWeight, value)
  def setBiContCompleteWeight(value: Double): Descriptives = set(biContCompleteWeight, value)
  def setBiContMissingPatternsWeight(value: Double): Descriptives = set(biContMissingPatternsWeight, value)
  def setBiContAssociationWeight(value: Double): Descriptives = set(biContAssociationWeight, value)
  def setBiContOutliersWeight(value: Double): Descriptives = set(biContOutliersWeight, value)
  private def setIBiContOutliersThreshold(value: Double): Descriptives = set(IBiContOutliersThreshold, value)
  def setBiContMeansComparisonWeight(value: Double): Descriptives = set(biContMeansComparisonWeight, value)
  def setBiMixedCompleteWeight(value: Double): Descriptives = set(biMixedCompleteWeight, value)
  def setBiMixedMissingPatternsWeight(value: Double): Descriptives = set(biMixedMissingPatternsWeight, value)
  def setBiMixedAssociationWeight(value: Double): Descriptives = set(biMixedAssociationWeight, value)
  def setBiMixedLinearityWeight(value: Double): Descriptives = set(biMixedLinearityWeight, value)
  def setBiMixedUnusualCateMeanWeight(value: Double): Descriptives = set(biMixedUnusualCateMeanWeight, value)
  def setBiMixedUnusualCateVarWeight(value: Double): Descriptives = set(biMixedUnusualCateVarWeight, value)
    
  private def setMrJob(value: String): Descriptives = set(mrJob, value)
  
  def setTreatMissingAsCategory(value: Boolean): Descriptives = set(treatMissingAsCategory, value)
}

/**
 * Model produced by Descriptives; it holds no params of its own beyond what its parents supply and
 * reads everything it needs from the containers keyed by the estimator's uid.
 */
case class DescriptivesModel (override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("descriptives-score")) 
  extends ImpleSPSSModel[DescriptivesModel] with Scorer [DescriptivesModel] {

  /**
   * Set as a side effect of update on each transform to the schema parsed from StatXML.xml, or
   * None when that entry is missing; before the first transform it is None.
   */
  var schema: Option[StructType] = None
  
  /**
   * Same copy pattern as the estimator: same manager, new random uid, params from
   * extractParamMap(extra) with extra winning.
   */
  def copy(extra: ParamMap): DescriptivesModel = new DescriptivesModel(manager).setAllParams(extractParamMap(extra))

  /**
   * Runs in three steps: rebuild the input with the stored schema, delegate to the parent
   * transform, then mark roles. The StatXML.xml entry is parsed separately by update and by
   * containerToRecommendedFields, so each transform reads that XML twice.
   */
  override def impleTransform(df: DataFrame): DataFrame = {

    // Reads the field's attribute, replaces its role and writes it back on top of the field's
    // existing metadata, so other metadata keys stay in place.
    def changeRole(input: Role.Value, structField: StructField): Metadata = {
      Attribute.fromStructField(structField).withRole(input).toMetadata(structField.metadata)
    }

    // update rebuilds the rows under the stored schema when StatXML.xml exists and otherwise
    // returns df as is; convert from DataFrameImplicits is then applied to the result.
    val newDF = update(df).convert
    // The parent transform runs on the rebuilt frame, and the role tagging below works on its
    // output columns, not on df's.
    val retDF = super.impleTransform(newDF)
    
    // Set target and inputs accordingly
    val fields = containerToRecommendedFields(inputContainers)
    // Column names after the parent transform; a recommended name missing from them is skipped,
    // which also covers the empty target returned when no RecommendedFields element exists.
    val cols = retDF.columns
    
    // Matching is exact and case-sensitive; with target "y" and columns a, y, index 1 is updated.
    if (cols.contains(fields._1)){
      val targetInd = retDF.schema.fieldIndex(fields._1)
      val targetSF = retDF.schema.fields(targetInd)
      // Replaces the entry at the target's index in the array returned by retDF.schema.fields with
      // a field that keeps the name and type, sets nullable to true and carries TARGET in its
      // metadata.
      retDF.schema.fields(targetInd) = new StructField(fields._1, targetSF.dataType, true, changeRole( Role.TARGET, targetSF))  
    }
    
    // Each recommended input found among the columns gets the same treatment with Role.INPUT; a
    // name listed twice is simply rewritten twice.
    for (x <- fields._2){
      if (cols.contains(x)){
        val inputInd = retDF.schema.fieldIndex(x)
        val inputSF = retDF.schema.fields(inputInd)
        retDF.schema.fields(inputInd) = new StructField(x, inputSF.dataType, true, changeRole( Role.INPUT, inputSF))  
      }
    }
    // Returned frame is the parent transform's output, with the role changes applied in place
    // through the schema's field array.
    retDF
  }
    
  /*
   * The detail of data model: fields, measurement levels
   */
  def detailDM: Option[DataModel] = containerToDataModel(inputContainers)

  /*
  * Descriptive statistics in json
  */
  def statJSON(): String = {
    // Keeps containers whose metadata loaded successfully and whose mime-type property is
    // application/json; a container whose metadata failed to load falls to the default case and is
    // dropped.
    val ce = containers.filter(p => p.containerMeta match { case Success(meta: ContainerMeta) => meta.props.get("mime-type").get == "application/json"; case _ => false })
    // Callers must handle null, which is returned when no container carries JSON.
    if (ce.isEmpty)
      return null
    
    // Only the first entry name of the first JSON container is used.
    val names = ce.head.containerEntriesNames
    // The lookup runs over all containers, not just the JSON ones, using that single entry name.
    val jsonStrs = ContainersUtils.extract(containers, Seq(names.head))
    // When several containers hold an entry of that name, the last extracted string wins; with
    // results A then B, B is returned.
    jsonStrs.last
  }

  /**
   * Takes name and data type from the DataFrame's schema and nullable plus metadata from the
   * schema parsed out of StatXML.xml.
   */
  private def mergeSchemas(initial: StructType, computed: StructType): StructType = {
    // Fields are paired by position, not by name: with df fields (a, b) and model fields (x, y),
    // the result keeps a and b but takes x's and y's nullable flags and metadata.
    val fields = for ((l, r) <- initial.fields zip computed.fields) yield new StructField(l.name, l.dataType, r.nullable, r.metadata)
    new StructType(fields)
  }
  
  // Auxiliary functions
  private def update(df: DataFrame): DataFrame = {
    // The SQL context builds the new frame over the same rows, so only the schema changes and no
    // data is recomputed.
    val ctx = df.sqlContext
    // Stored in the schema var so callers can inspect the parsed data model schema after
    // transform.
    schema = containersToSchema(inputContainers)

    // With no StatXML.xml the map does nothing and getOrElse hands back the original df unchanged.
    schema.map(s => {
      // the data model may hold more fields than the input df; the extra trailing ones are dropped
      val dmFields = s.fields.size
      val dfFields = df.schema.fields.size
      // Example: a data model of 5 fields against a df of 3 drops the last 2 model fields, and the
      // first 3 are merged positionally with df's.
      if (dmFields > dfFields){
        val sch = new StructType(s.fields.dropRight(dmFields - dfFields))
        ctx.createDataFrame(df.rdd,  mergeSchemas(df.schema, sch))
      } else{
          // When counts are equal, or the model has fewer fields, the whole model schema is merged
          // positionally.
          ctx.createDataFrame(df.rdd, mergeSchemas(df.schema, s))
      }          
    }).getOrElse(df)
  }
  
  /**
   * Reuses containerToDataModel and converts the data model through its implicit toSchema; None
   * when StatXML.xml is absent.
   */
  private def containersToSchema(containers: Seq[Container]): Option[StructType] = containerToDataModel(containers).map(_.toSchema)
  
  /**
   * Parses the data model stored in StatXML.xml; the same lookup backs detailDM, update and
   * containersToSchema.
   */
  private def containerToDataModel(containers: Seq[Container]) : Option[DataModel] = {

    // The first container whose entry names include StatXML.xml is used; later containers with the
    // same entry are ignored.
    val statXmlEntry = containers.find(c => c.containerEntriesNames.contains("StatXML.xml"))

    // A missing entry is not an error: it is logged as a warning and callers fall back to the
    // input schema.
    if (statXmlEntry.isEmpty) {
      log.warn("StatXML.xml was not found, using the input schema")
      None
    } else {
      // The get calls cannot fail on absence here because find above already checked that the
      // entry name is listed.
      val statXmlString = statXmlEntry.get.containerEntry("StatXML.xml").get.stringContent
      log.debug("STATXML = " + statXmlString)
      var statXmlModel = new DataModel

      var xmlStreamReader: XMLStreamReader = null
      try {
        val xmlInputFactory = XMLInputFactory.newInstance()
        // External entity support is turned off on the factory before any reader is created, so
        // entity references to outside resources are not resolved while parsing.
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, java.lang.Boolean.FALSE)
        // The XML text is wrapped in an input stream and read with a StAX cursor reader.
        xmlStreamReader = xmlInputFactory.createXMLStreamReader(IOUtils.stringToInputStream(statXmlString))
        // advance to the element holding the data model
        xmlStreamReader.nextTag()
        // Two nextTag calls move from the document start to the root element and then to its first
        // child element, so the data model must be the root's first child element; any other
        // layout makes read start at the wrong element.
        xmlStreamReader.nextTag()
  
        // Read the data model
        statXmlModel.read(xmlStreamReader)
        // Parse failures are not caught; they propagate to the caller after the finally block
        // closes the reader.
        Some(statXmlModel)
      } finally {
        // The null check covers a failure in factory setup or reader creation, when there is no
        // reader to close.
        if (xmlStreamReader != null) // ensure resources are cleaned up even in error conditions
          xmlStreamReader.close()
      }

    }
  }

  /**
   * Returns the recommended target name and input field names from StatXML.xml; without that
   * entry, or without a RecommendedFields element, the result is ("", empty list).
   */
  private def containerToRecommendedFields(containers: Seq[Container]) : (String, List[String]) = {
    val statXmlEntry = containers.find(c => c.containerEntriesNames.contains("StatXML.xml"))

    // Starts empty so a missing RecommendedFields element yields an empty target, which
    // impleTransform never finds among the columns.
    var recommendedTarget = ""
    val inputList = new ListBuffer[String]
    // Uses the same first-matching-container lookup and external-entity setting as
    // containerToDataModel.
    if (!statXmlEntry.isEmpty) {
      val statXmlString = statXmlEntry.get.containerEntry("StatXML.xml").get.stringContent
      log.debug("STATXML = " + statXmlString)
      var xmlStreamReader: XMLStreamReader = null
      try {
        val xmlInputFactory = XMLInputFactory.newInstance()
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, java.lang.Boolean.FALSE)
        xmlStreamReader = xmlInputFactory.createXMLStreamReader(IOUtils.stringToInputStream(statXmlString))

        // Move the cursor to RecommendedFields and read the target and the recommended input fields:
        //   <RecommendedFields targetField="...">
        //    <Field name="..." />
        //   </RecommendedFields>
        var finishOut = false  
        // Outer scan stops at the end of a DescriptiveModel element or at the end of the document;
        // every tag in between is checked for RecommendedFields.
        while ( ! finishOut){
          // Tag stepping goes through XMLHelper.nextTag, and the returned event code decides which
          // branch runs.
          val eventOut = XMLHelper.nextTag(xmlStreamReader)
          val stag = xmlStreamReader.getLocalName
          // The element name match is exact and case-sensitive, unlike the Field match below.
          if (eventOut == XMLStreamConstants.START_ELEMENT && stag.equals("RecommendedFields")){
            // If targetField is absent the reader yields null, which impleTransform's contains
            // check does not match. A second RecommendedFields element would overwrite the target
            // while inputs keep accumulating.
            recommendedTarget = xmlStreamReader.getAttributeValue("", "targetField")
            
            var finishIn = false
            // Inner scan collects Field children until the RecommendedFields element closes or the
            // document ends.
            while ( ! finishIn){
              val eventIn = XMLHelper.nextTag(xmlStreamReader)
              val stag = xmlStreamReader.getLocalName
              
              // Example: RecommendedFields with targetField y holding Field a and Field b returns
              // ("y", List(a, b)), in document order.
              if (eventIn == XMLStreamConstants.END_ELEMENT  && stag == "RecommendedFields"){
                finishIn = true
              }
              else if (eventIn == XMLStreamConstants.END_DOCUMENT )
                finishIn = true
              else if (eventIn == XMLStreamConstants.START_ELEMENT && stag.equalsIgnoreCase("Field")){
                // Matches Field in any letter case and reads its name attribute, which may be null
                // if absent.
                val field = xmlStreamReader.getAttributeValue("", "name")
                // Names are appended in document order, and duplicates are kept.
                inputList.append(field)
              }
            }
          }
          else if ( (eventOut ==  XMLStreamConstants.END_ELEMENT  && stag == "DescriptiveModel") || eventOut == XMLStreamConstants.END_DOCUMENT){
            // Stops the outer scan, so a RecommendedFields element after the DescriptiveModel end
            // tag is not read.
            finishOut = true
          }  
        }
      } finally {
        if (xmlStreamReader != null) // ensure resources are cleaned up even in error conditions
          xmlStreamReader.close()
      }
    }
    (recommendedTarget, inputList.toList)
  }
  
}

/**
 * Companion for the model that only inherits reading support from its parent trait.
 */
object DescriptivesModel extends SPSSDefaultReadable[DescriptivesModel]

/**
 * Estimator for the selection-strategy component; like Descriptives, it only declares params and
 * builds a model keyed to its own uid.
 */
case class DescriptivesSelectionStrategy(override val manager: ContainerStateManager = LocalContainerManager(), override val uid: String = Identifiable.randomUID("descriptivesselectionstrategy"))
  extends AFEstimator[DescriptivesSelectionStrategyModel] with ParamsSpec {

  /**
   * extractParamMap() ++ extra gives the same layering as extractParamMap(extra): defaults, then
   * set values, then extra. The copy gets a new random uid.
   */
  def copy(extra: ParamMap): DescriptivesSelectionStrategy = new DescriptivesSelectionStrategy(manager).setAllParams(extractParamMap() ++ extra)

  /**
   * Analytic framework module and component ids.
   */
  protected def afModuleId = "descriptives"
  /**
   * Same module id as Descriptives with a different component id, so both run under the
   * descriptives module.
   */
  protected def afComponentId = "selectionStrategy"

  /**
   * Only two pairs: outExcluedPairs with appendSSExcludedPairs and maxPairs with
   * selectionStrategyThreshold; every other param here has no pair.
   */
  override protected val paramNameMap = Map(
    "outExcluedPairs" -> "appendSSExcludedPairs",
    "maxPairs" -> "selectionStrategyThreshold")

  /**
   * Same keying as Descriptives.makeScorer: the model shares the manager and reads containers
   * under this estimator's uid.
   */
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): DescriptivesSelectionStrategyModel = {
    new DescriptivesSelectionStrategyModel(manager).setInputContainerKeys(List(this.uid)) // Output the statistics (containers) only
  }

  /**
   * Field lists with the same names as in Descriptives, but they are separate params on a separate
   * instance and are not shared with it.
   */
  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
  val targetFieldList = new StringArrayParam(this, "targetFieldList", "")

  /**
   * Here the pairs param itself is named customerPairs, the same name Descriptives.specPairs is
   * paired with.
   */
  val customerPairs = new PairsParam(this, "customerPairs", "")
  /**
   * Maps to selectionStrategyThreshold; no default, so an unset value is absent from the param
   * map.
   */
  val maxPairs = new IntParam(this, "maxPairs", "")
  val outExcluedPairs = new BooleanParam(this, "outExcluedPairs", "")

  /**
   * Private tuning params with private setters, so callers outside this class cannot set them
   * through the API shown here.
   */
  private val sigLevel = new DoubleParam(this, "sigLevel", "")
  private val numOfScaBivPairsPerKey = new IntParam(this, "numOfScaBivPairsPerKey", "")
  private val numOfScaCatPairsPerKey = new IntParam(this, "numOfScaCatPairsPerKey", "")
  private val numOfCatBivPairsPerKey = new IntParam(this, "numOfCatBivPairsPerKey", "")
  private val mapSplitThreshould = new IntParam(this, "mapSplitThreshould", "")
  private val numOfMemoryPerJob = new IntParam(this, "numOfMemoryPerJob", "")
  private val maxNumOfAllPairs = new IntParam(this, "maxNumOfAllPairs", "")
  
  /**
   * Public setters store their value through set and return this instance for chaining, without
   * checking it.
   */
  def setInputFieldList(value: Array[String]): DescriptivesSelectionStrategy = set(inputFieldList, value)
  def setTargetFieldList(value: Array[String]): DescriptivesSelectionStrategy = set(targetFieldList, value)
  def setCustomerPairs(value: List[(String, String)]): DescriptivesSelectionStrategy = set(customerPairs, value)
  def setMaxPairs(value: Int): DescriptivesSelectionStrategy = set(maxPairs, value)
  def setOutExcluedPairs(value: Boolean): DescriptivesSelectionStrategy = set(outExcluedPairs, value)
  
  private def setSigLevel(value: Double): DescriptivesSelectionStrategy = set(sigLevel, value)
  private def setNumOfScaBivPairsPerKey(value: Int): DescriptivesSelectionStrategy = set(numOfScaBivPairsPerKey, value)
  private def setNumOfScaCatPairsPerKey(value: Int): DescriptivesSelectionStrategy = set(numOfScaCatPairsPerKey, value)
  private def setNumOfCatBivPairsPerKey(value: Int): DescriptivesSelectionStrategy = set(numOfCatBivPairsPerKey, value)
  private def setMapSplitThreshould(value: Int): DescriptivesSelectionStrategy = set(mapSplitThreshould, value)
  private def setNumOfMemoryPerJob(value: Int): DescriptivesSelectionStrategy = set(numOfMemoryPerJob, value)
  private def setMaxNumOfAllPairs(value: Int): DescriptivesSelectionStrategy = set(maxNumOfAllPairs, value)
}

/**
 * Companion whose apply builds an estimator with a LocalContainerManager and a random uid prefixed
 * with descriptivesselectionstrategy.
 */
object DescriptivesSelectionStrategy {
  def apply(): DescriptivesSelectionStrategy = new DescriptivesSelectionStrategy
}

/**
 * Model for the selection strategy; it declares only copy and takes its scoring behaviour from
 * ImpleSPSSModel and IdentityScorer.
 */
case class DescriptivesSelectionStrategyModel (override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("descriptivesselectionstrategy-score")) 
  extends ImpleSPSSModel[DescriptivesSelectionStrategyModel] with IdentityScorer [DescriptivesSelectionStrategyModel] {
  /**
   * New instance on the same manager with a new random uid and params from extractParamMap(extra).
   */
  def copy(extra: ParamMap): DescriptivesSelectionStrategyModel = new DescriptivesSelectionStrategyModel(manager).setAllParams(extractParamMap(extra))

}

/**
 * Companion that only inherits reading support from its parent trait.
 */
object DescriptivesSelectionStrategyModel extends SPSSDefaultReadable[DescriptivesSelectionStrategyModel]
