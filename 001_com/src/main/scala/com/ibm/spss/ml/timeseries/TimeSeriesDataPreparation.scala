/*
 * Wraps a time series data preparation run as a Spark ML Transformer, and defines a second
 * parameter holder beside it; both name their work through an AF module id and a component id.
 * TimeSeriesDataPreparation collects many typed Spark params through chainable setters. Its
 * transform passes the input DataFrame, with its schema turned into a data model, to runAF, then
 * rebuilds a DataFrame from the execution result. The containers produced by that run go into a
 * mutable field that containers exposes, so they must be read after transform and reflect only the
 * latest call. TimeSeriesDataPreparationConvertor holds a smaller set of time range and index
 * params under the same module id but a different component id.
 */
package com.ibm.spss.ml.timeseries

import org.apache.spark.ml.Transformer
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.DataFrame

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._
import com.ibm.spss.utils._
import com.ibm.spss.datamodel.implicits.DataModelImplicits._

/**
 * Companion factory, so callers can build the transformer without choosing a container manager.
 */
object TimeSeriesDataPreparation {
  def apply(): TimeSeriesDataPreparation = {
    // A LocalContainerManager is the default manager; code that needs another
    // ContainerStateManager calls the case class constructor directly.
    new TimeSeriesDataPreparation(manager = LocalContainerManager())
  }
}

// uid is an early definition so that params created while the traits initialize can read it
case class TimeSeriesDataPreparation(
    override val manager: ContainerStateManager
  ) extends {
    val uid: String = Identifiable.randomUID("tsdp")
  } with Transformer with AFTransformer with ContainerCapability {
  /**
   * Starts as Nil, so containers returns an empty sequence until transform has run. Each transform
   * replaces it rather than appending, so after two calls only the second run's containers remain.
   */
  private var outputContainers: Seq[Container] = Nil

  /**
   * None of these params gets a default in this class, and all have empty doc strings.
   * extractParamMap therefore holds only the params that were set, either through a setter or
   * through the extra map given to copy; reading an unset one with $ or getOrDefault throws
   * NoSuchElementException.
   */
  val dateTimeField: Param[String] = new Param[String](this, "dateTimeField", "")
  val splitFieldList: StringArrayParam = new StringArrayParam(this, "splitFieldList", "")
  val dimFieldList: StringArrayParam = new StringArrayParam(this, "dimFieldList", "")
  val metricFieldList: StringArrayParam = new StringArrayParam(this, "metricFieldList", "")
  val cyclicFieldList: StringArrayParam = new StringArrayParam(this, "cyclicFieldList", "")
  val mrJobType: Param[String] = new Param[String](this, "mrJobType", "")
  val settingSource: Param[String] = new Param[String](this, "settingSource", "")
  val period: IntParam = new IntParam(this, "period", "")
  val seriesFilterList: SeriesFilterParam = new SeriesFilterParam(this, "seriesFilterList", "")
  val valuesSelStrategy: Param[String] = new Param[String](this, "valuesSelStrategy", "")
  val stdStartTime: IntParam = new IntParam(this, "stdStartTime", "")
  val stdEndTime: IntParam = new IntParam(this, "stdEndTime", "")
  val nonStdStartTime: IntArrayParam = new IntArrayParam(this, "nonStdStartTime", "")
  val nonStdEndTime: IntArrayParam = new IntArrayParam(this, "nonStdEndTime", "")
  val offset: IntParam = new IntParam(this, "offset", "")
  val numOfKeptValues: IntParam = new IntParam(this, "numOfKeptValues", "")
  val encodeSeriesID: BooleanParam = new BooleanParam(this, "encodeSeriesID", "")
  val numOfRecordsPerEmit: IntParam = new IntParam(this, "numOfRecordsPerEmit", "")
  val autoAdjustPerformance: BooleanParam = new BooleanParam(this, "autoAdjustPerformance", "")
  val numSeriesPerReducer: IntParam = new IntParam(this, "numSeriesPerReducer", "")
  val numOfValuesPerTimeInOneBlock: IntParam = new IntParam(this, "numOfValuesPerTimeInOneBlock", "")
  val mapperGroupRatio: DoubleParam = new DoubleParam(this, "mapperGroupRatio", "")
  val groupType: GroupTypeParam = new GroupTypeParam(this, "groupType", "")
  val inputInterval: Param[String] = new Param[String](this, "inputInterval", "")
  val outputInterval: Param[String] = new Param[String](this, "outputInterval", "")
  val numOfDaysPerWeek: IntParam = new IntParam(this, "numOfDaysPerWeek", "")
  val startDayOfWeek: Param[String] = new Param[String](this, "startDayOfWeek", "")
  val numOfValidPointsPerDay: IntParam = new IntParam(this, "numOfValidPointsPerDay", "")
  val numOfHoursPerDay: IntParam = new IntParam(this, "numOfHoursPerDay", "")
  val startHourOfDay: IntParam = new IntParam(this, "startHourOfDay", "")
  val increments: IntParam = new IntParam(this, "increments", "")
  val periodCalculateRule: Param[String] = new Param[String](this, "periodCalculateRule", "")
  val cycPeriodList: IntArrayParam = new IntArrayParam(this, "cycPeriodList", "")
  val cycOffsetList: IntArrayParam = new IntArrayParam(this, "cycOffsetList", "")
  val aggreLevel: IntParam = new IntParam(this, "aggreLevel", "")
  val innerPeriodOffset: IntParam = new IntParam(this, "innerPeriodOffset", "")
  val lowQualityScoreThreshold: DoubleParam = new DoubleParam(this, "lowQualityScoreThreshold", "")
  val constValueHandlingThreshold: DoubleParam = new DoubleParam(this, "constValueHandlingThreshold", "")
  val exportQuality: BooleanParam = new BooleanParam(this, "exportQuality", "")
  val missingImputType: Param[String] = new Param[String](this, "missingImputType", "")
  val kMeanParam: IntParam = new IntParam(this, "kMeanParam", "")
  val kMedianParam: IntParam = new IntParam(this, "kMedianParam", "")
  val stdMissingImputEndPoint: IntParam = new IntParam(this, "stdMissingImputEndPoint", "")
  val nonStdMissingImputEndPoint: IntArrayParam = new IntArrayParam(this, "nonStdMissingImputEndPoint", "")
  val manipulationFunc: Param[String] = new Param[String](this, "manipulationFunc", "")
  val aggregationType: AggregationTypeParam = new AggregationTypeParam(this, "aggregationType", "")
  val oneDayForHoursCrossDay: BooleanParam = new BooleanParam(this, "oneDayForHoursCrossDay", "")
  val distributionMethod: Param[String] = new Param[String](this, "distributionMethod", "")
  val distributionType: DistributionTypeParam = new DistributionTypeParam(this, "distributionType", "")
  val maxNOfDistinctValues: IntParam = new IntParam(this, "maxNOfDistinctValues", "")
  val collectValsForDim: BooleanParam = new BooleanParam(this, "collectValsForDim", "")
  val outputTimePointsLimit: IntParam = new IntParam(this, "outputTimePointsLimit", "")

  /**
   * Both ids are "tsdp" here, while the convertor below keeps module "tsdp" with component
   * "convertor". The pair is what tells the two AF components apart.
   */
  override protected def afModuleId: String = "tsdp"
  override protected def afComponentId: String = "tsdp"

  override def copy(extra: ParamMap): TimeSeriesDataPreparation = {
    // The copy keeps this instance's manager but gets a new uid. Its containers start empty,
    // because the output of an earlier transform is not carried over. extractParamMap merges
    // defaults, then explicitly set params, then extra, with extra winning on a clash.
    new TimeSeriesDataPreparation(manager).setAllParams(extractParamMap(extra)).asInstanceOf[TimeSeriesDataPreparation]
  }

  /**
   * Each setter stores its value in this instance's param map and returns the same instance,
   * because Params.set returns this.type. This lets calls chain, for example
   * TimeSeriesDataPreparation().setDateTimeField(f).setPeriod(7), and setting a param twice keeps
   * the last value.
   */
  def setDateTimeField(value: String): TimeSeriesDataPreparation = set(dateTimeField, value)
  def setSplitFieldList(value: Array[String]): TimeSeriesDataPreparation = set(splitFieldList, value)
  def setDimFieldList(value: Array[String]): TimeSeriesDataPreparation = set(dimFieldList, value)
  def setMetricFieldList(value: Array[String]): TimeSeriesDataPreparation = set(metricFieldList, value)
  def setCyclicFieldList(value: Array[String]): TimeSeriesDataPreparation = set(cyclicFieldList, value)
  def setMrJobType(value: String): TimeSeriesDataPreparation = set(mrJobType, value)
  def setSettingSource(value: String): TimeSeriesDataPreparation = set(settingSource, value)
  def setPeriod(value: Int): TimeSeriesDataPreparation = set(period, value)
  def setSeriesFilterList(value: List[List[SeriesFilter]]): TimeSeriesDataPreparation = set(seriesFilterList, value)
  def setValuesSelStrategy(value: String): TimeSeriesDataPreparation = set(valuesSelStrategy, value)
  def setStdStartTime(value: Int): TimeSeriesDataPreparation = set(stdStartTime, value)
  def setStdEndTime(value: Int): TimeSeriesDataPreparation = set(stdEndTime, value)
  def setNonStdStartTime(value: Array[Int]): TimeSeriesDataPreparation = set(nonStdStartTime, value)
  def setNonStdEndTime(value: Array[Int]): TimeSeriesDataPreparation = set(nonStdEndTime, value)
  def setOffset(value: Int): TimeSeriesDataPreparation = set(offset, value)
  def setNumOfKeptValues(value: Int): TimeSeriesDataPreparation = set(numOfKeptValues, value)
  def setEncodeSeriesID(value: Boolean): TimeSeriesDataPreparation = set(encodeSeriesID, value)
  def setNumOfRecordsPerEmit(value: Int): TimeSeriesDataPreparation = set(numOfRecordsPerEmit, value)
  def setAutoAdjustPerformance(value: Boolean): TimeSeriesDataPreparation = set(autoAdjustPerformance, value)
  def setNumSeriesPerReducer(value: Int): TimeSeriesDataPreparation = set(numSeriesPerReducer, value)
  def setNumOfValuesPerTimeInOneBlock(value: Int): TimeSeriesDataPreparation = set(numOfValuesPerTimeInOneBlock, value)
  def setMapperGroupRatio(value: Double): TimeSeriesDataPreparation = set(mapperGroupRatio, value)
  def setGroupType(value: GroupType): TimeSeriesDataPreparation = set(groupType, value)
  def setInputInterval(value: String): TimeSeriesDataPreparation = set(inputInterval, value)
  def setOutputInterval(value: String): TimeSeriesDataPreparation = set(outputInterval, value)
  def setNumOfDaysPerWeek(value: Int): TimeSeriesDataPreparation = set(numOfDaysPerWeek, value)
  def setStartDayOfWeek(value: String): TimeSeriesDataPreparation = set(startDayOfWeek, value)
  def setNumOfValidPointsPerDay(value: Int): TimeSeriesDataPreparation = set(numOfValidPointsPerDay, value)
  def setNumOfHoursPerDay(value: Int): TimeSeriesDataPreparation = set(numOfHoursPerDay, value)
  def setStartHourOfDay(value: Int): TimeSeriesDataPreparation = set(startHourOfDay, value)
  def setIncrements(value: Int): TimeSeriesDataPreparation = set(increments, value)
  def setPeriodCalculateRule(value: String): TimeSeriesDataPreparation = set(periodCalculateRule, value)
  def setCycPeriodList(value: Array[Int]): TimeSeriesDataPreparation = set(cycPeriodList, value)
  def setCycOffsetList(value: Array[Int]): TimeSeriesDataPreparation = set(cycOffsetList, value)
  def setAggreLevel(value: Int): TimeSeriesDataPreparation = set(aggreLevel, value)
  def setInnerPeriodOffset(value: Int): TimeSeriesDataPreparation = set(innerPeriodOffset, value)
  def setLowQualityScoreThreshold(value: Double): TimeSeriesDataPreparation = set(lowQualityScoreThreshold, value)
  def setConstValueHandlingThreshold(value: Double): TimeSeriesDataPreparation = set(constValueHandlingThreshold, value)
  def setExportQuality(value: Boolean): TimeSeriesDataPreparation = set(exportQuality, value)
  def setMissingImputType(value: String): TimeSeriesDataPreparation = set(missingImputType, value)
  def setKMeanParam(value: Int): TimeSeriesDataPreparation = set(kMeanParam, value)
  def setKMedianParam(value: Int): TimeSeriesDataPreparation = set(kMedianParam, value)
  def setStdMissingImputEndPoint(value: Int): TimeSeriesDataPreparation = set(stdMissingImputEndPoint, value)
  def setNonStdMissingImputEndPoint(value: Array[Int]): TimeSeriesDataPreparation = set(nonStdMissingImputEndPoint, value)
  def setManipulationFunc(value: String): TimeSeriesDataPreparation = set(manipulationFunc, value)
  def setAggregationType(value: AggregationType): TimeSeriesDataPreparation = set(aggregationType, value)
  def setOneDayForHoursCrossDay(value: Boolean): TimeSeriesDataPreparation = set(oneDayForHoursCrossDay, value)
  def setDistributionMethod(value: String): TimeSeriesDataPreparation = set(distributionMethod, value)
  def setDistributionType(value: DistributionType): TimeSeriesDataPreparation = set(distributionType, value)
  def setMaxNOfDistinctValues(value: Int): TimeSeriesDataPreparation = set(maxNOfDistinctValues, value)
  def setCollectValsForDim(value: Boolean): TimeSeriesDataPreparation = set(collectValsForDim, value)
  def setOutputTimePointsLimit(value: Int): TimeSeriesDataPreparation = set(outputTimePointsLimit, value)

  /**
   * Mutates this instance: besides returning the output DataFrame, it overwrites outputContainers.
   * Running transform concurrently on one instance leaves containers holding whichever run stored
   * last.
   */
  override def transform(df: DataFrame): DataFrame = {
    // Evaluated before anything is sent to runAF; any value it yields is discarded.
    directorRunner

    // The SQLContext comes from the input DataFrame and goes into runAF's second parameter list.
    // The AF run therefore uses the same session as the caller's data.
    val ctx = df.sqlContext
    // The input goes in as a one-element list, and its Spark schema is converted to a data model
    // through the DataModelImplicits import, not passed as a StructType.
    val result = runAF(List(df), df.schema.toDataModel)(ctx)
    val cons = ExecutionUtils.extractContainerChannel(result)
    // The predicate accepts everything, so every container found in the result's container channel
    // is kept.
    outputContainers = ExecutionUtils.containerChannelToContainers(cons, _ => true)

    // The result may carry no DataFrame. That case raises a plain Exception rather than returning
    // an empty frame, and it happens after outputContainers has already been replaced.
    ExecutionUtils.executionResultsToDataFrame(result) match {
      case Some(out) => out
      case _ => throw new Exception("Cannot get the output data frame")
    }
  }

  /**
   * Returns the input schema unchanged, so a Pipeline validating schemas sees this stage as adding
   * and removing no columns.
   */
  override def transformSchema(df: StructType): StructType = df

  /**
   * Exposes the containers stored by the most recent transform; it is empty on a new instance and
   * on any copy.
   */
  override def containers: Seq[Container] = outputContainers
}

// uid is an early definition so that params created while the traits initialize can read it
case class TimeSeriesDataPreparationConvertor(
    override val manager: ContainerStateManager
  ) extends {
    /**
     * The "tsdp-convertor" prefix keeps this class's uids apart from the transformer's "tsdp" uids
     * when both sit in one param dump or pipeline.
     */
    val uid: String = Identifiable.randomUID("tsdp-convertor")
  } with AFUtility {
  /**
   * As in the transformer, none of these params has a default or a doc string, so only the params
   * that were set appear in extractParamMap. stdStartTime, stdEndTime, nonStdStartTime and
   * nonStdEndTime repeat the transformer's names, but they belong to a separate Params instance,
   * so setting one class's value does not set the other's.
   */
  val apiType: Param[String] = new Param[String](this, "apiType", "")
  val stdStartTime: IntParam = new IntParam(this, "stdStartTime", "")
  val stdEndTime: IntParam = new IntParam(this, "stdEndTime", "")
  val nonStdStartTime: IntArrayParam = new IntArrayParam(this, "nonStdStartTime", "")
  val nonStdEndTime: IntArrayParam = new IntArrayParam(this, "nonStdEndTime", "")
  val startIndex: IntParam = new IntParam(this, "startIndex", "")
  val endIndex: IntParam = new IntParam(this, "endIndex", "")
  val maxNumOfFutureTimes: IntParam = new IntParam(this, "maxNumOfFutureTimes", "")
  val expandEndTime: BooleanParam = new BooleanParam(this, "expandEndTime", "")
  val numOfExpandedTimes: IntParam = new IntParam(this, "numOfExpandedTimes", "")

  override protected def afModuleId: String = "tsdp"
  override protected def afComponentId: String = "convertor"

  /**
   * These setters follow the same chaining pattern as the transformer's: each calls set and
   * returns this same convertor instance.
   */
  def setApiType(value: String): TimeSeriesDataPreparationConvertor = set(apiType, value)
  def setStdStartTime(value: Int): TimeSeriesDataPreparationConvertor = set(stdStartTime, value)
  def setStdEndTime(value: Int): TimeSeriesDataPreparationConvertor = set(stdEndTime, value)
  def setNonStdStartTime(value: Array[Int]): TimeSeriesDataPreparationConvertor = set(nonStdStartTime, value)
  def setNonStdEndTime(value: Array[Int]): TimeSeriesDataPreparationConvertor = set(nonStdEndTime, value)
  def setStartIndex(value: Int): TimeSeriesDataPreparationConvertor = set(startIndex, value)
  def setEndIndex(value: Int): TimeSeriesDataPreparationConvertor = set(endIndex, value)
  def setMaxNumOfFutureTimes(value: Int): TimeSeriesDataPreparationConvertor = set(maxNumOfFutureTimes, value)
  def setExpandEndTime(value: Boolean): TimeSeriesDataPreparationConvertor = set(expandEndTime, value)
  def setNumOfExpandedTimes(value: Int): TimeSeriesDataPreparationConvertor = set(numOfExpandedTimes, value)

  override def copy(extra: ParamMap): TimeSeriesDataPreparationConvertor = {
    // Like TimeSeriesDataPreparation.copy, this copy reuses the same manager, so the copy and
    // the original share container state. It still gets a fresh uid from the early definition.
    new TimeSeriesDataPreparationConvertor(manager).setAllParams(extractParamMap(extra)).asInstanceOf[TimeSeriesDataPreparationConvertor]
  }
}
