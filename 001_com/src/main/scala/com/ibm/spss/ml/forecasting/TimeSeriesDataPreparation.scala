/*
 * Wraps one step of an external algorithm engine as a Spark transformer that prepares time-series
 * data. Its module id and component id are both "tsdp", and paramNameMap renames its params for
 * the algorithm control. The caller sets params through the chained setters and then transforms.
 * impleTransform sends the input DataFrame and its schema to runAF and then stores the containers
 * the manager holds under this uid. It turns the execution results into the output frame.
 * containers only returns a non-empty list after a transform has run on this same instance,
 * because impleTransform is the only place that assigns outputContainers.
 */
package com.ibm.spss.ml.forecasting

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql._
import org.apache.spark.sql.types._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.ml.common._
import params._

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.utils.ExecutionUtils

/**
 * Both constructor arguments have defaults: a LocalContainerManager and a random uid with the
 * "tsdp" prefix. Keeping the same uid matters, because impleTransform looks up the manager's
 * containers by uid.
 */
case class TimeSeriesDataPreparation(override val manager: ContainerStateManager = LocalContainerManager(),
    override val uid: String = Identifiable.randomUID("tsdp")) extends AFTransformer
    with ContainerCapability {
  /**
   * Starts empty and is replaced as a whole on each impleTransform call, so it never mixes
   * containers from two runs.
   */
  private var outputContainers: Seq[Container] = Seq()

  /**
   * The module id and the component id are the same string here.
   * TimeSeriesDataPreparationConvertor uses the same module with the component "convertor".
   */
  protected def afModuleId: String = { "tsdp" }

  /**
   * the component ID of AF algorithm control
   */
  protected def afComponentId: String = { "tsdp" }

  /**
   * The copy keeps this instance's container manager and uid; params carry over.
   */
  override def copy(extra: ParamMap): TimeSeriesDataPreparation = {
    // outputContainers is not carried over, so the copy reports no containers until it runs
    // itself. Because the copy keeps the same manager and uid, both instances import from the same
    // container key.
    new TimeSeriesDataPreparation(manager, uid).setAllParams(extractParamMap(extra))
  }

  /**
   * Every param in this class has an empty doc string. Each setter returns this instance through
   * set, so calls can be chained, e.g.
   * TimeSeriesDataPreparation().setDateTimeField("d").setPeriod(12).
   */
  val dateTimeField: Param[String] = new Param[String](this, "dateTimeField", "")
  def setDateTimeField(value: String): TimeSeriesDataPreparation = { set(dateTimeField, value) }

  val splitFieldList: StringArrayParam = new StringArrayParam(this, "splitFieldList", "")
  def setSplitFieldList(value: Array[String]): TimeSeriesDataPreparation = { set(splitFieldList, value) }

  val dimFieldList: StringArrayParam = new StringArrayParam(this, "dimFieldList", "")
  def setDimFieldList(value: Array[String]): TimeSeriesDataPreparation = { set(dimFieldList, value) }

  val metricFieldList: StringArrayParam = new StringArrayParam(this, "metricFieldList", "")
  def setMetricFieldList(value: Array[String]): TimeSeriesDataPreparation = { set(metricFieldList, value) }

  val cyclicFieldList: StringArrayParam = new StringArrayParam(this, "cyclicFieldList", "")
  def setCyclicFieldList(value: Array[String]): TimeSeriesDataPreparation = { set(cyclicFieldList, value) }

  val settingSource: Param[String] = new Param[String](this, "settingSource", "")
  def setSettingSource(value: String): TimeSeriesDataPreparation = { set(settingSource, value) }

  val period: IntParam = new IntParam(this, "period", "")
  def setPeriod(value: Int): TimeSeriesDataPreparation = { set(period, value) }

  /**
   * Takes a list of lists of SeriesFilter values; it is stored as given, without any flattening.
   */
  val seriesFilterList: SeriesFilterParam =
    new SeriesFilterParam(this, "seriesFilterList", "")
  def setSeriesFilterList(value: List[List[SeriesFilter]]): TimeSeriesDataPreparation = {
    set(seriesFilterList, value)
  }

  val pointSelection: Param[String] = new Param[String](this, "pointSelection", "")
  def setPointSelection(value: String): TimeSeriesDataPreparation = { set(pointSelection, value) }

  val stdStartTime: DoubleParam = new DoubleParam(this, "stdStartTime", "")
  def setStdStartTime(value: Double): TimeSeriesDataPreparation = { set(stdStartTime, value) }

  val stdEndTime: DoubleParam = new DoubleParam(this, "stdEndTime", "")
  def setStdEndTime(value: Double): TimeSeriesDataPreparation = { set(stdEndTime, value) }

  val nonStdStartTime: IntArrayParam = new IntArrayParam(this, "nonStdStartTime", "")
  def setNonStdStartTime(value: Array[Int]): TimeSeriesDataPreparation = { set(nonStdStartTime, value) }

  val nonStdEndTime: IntArrayParam = new IntArrayParam(this, "nonStdEndTime", "")
  def setNonStdEndTime(value: Array[Int]): TimeSeriesDataPreparation = { set(nonStdEndTime, value) }

  val offset: IntParam = new IntParam(this, "offset", "")
  def setOffset(value: Int): TimeSeriesDataPreparation = { set(offset, value) }

  /**
   * The algorithm control receives this param as numOfKeptValues, and pointSelection as
   * valuesSelStrategy.
   */
  val maxNumPoints: IntParam = new IntParam(this, "maxNumPoints", "")
  def setMaxNumPoints(value: Int): TimeSeriesDataPreparation = { set(maxNumPoints, value) }

  val encodeSeriesID: BooleanParam = new BooleanParam(this, "encodeSeriesID", "")
  def setEncodeSeriesID(value: Boolean): TimeSeriesDataPreparation = { set(encodeSeriesID, value) }

  val groupType: GroupTypeParam = new GroupTypeParam(this, "groupType", "")
  def setGroupType(value: GroupType): TimeSeriesDataPreparation = { set(groupType, value) }

  /**
   * inputTimeInterval and outTimeInterval go to the algorithm control as inputInterval and
   * outputInterval.
   */
  val inputTimeInterval: Param[String] = new Param[String](this, "inputTimeInterval", "")
  def setInputTimeInterval(value: String): TimeSeriesDataPreparation = { set(inputTimeInterval, value) }

  val outTimeInterval: Param[String] = new Param[String](this, "outTimeInterval", "")
  def setOutTimeInterval(value: String): TimeSeriesDataPreparation = { set(outTimeInterval, value) }

  val numDaysPerWeek: IntParam = new IntParam(this, "numDaysPerWeek", "")
  def setNumDaysPerWeek(value: Int): TimeSeriesDataPreparation = { set(numDaysPerWeek, value) }

  val startDayOfWeek: Param[String] = new Param[String](this, "startDayOfWeek", "")
  def setStartDayOfWeek(value: String): TimeSeriesDataPreparation = { set(startDayOfWeek, value) }

  val numValidPointsPerDay: IntParam = new IntParam(this, "numValidPointsPerDay", "")
  def setNumValidPointsPerDay(value: Int): TimeSeriesDataPreparation = { set(numValidPointsPerDay, value) }

  val numHoursPerDay: IntParam = new IntParam(this, "numHoursPerDay", "")
  def setNumHoursPerDay(value: Int): TimeSeriesDataPreparation = { set(numHoursPerDay, value) }

  val startHourOfDay: IntParam = new IntParam(this, "startHourOfDay", "")
  def setStartHourOfDay(value: Int): TimeSeriesDataPreparation = { set(startHourOfDay, value) }

  val increments: IntParam = new IntParam(this, "increments", "")
  def setIncrements(value: Int): TimeSeriesDataPreparation = { set(increments, value) }

  val periodCalculateRule: Param[String] = new Param[String](this, "periodCalculateRule", "")
  def setPeriodCalculateRule(value: String): TimeSeriesDataPreparation = { set(periodCalculateRule, value) }

  val cyclicPeriodList: IntArrayParam = new IntArrayParam(this, "cyclicPeriodList", "")
  def setCyclicPeriodList(value: Array[Int]): TimeSeriesDataPreparation = { set(cyclicPeriodList, value) }

  val cyclicOffsetList: IntArrayParam = new IntArrayParam(this, "cyclicOffsetList", "")
  def setCyclicOffsetList(value: Array[Int]): TimeSeriesDataPreparation = { set(cyclicOffsetList, value) }

  val aggreLevel: IntParam = new IntParam(this, "aggreLevel", "")
  def setAggreLevel(value: Int): TimeSeriesDataPreparation = { set(aggreLevel, value) }

  val dataQualityScoreFormula: Param[String] =
    new Param[String](this, "dataQualityScoreFormula", "")
  def setDataQualityScoreFormula(value: String): TimeSeriesDataPreparation = {
    set(dataQualityScoreFormula, value)
  }

  val missingValueHandlingThreshold: DoubleParam =
    new DoubleParam(this, "missingValueHandlingThreshold", "")
  def setMissingValueHandlingThreshold(value: Double): TimeSeriesDataPreparation = {
    set(missingValueHandlingThreshold, value)
  }

  val qualityScoreThreshold: DoubleParam =
    new DoubleParam(this, "qualityScoreThreshold", "")
  def setQualityScoreThreshold(value: Double): TimeSeriesDataPreparation = {
    set(qualityScoreThreshold, value)
  }

  val constSeriesThreshold: DoubleParam = new DoubleParam(this, "constSeriesThreshold", "")
  def setConstSeriesThreshold(value: Double): TimeSeriesDataPreparation = { set(constSeriesThreshold, value) }

  val outQuality: BooleanParam = new BooleanParam(this, "outQuality", "")
  def setOutQuality(value: Boolean): TimeSeriesDataPreparation = { set(outQuality, value) }

  val missingImputeType: Param[String] = new Param[String](this, "missingImputeType", "")
  def setMissingImputeType(value: String): TimeSeriesDataPreparation = { set(missingImputeType, value) }

  val kMeanParam: IntParam = new IntParam(this, "kMeanParam", "")
  def setKMeanParam(value: Int): TimeSeriesDataPreparation = { set(kMeanParam, value) }

  val kMedianParam: IntParam = new IntParam(this, "kMedianParam", "")
  def setKMedianParam(value: Int): TimeSeriesDataPreparation = { set(kMedianParam, value) }

  val stdMissingImputeEndPoint: IntParam =
    new IntParam(this, "stdMissingImputeEndPoint", "")
  def setStdMissingImputeEndPoint(value: Int): TimeSeriesDataPreparation = {
    set(stdMissingImputeEndPoint, value)
  }

  val nonStdMissingImputeEndPoint: IntArrayParam =
    new IntArrayParam(this, "nonStdMissingImputeEndPoint", "")
  def setNonStdMissingImputeEndPoint(value: Array[Int]): TimeSeriesDataPreparation = {
    set(nonStdMissingImputeEndPoint, value)
  }

  val aggreType: AggregationTypeParam = new AggregationTypeParam(this, "aggreType", "")
  def setAggreType(value: AggregationType): TimeSeriesDataPreparation = { set(aggreType, value) }

  val supportCrossDay: BooleanParam = new BooleanParam(this, "supportCrossDay", "")
  def setSupportCrossDay(value: Boolean): TimeSeriesDataPreparation = { set(supportCrossDay, value) }

  val distributionType: DistributionTypeParam =
    new DistributionTypeParam(this, "distributionType", "")
  def setDistributionType(value: DistributionType): TimeSeriesDataPreparation = { set(distributionType, value) }

  val maxNumDistinctValues: IntParam = new IntParam(this, "maxNumDistinctValues", "")
  def setMaxNumDistinctValues(value: Int): TimeSeriesDataPreparation = { set(maxNumDistinctValues, value) }

  val collectCategories: BooleanParam = new BooleanParam(this, "collectCategories", "")
  def setCollectCategories(value: Boolean): TimeSeriesDataPreparation = { set(collectCategories, value) }

  val maxNumOutputPoints: IntParam = new IntParam(this, "maxNumOutputPoints", "")
  def setMaxNumOutputPoints(value: Int): TimeSeriesDataPreparation = { set(maxNumOutputPoints, value) }

  /**
   * the field name map between transformer's parameters and AF algorithm control parameters
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "inputTimeInterval" -> "inputInterval",
    "outTimeInterval" -> "outputInterval",
    "aggreType" -> "aggregationType",
    "supportCrossDay" -> "oneDayForHoursCrossDay",
    "qualityScoreThreshold" -> "lowQualityScoreThreshold",
    "missingImputeType" -> "missingImputType",
    "nonStdMissingImputeEndPoint" -> "nonStdMissingImputEndPoint",
    "stdMissingImputeEndPoint" -> "stdMissingImputEndPoint",
    "constSeriesThreshold" -> "constValueHandlingThreshold",
    "outQuality" -> "exportQuality",
    "maxNumPoints" -> "numOfKeptValues",
    "pointSelection" -> "valuesSelStrategy",
    "collectCategories" -> "collectValsForDim",
    "cyclicOffsetList" -> "cycOffsetList",
    "cyclicPeriodList" -> "cycPeriodList",
    "maxNumDistinctValues" -> "maxNOfDistinctValues",
    "maxNumOutputPoints" -> "outputTimePointsLimit",
    "numDaysPerWeek" -> "numOfDaysPerWeek",
    "numHoursPerDay" -> "numOfHoursPerDay",
    "numValidPointsPerDay" -> "numOfValidPointsPerDay")

  /**
   * The ParamMap argument is not read. The run uses only the params already set on this instance,
   * so callers who want extra params must copy the transformer with them first.
   */
  def impleTransform(df: DataFrame,
    param: ParamMap): DataFrame = {
    impleTransform(df)
  }

  def impleTransform(df: DataFrame): DataFrame = {
    // directorRunner is evaluated for its effect before the engine runs; its value is discarded.
    directorRunner
    val ctx = df.sqlContext
    // The input is wrapped in a one-element list, and its Spark schema is converted with
    // toDataModel from DataModelImplicits. The SQL context is passed in the second argument list.
    val result = runAF(List(df), df.schema.toDataModel)(ctx)
    // This must follow runAF so that the list reflects this run. If the manager holds nothing
    // under this uid, getOrElse gives an empty list instead of keeping the previous one.
    outputContainers = manager.importContainers(uid).getOrElse(Nil)
    // If the results convert to no DataFrame, the method throws instead of returning a partial or
    // empty frame; outputContainers has already been updated by then.
    ExecutionUtils.executionResultsToDataFrame(result) match {
      case Some(outDf) => outDf
      case None => throw new Exception("Cannot get the output data frame")
    }
  }

  /**
   * Returns the input schema unchanged. It does not derive the columns of the frame impleTransform
   * builds from the engine results.
   */
  def transformSchema(df: StructType): StructType = {
    df
  }

  /**
   * Returns the containers from the latest impleTransform on this instance, or an empty Seq before
   * any run.
   */
  def containers: Seq[Container] = {
    outputContainers
  }
}

/**
 * The companion mixes in SPSSDefaultReadable for this type, and its no-argument apply builds an
 * instance with both constructor defaults.
 */
object TimeSeriesDataPreparation extends SPSSDefaultReadable[TimeSeriesDataPreparation] {
  /**
   * No-arg factory with the default manager and a random "tsdp" uid.
   */
  def apply(): TimeSeriesDataPreparation = new TimeSeriesDataPreparation()
}
