/*
 * Scores per-series Croston forecasting models against a Spark DataFrame in which each row carries
 * one series' values in an array column. The models are keyed by dimension and metric codes.
 * transform works out which series to score from the target setting, forecasts each matching row,
 * and emits up to five rows per series: the point forecast and four interval bounds. Each output
 * row is tagged with a metric category formed by appending a label suffix to the row's original
 * metric category. transformSchema builds the output schema by giving the metric field an encoder
 * that holds every category and suffix pair, and transform relies on that encoder's order to turn
 * labels into new codes. The input containers come from the shared manager and are read lazily on
 * first use.
 */
package com.ibm.spss.ml.forecasting.croston

import java.util.ArrayList

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.collection.mutable.WrappedArray

import org.apache.spark.ml.param._
import org.apache.spark.ml.Model
import org.apache.spark.ml.util._
import org.apache.spark.sql._
import org.apache.spark.sql.types.StructType

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params.ScorePredictor
import com.qualara.ac.accode.ACException
import com.qualara.ac.acmetadata._
import com.qualara.ac.acmetadata.encoder.{ CategoricalEncoder, Encoder }
import com.qualara.ac.actimeseries.meta.FieldID
import com.qualara.ac.tsc.base.TSUtils
import com.qualara.ac.tsc.forecast.TSFModel
import com.qualara.ac.tsc.i18n.Messages
import com.qualara.ac.tsc.model._
import com.qualara.ac.tsc.score.base.ScoreUtils
import com.qualara.datarecord.StringVal

/**
 * Create [[TimeSeriesCrostonModel]]
 *
 * A random uid is generated for the model.
 *
 * @param models  Map <Field ID String, TSFModel>
 */
case class TimeSeriesCrostonModel(
  models: Map[String, TSFModel],
  override val manager: ContainerStateManager
) extends {
  // the uid is needed before the params of the traits are created
  val uid: String = Identifiable.randomUID("TimeSeriesCrostonModel")
} with Model[TimeSeriesCrostonModel] with TimeSeriesCrostonParams
    with HasTargetSetting with Containers with HasInitContainerKey with ACLogging {

  // When the target setting's included list yields no field IDs, every model key not excluded is
  // scored.
  setDefault(targetSetting -> new ScorePredictor())

  /**
   * The order is fixed: index 0 is the point forecast and indexes 1 to 4 read forecastInterVal
   * entries 0 to 3. transformSchema appends the suffixes in this same order for each category.
   */
  val labels = Array("_pred", "_lower_large", "_upper_large", "_lower_small", "_upper_small")

  /**
   * Set the target setting
   *
   * @param value Target setting
   */
  def setTargetSetting(value: ScorePredictor): this.type = set(targetSetting, value)

  /**
   * Set the key of initial container
   *
   * @param value initial container key
   */
  def setInitContainerKey(value: String): this.type = set(initContainerKey, value)

  /**
   * Opening the initial container fails through Option.get if the manager holds nothing under
   * initContainerKey.
   */
  @transient lazy val initialContainer = new TSMCInputContainer(manager.importContainers($(initContainerKey)).get,
    parseDateTimeConvertor = true, parseTimeVar = true)

  @transient lazy val container: TSMCInputContainer = new TSMCInputContainer(getInputTSDPContainers(),
    parseDateTimeConvertor = true, parseTimeVar = true)

  /**
   * With a single manager entry, that entry's containers are used. Otherwise the containers from
   * the initial container's first one onward are kept. If it is not found, indexOf gives -1, and
   * drop(-1) keeps them all.
   */
  def getInputTSDPContainers(): Seq[Container] = {
    val entries = manager.entries
    if (entries.size == 1) {
      manager.importContainers(entries(0)).get
    } else {
      val idx = inputContainers.indexOf(manager.importContainers($(initContainerKey)).get.head)
      inputContainers.drop(idx)
    }
  }

  lazy val metric = container.getMetricField

  /**
   * The copy shares the same models map and manager; only the param values are copied over.
   */
  override def copy(extra: ParamMap): TimeSeriesCrostonModel = {
    val copied = new TimeSeriesCrostonModel(models, manager)
    copyValues(copied, extra)
  }

  override def transform(dataset: DataFrame): DataFrame = {

    // Each name list becomes FieldIDs. Entries that TSUtils cannot parse come back null and are
    // dropped, and wildcard IDs are expanded to concrete ones. An undefined list gives an empty
    // result.
    def parseFieldIDList(fieldList: Option[List[List[String]]], varList: VarList, dimMetricFieldIndex: Array[Int]): List[FieldID] = {
      def parseFieldID(r: List[String]): Option[FieldID] = {
        val fid = TSUtils.parseFieldID(varList, r, dimMetricFieldIndex, null)
        if (fid == null) None else Some(fid)
      }
      def expandWildcardFieldID(fid: FieldID): Seq[FieldID] = {
        if (fid.hasWildcard()) TSUtils.expandWildcardFieldID(varList, fid, dimMetricFieldIndex) else Seq(fid)
      }
      if (fieldList.isDefined) fieldList.get.map(parseFieldID).filter(_.isDefined).map(_.get).flatMap(expandWildcardFieldID) else List.empty
    }

    // Returns the series to score and their decoded metric names. Only the explicit include path
    // checks for duplicate and unknown targets.
    def parseTargetSettings(targetSettings: ScorePredictor, varList: VarList, dimMetricFieldIndex: Array[Int],
      metricEncoder: Encoder): (Set[FieldID], Set[String]) = {
      val targetList = parseFieldIDList(targetSettings.targetIncludedList, varList, dimMetricFieldIndex)
      val targetExcludeList = parseFieldIDList(targetSettings.targetExcludedList, varList, dimMetricFieldIndex)

      var allTargets: Set[FieldID] = Set()
      var duplicatedTarget: Set[FieldID] = Set()
      var invalidTargets: Set[FieldID] = Set()
      var metricList: Set[String] = Set()

      if (targetList.isEmpty) {
        // Model keys are codes joined by underscores, so each key is turned back into a FieldID.
        // Exclusion then relies on FieldID equality.
        allTargets = models.keySet.map(new FieldID(_)).filter(!targetExcludeList.contains(_))
        metricList = allTargets.map { x =>
          // The metric index is appended last to the index list, so the last dimension-metric
          // value is the metric code.
          val dimMetricVal = x.getDimMetricValue
          metricEncoder.decode(dimMetricVal(dimMetricVal.length - 1)).toString
        }
      } else {
        for (x <- targetList if !targetExcludeList.contains(x)) {
          if (models.contains(x.toString)) {
            if (allTargets.contains(x)) {
              duplicatedTarget += x
            } else {
              allTargets += x
              val dimMetricVal = x.getDimMetricValue
              metricList += metricEncoder.decode(dimMetricVal(dimMetricVal.length - 1)).toString
            }
          } else {
            invalidTargets += x
          }
        }
      }

      // Having no target left is fatal, while duplicate and unknown series only log a warning.
      if (allTargets.isEmpty)
        throw new ACException(Messages.NO_VALID_TARGET)

      if (!duplicatedTarget.isEmpty)
        logWarning(Messages.TARGET_DUPLICATE,
          duplicatedTarget.map(TSUtils.getDimMetricFieldValue(varList, _, dimMetricFieldIndex)).mkString(","))

      if (!invalidTargets.isEmpty)
        logWarning(Messages.INVALID_SERIES,
          invalidTargets.map(TSUtils.getDimMetricFieldValue(varList, _, dimMetricFieldIndex)).mkString(","))
      (allTargets, metricList)
    }

    // Builds a FieldID from the row's dimension codes followed by its metric code. Codes may
    // arrive as Long or Double; any other type raises a MatchError.
    def validTargetRow(r: Row, metricIndex: Int, dimFieldIndex: Array[Int], allTargets: Set[FieldID]): Boolean = {
      val dimMericFieldIndex = dimFieldIndex :+ metricIndex
      val values = dimMericFieldIndex.map { i =>
        r(i) match {
          case l: Long   => l.toInt
          case d: Double => d.toInt
        }
      }
      allTargets.contains(new FieldID(values))
    }

    val sc = dataset.sqlContext.sparkContext

    val varList = VarListHelper.createVarList(dataset.dataModel)

    // valueField's index
    val valueFieldIndex = TSUtils.getVarIndex(varList, container.getValueField)
    // metricField's index
    val metricIndex = TSUtils.getVarIndex(varList, metric)
    // dimension Field's index
    val dimFieldIndex = TSUtils.getVarIndex(varList, container.getDimFieldList)
    // dimension and metric field's index
    val dimMetricFieldIndex = dimFieldIndex :+ metricIndex

    // get the targets
    val metricVar = varList.getVar(metricIndex)
    val metricEncoder = metricVar.getEncoder

    val (allTargets, metricList) = parseTargetSettings(getTargetSetting, varList, dimMetricFieldIndex, metricEncoder)

    // Position i holds the name of old metric code i, for reverse lookup on the executors.
    val metricValues = new Array[String](metricEncoder.getNumOfCategories)
    for (i <- 0 until metricValues.length) {
      metricValues(i) = VarListHelper.getDataVal(metricEncoder.decode(i))
    }

    // Position j of newMetricValues holds the name of new metric code j, taken from the encoder
    // built by transformSchema.
    val newSchema = transformSchema(dataset.schema)
    val newMetricEncode = VarListHelper.createVarList(newSchema.toDataModel).getVar(metric).getEncoder
    val newMetricValues = new Array[String](newMetricEncode.getNumOfCategories)
    for (i <- 0 until newMetricValues.length) {
      newMetricValues(i) = VarListHelper.getDataVal(newMetricEncode.decode(i))
    }

    // broadcast variables
    val bcValueFieldIndex = sc.broadcast(valueFieldIndex)
    val bcDimFieldIndex = sc.broadcast(dimFieldIndex)
    val bcMetricIndex = sc.broadcast(metricIndex)
    val bcMetricValues = sc.broadcast(metricValues)
    val bcNewMetricValues = sc.broadcast(newMetricValues)

    // For each target row, this is the position after its last non-null value. For example, [1.0,
    // null, 3.0, null] gives 2 + 1 = 3. RDD.max throws if no row matches a target.
    val fitLen = dataset.rdd
      .filter(validTargetRow(_, metricIndex, dimFieldIndex, allTargets))
      .map { // fit length for each row
        row =>
          row(bcValueFieldIndex.value)
            .asInstanceOf[mutable.WrappedArray[Any]]
            .toArray
            .lastIndexWhere(_ != null) + 1
      }.max() // get max

    val startPointRelative = ScoreUtils.getStartPointRelativeIndex(initialContainer.getTSDPOutput, container.getTSDPOutput)
    val TSMC_relative_index = ScoreUtils.getRelativeIndex(initialContainer.getTSDPOutput, container.getTSDPOutput)

    // Each input row yields between zero and five output rows.
    val rows = dataset.flatMap {
      row =>
        val forecastInterVal = new TSDataSeriesArray()
        val fcstStatus = new CompStatus()
        val forecasts = new TSDataSeries()
        val values = row(bcValueFieldIndex.value)
          .asInstanceOf[WrappedArray[Double]]
          .toArray

        // For example, dimension codes 2 and 0 with metric code 1 give the key "2_0_1", the same
        // form as the keys in models.
        val key = bcDimFieldIndex.value
          .:+(bcMetricIndex.value)
          .map {
            i => 
            row(i) match {
              case l: Long => l.toInt
              case d: Double => d.toInt
            }
          }
          .mkString("_")
        val results = new Array[Row](5)
        // A row is forecast only if a model exists for its key and it is among the resolved
        // targets.
        if (models.contains(key) && validTargetRow(row, bcMetricIndex.value, bcDimFieldIndex.value, allTargets)) {
          // Both spans cover the whole series, from 0 to its length. The last three arguments are
          // output holders that the call fills.
          models(key).Forecast(
            new TSDataSeries(values),
            new TSSpan(0, values.size),
            new TSSpan(0, values.size),
            true, true, true,
            forecasts, forecastInterVal, fcstStatus)
          val metric = row(bcMetricIndex.value) match {
            case l: Long => l.toInt
            case d: Double => d.toInt
          }
          val metricValues = labels.map {
            l =>
              // The original category name plus the suffix is looked up among the new categories.
              // For example, with five suffixes per category, old code 1 and "_upper_large" land
              // at 1 * 5 + 2 = 7. A missing name gives "-1".
              bcNewMetricValues.value.indexOf(bcMetricValues.value(metric) + l).toString
          }//_pred, _lower_large, _upper_large, _lower_small, _upper_small
          // Slot 0 gets the point forecast and slots 1 to 4 get the interval series.
          for (i <- 0 to 4) {
            results(i) = Row.apply(metricValues(i),
                                    if (i == 0) forecasts.get()
                                    else forecastInterVal.get(i - 1).get())
          }

        }
        // Rows that were skipped leave all five slots null, so they produce nothing.
        results.filter(_ != null)
    }
    dataset.sqlContext.createDataFrame(rows, newSchema)
  }

  /**
   * For example, categories A and B become A_pred through A_upper_small followed by B_pred through
   * B_upper_small, ten in all. Category i with suffix j sits at 5i + j. Only the metric variable
   * changes, and it is changed on cloned copies.
   */
  override def transformSchema(schema: StructType): StructType = {
    val oldVarList = VarListHelper.createVarList(schema.toDataModel)
    val oldVariable = oldVarList.getVar(metric)
    val valueLabels = new ArrayList[StringVal]
    for (i <- 0 until oldVariable.getEncoder.getNumOfCategories) {
      labels.foreach(l => valueLabels.add(new StringVal(oldVariable.getEncoder.decode(i) + l)))
    }
    val encoder = new CategoricalEncoder(valueLabels)
    val newVariable = oldVariable.clone()
    newVariable.setEncoder(encoder)

    val newVarList = oldVarList.clone()
    newVarList.setVar(oldVarList.indexOf(metric), newVariable)
    val newDM = VarListHelper.createDataModel(newVarList)
    newDM.toSchema
  }
}
