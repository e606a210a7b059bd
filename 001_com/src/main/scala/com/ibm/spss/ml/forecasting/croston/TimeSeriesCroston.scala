/*
 * Fits Croston time-series models in Spark. fit looks up the value, metric and dimension columns
 * in the dataset's data model and turns the configured target and exclusion lists into field IDs.
 * It keeps the rows whose dimension-plus-metric codes are targeted and not excluded, and builds
 * one model from each kept row's value array. Models whose build reports an error are dropped; the
 * rest, keyed by target, go into a TimeSeriesCrostonModel that shares this estimator's container
 * manager. fit also stores its dataset and model for outputData, which yields None until fit has
 * run, because the Try catches the failure on the unset model.
 */
package com.ibm.spss.ml.forecasting.croston

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.forecasting.croston.TimeSeriesCroston._
import com.ibm.spss.ml.common.{ Containers, ContainerStateManager, LocalContainerManager, OutputDataCapability }
import com.ibm.spss.ml.common.params.Predictor
import com.qualara.ac.acmetadata.VarListHelper
import com.qualara.ac.actimeseries.meta.FieldID
import com.qualara.ac.tsc.base.TSUtils
import com.qualara.ac.tsc.model.croston.TSMCBuilder
import com.qualara.math.MissingValue
import org.apache.spark.ml.Estimator
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.sql._
import org.apache.spark.sql.types._

import scala.util.Try

/** Estimator part of TimeSeriesCroston which estimates a model from the dataframe */
case class TimeSeriesCroston(override val manager: ContainerStateManager)
  extends Estimator[TimeSeriesCrostonModel] with TimeSeriesCrostonParams
  with HasTargetPredictorList with Containers with OutputDataCapability {

  val uid: String = Identifiable.randomUID("TimeSeriesCroston")
  /**
   * Lazy, so it is built from inputContainers on first access, which is the first field lookup in
   * fit.
   */
  @transient lazy val inputContainer = new TSMCInputContainer(inputContainers)

  // Set default values for the Croston parameters.
  setDefault(
    crostonMethod -> regular,
    paramOptMethod -> diff,
    objectiveFunction -> sse,
    predictionInterval -> both
  )

  /** @group setParam */
  def setTargetPredictorList(value: List[Predictor]): this.type = set(targetPredictorList, value)

  /** @group setParam */
  def setCrostonMethod(value: String): this.type = set(crostonMethod, value)

  /** @group setParam */
  def setParamOptMethod(value: String): this.type = set(paramOptMethod, value)

  /** @group setParam */
  def setObjectiveFunction(value: String): this.type = set(objectiveFunction, value)

  /** @group setParam */
  def setPredictionInterval(value: String): this.type = set(predictionInterval, value)

  // Estimate the model.
  @transient private[this] var innerModel: TimeSeriesCrostonModel = _
  /**
   * Set only by fit and read only by outputData, which transforms the fitted dataset with the
   * fitted model.
   */
  @transient private[this] var innerDataset: DataFrame = _
  override def fit(dataset: DataFrame): TimeSeriesCrostonModel = {
    innerDataset = dataset

    val dm = VarListHelper.createVarList(dataset.dataModel)
    val valueFieldIndex = TSUtils.getVarIndex(dm, inputContainer.getValueField)
    val metricIndex = TSUtils.getVarIndex(dm, inputContainer.getMetricField)
    val dimFieldIndex = TSUtils.getVarIndex(dm, inputContainer.getDimFieldList)
    // Dimension indexes come first and the metric index last, so with two dimensions each parsed
    // ID has three codes in that order.
    val dimMetricFieldIndex = dimFieldIndex :+ metricIndex
    val complexFieldNameEncoded = false

    // Each non-empty string is encoded with its column's encoder into an integer code; if any code
    // is missing, the whole ID is None.
    def parseFieldID(r: List[String]): Option[FieldID] = {
      // Each target string list needs one entry per dimension plus one for the metric; otherwise
      // this throws IllegalArgumentException.
      require(r.length == dimMetricFieldIndex.length)

      var ids: Array[Int] = Array()
      var t = -1.0
      for (i <- 0 until r.length) {
        if (r(i).length > 0 && !complexFieldNameEncoded) {
          val variable = dm.getVar(dimMetricFieldIndex(i))
          val encoder = variable.getEncoder
          t = encoder.encodeConst(VarListHelper.toDataVal(r(i), variable.getStorage))
          if (MissingValue.isMissing(t))
            return None
        } else {
          t = r(i).toInt
        }
        ids = ids :+ t.toInt
      }
      Some(new FieldID(ids))
    }

    def parseTargetPredictor(r: Predictor) = {
      // IDs that fail to parse are dropped without notice.
      val targetFields = r.targetList.map(parseFieldID(_)).filter(_.isDefined).map(_.get).toArray
      val targetExcludeFields = if (r.targetExcludeList.isDefined) r.targetExcludeList.get.map(parseFieldID(_)).filter(_.isDefined).map(_.get).toArray else Array[FieldID]()
      (targetFields, targetExcludeFields)
    }

    // Merges all predictors' lists by union and removes duplicates, so targets [A, B] and [B, C]
    // give [A, B, C]; reduce throws on an empty predictor list.
    val (targetFields, targetExcludeFields) = getTargetPredictorList.map(parseTargetPredictor(_)).reduce(
      (r1, r2) => {
        (r1._1.union(r2._1).distinct,
          r1._2.union(r2._2).distinct)
      }
    )
    if (targetFields.isEmpty) {
      // TODO: handle error
    }
    if (targetFields == targetExcludeFields) {
      // TODO: handle error
    }
    val sc = dataset.sqlContext.sparkContext
    // Broadcast so the filter and map closures below ship one copy per executor.
    val broadTargetFields = sc.broadcast(targetFields)
    val broadTargetExcludeFields = sc.broadcast(targetExcludeFields)
    val broadDimMetricFieldIndex = sc.broadcast(dimMetricFieldIndex)

    // Reads the dimension and metric columns as Long or Double and truncates them to Int; any
    // other type raises a MatchError.
    def validRow(r: Row) = {
      println(broadDimMetricFieldIndex.value.toString)
      val fieldID = new FieldID(broadDimMetricFieldIndex.value.map(i => r(i) match {
        case x: Long => x.toInt
        case x: Double => x.toInt
      }))
      broadTargetFields.value.contains(fieldID) && !broadTargetExcludeFields.value.contains(fieldID)
    }

    val broadValueFieldIndex = sc.broadcast(valueFieldIndex)
    val validModel = dataset.rdd
      .filter(validRow(_))
      .map { r =>
        // The same codes joined with "-" name the series, so codes 3, 0 and 7 give "3-0-7".
        val yName = broadDimMetricFieldIndex.value.map(i => r(i) match {
          case x: Long => x.toInt
          case x: Double => x.toInt
        }).mkString("-")

        // The value column holds one whole series per row as a sequence of doubles.
        val tsfModel = TSMCBuilder.BuildModel(yName, r.getAs[Seq[Double]](broadValueFieldIndex.value).toArray,
          $(crostonMethod), $(objectiveFunction), false);
        if (!tsfModel.getStatus.IsError) Some(tsfModel) else None
      }
      .filter(!_.isEmpty)
      .map(m => (m.get.getTarget, m.get))
      .collect
      .toMap

    if (validModel.isEmpty) {
      //TODO err msg
    }

    val model = new TimeSeriesCrostonModel(validModel, manager)
    model.setInputContainerKeys($(inputContainerKeys))
    // The first input container key becomes the init key; head throws if no keys are set.
    model.setInitContainerKey($(inputContainerKeys).head)

    innerModel = model
    model
  }

  /**
   * The copy keeps the same container manager rather than a new one.
   */
  override def copy(extra: ParamMap): TimeSeriesCroston = copyValues(new TimeSeriesCroston(manager), extra)

  override def transformSchema(schema: StructType): StructType = schema

  override def outputData: Option[DataFrame] = {
    Try {
      innerModel.transform(innerDataset)
    }.toOption
  }
}

/**
 * Accepted values for each string parameter; the defaults above pick REGULAR, DIFFERENT, SSE and
 * BOTH.
 */
object TimeSeriesCroston {

  val regular: String = "REGULAR"
  val sba: String = "SBA"
  val sbj: String = "SBJ"
  val log: String = "LOG"
  val supportedMethods: Set[String] = Set(regular, sba, sbj, log)

  val same: String = "SAME"
  val diff: String = "DIFFERENT"
  val supportedOptMethods: Set[String] = Set(same, diff)

  val orginal: String = "ORIGINAL"
  val accurate: String = "ACCURATE"
  val both: String = "BOTH"
  val supportedPredictionIntervals: Set[String] = Set(orginal, accurate, both)

  val sse: String = "SSE"
  val mar: String = "MAR"
  val msr: String = "MSR"
  val mae: String = "MAE"
  val mse: String = "MSE"
  val supportedObjFunctions: Set[String] = Set(sse, mar, msr, mae, mse)

  /**
   * Builds an estimator backed by a fresh LocalContainerManager.
   */
  def apply(): TimeSeriesCroston = new TimeSeriesCroston(LocalContainerManager())
}
