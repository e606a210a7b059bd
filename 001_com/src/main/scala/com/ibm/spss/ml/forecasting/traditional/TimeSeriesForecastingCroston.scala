/*
 * Fits an intermittent-demand (Croston) forecasting estimator on Spark, with one model per time
 * series. TSMCInputContainer pulls the "TSDPOutput.json" entry out of the zipped input containers
 * and parses it into series metadata: split, dimension, metric and value fields, plus an encode
 * flag. impleFit uses that metadata to find column indexes and merge the target/exclude lists. It
 * then filters the dataset's rows on the executors and builds a model from each surviving row's
 * value array. The models are collected into a map by target and wrapped in a
 * TimeSeriesForecastingCrostonModel. That model scores the same dataset, and the result is kept
 * for outputData.
 */
package com.ibm.spss.ml.forecasting.traditional

import java.io.InputStream

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.common.{Container, ContainerStateManager, Containers, ImpleSPSSEstimator, LocalContainerManager, OutputDataCapability, SPSSEstimator, ZipContainer}
import com.ibm.spss.ml.forecasting.params._
import com.ibm.spss.ml.utils.{SPSSDefaultReadable, SPSSDefaultWritable}
import com.ibm.spss.utils.ExecutionUtils
import com.qualara.ac.accode.ACException
import com.qualara.ac.accode.i18n.ACMessages._
import com.qualara.ac.acmetadata.{VarList, VarListHelper}
import com.qualara.ac.actimeseries.meta.{FieldID, TSDPOutput}
import com.qualara.ac.tsc.base.TSUtils
import com.qualara.ac.tsc.i18n.Messages
import com.qualara.ac.tsc.i18n.Messages.NO_VALID_TARGET
import com.qualara.ac.tsc.model.croston.TSMCBuilder
import com.qualara.datarecord.StringVal
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, Row}

import scala.collection.mutable
import scala.collection.mutable.WrappedArray
import scala.util.{Failure, Success, Try}

/**
 * Parses its metadata as soon as the case class is constructed, so a bad or absent entry fails
 * construction itself. The vals run top to bottom, so name must stay above byteArray, which reads
 * it.
 */
private[forecasting] case class TSMCInputContainer(inputContainers: Seq[Container], parseDateTimeConvertor: Boolean = false, parseTimeVar: Boolean = false) {
  val name = "TSDPOutput.json"
  val byteArray: Array[Byte] = toByteArray(inputContainers)
  val inputStream = new java.io.ByteArrayInputStream(byteArray)
  private[TSMCInputContainer] val tsdpOutput: TSDPOutput = new TSDPOutput(inputStream, parseDateTimeConvertor, parseTimeVar)

  def getTSDPOutput = tsdpOutput

  def getDimFieldList(): java.util.List[String] = tsdpOutput.getDimFields

  def getMetricField(): String = tsdpOutput.getMetricField

  def getValueField(): String = tsdpOutput.getValueField

  def getTimeVar: Array[Double] = tsdpOutput.getTimeVariable

  def getEncodeFlag: Boolean = tsdpOutput.getEncodeFlag

  def getSplitFieldList(): java.util.List[String] = tsdpOutput.getSplitFieldList

  /**
   * Copies the stream in 1024-byte chunks until read returns zero or -1, then closes the stream.
   */
  private[TSMCInputContainer] def toByteArray(is: InputStream): Array[Byte] = {
    val os = new java.io.ByteArrayOutputStream()
    val buffer = new Array[Byte](1024)
    var nLen = is.read(buffer)
    while (nLen > 0) {
      os.write(buffer, 0, nLen)
      nLen = is.read(buffer)
    }
    is.close()
    os.toByteArray
  }

  /**
   * Uses the first container that has the named entry. If no container has it, find returns None
   * and .get throws NoSuchElementException.
   */
  private[TSMCInputContainer] def toByteArray(inputContainers: Seq[Container]): Array[Byte] = {
    // unzip and stream forwarding
    val c = inputContainers
      .find(c => c
        .containerEntry(name).isSuccess).get
    // The cast to ZipContainer means any other Container type fails here with ClassCastException.
    val rc = ExecutionUtils.rawToReadableContainer(c.asInstanceOf[ZipContainer].content)
    rc.open()
    val result = toByteArray(rc.getEntry(name).getData)
    rc.close()
    result
  }
}

case class TimeSeriesForecastingCroston(override val manager: ContainerStateManager, override val uid: String = Identifiable.randomUID("TimeSeriesCroston")) extends ImpleSPSSEstimator[TimeSeriesForecastingCrostonModel]
  with SPSSEstimator[TimeSeriesForecastingCrostonModel]
  with TimeSeriesForecastingParams with TimeSeriesForecastingCrostonParams with HasPredictionInterval with HasTargetList
  with Containers with OutputDataCapability with SPSSDefaultWritable[TimeSeriesForecastingCroston] {
  import TimeSeriesForecastingCroston._
  /**
   * Lazy and transient, so the containers are read only on first use, on the driver, and never
   * serialized.
   */
  @transient lazy val inputContainer = TSMCInputContainer(inputContainers)
  /**
   * Holds the scoring output of the last fit, read by outputData; stays None until a fit succeeds
   * in scoring.
   */
  @transient private[this] var innerScoreResult: Option[DataFrame] = None

  def impleFit(dataset: DataFrame): TimeSeriesForecastingCrostonModel = {
    // parsing and validating
    val varList = VarListHelper.createVarList(dataset.dataModel)

    // Resolves each field name from the container metadata to its column index in the dataset's
    // data model.
    val valueFieldIndex = TSUtils.getVarIndex(varList, inputContainer.getValueField)
    val metricIndex = TSUtils.getVarIndex(varList, inputContainer.getMetricField)
    val splitFieldIndex = TSUtils.getVarIndex(varList, inputContainer.getSplitFieldList)
    // split fields first, then dim fields, then the metric field
    val splitDimMetricFieldIndex = splitFieldIndex ++ TSUtils.getVarIndex(varList, inputContainer.getDimFieldList) :+ metricIndex
    val filedNameEncoded = inputContainer.getEncodeFlag

    // Turns one Predictor's target list and optional exclude list into FieldID arrays. It uses the
    // combined split/dim/metric indexes so that the IDs match the ones validRow builds per row.
    def parseTargetPredictor(r: Predictor, varList: VarList, splitFieldIndex: Array[Int], splitDimMetricFieldIndex: Array[Int]): (Array[FieldID], Array[FieldID]) = {
      //  handle the target and exclude fields: Array[FieldID]
      val targetFields = parseFieldIDList(Some(r.targetList), varList, splitDimMetricFieldIndex, splitFieldIndex).toArray
      val targetExcludeFields = parseFieldIDList(r.targetExcludeList, varList, splitDimMetricFieldIndex, splitFieldIndex).toArray
      return (targetFields, targetExcludeFields)
    }

    // When names are already encoded, the cell holds a numeric code: Long or Double, with Double
    // truncated, so 3.0 becomes 3. Any other cell type throws MatchError. Otherwise the cell's
    // string form is encoded through a VarList rebuilt from the broadcast schema on every call.
    def getEncodedValue(r: Row, i: Int, broadFieldNameEncodeFlag: Broadcast[Boolean], bcInputDataSchema: Broadcast[StructType]): Int = {
      if (broadFieldNameEncodeFlag.value) {
        r(i) match {
          case v: Long => v.toInt
          case v: Double => v.toInt
        }
      } else {
        val bcInputDataVarList = VarListHelper.createVarList(bcInputDataSchema.value.toDataModel)
        bcInputDataVarList.getVar(i).getEncoder.encodeConst(new StringVal(r(i).toString)).toInt
      }
    }

    // With no targets, every series not excluded passes. With targets, a series passes only if it
    // is listed and not excluded.
    def validRow(r: Row, broadTargetFields: Broadcast[Array[FieldID]], broadTargetExcludeFields: Broadcast[Array[FieldID]], broadDimMetricFieldIndex: Broadcast[Array[Int]], broadFieldNameEncodeFlag: Broadcast[Boolean], bcInputDataSchema: Broadcast[org.apache.spark.sql.types.StructType]): Boolean = {
      val values = broadDimMetricFieldIndex.value.map(i => {
        getEncodedValue(r, i, broadFieldNameEncodeFlag, bcInputDataSchema)
      })
      val fieldID = new FieldID(values)
      if (broadTargetFields.value.isEmpty) {
        !broadTargetExcludeFields.value.contains(fieldID)
      }
      else {
        broadTargetFields.value.contains(fieldID) && !broadTargetExcludeFields.value.contains(fieldID)
      }
    }

    // reduce multiple target/targetExclude setting to single combination
    var (targetFields, targetExcludeFields) = getTargetList
      .map(r => parseTargetPredictor(r, varList, splitFieldIndex, splitDimMetricFieldIndex))
      .reduceOption((r: (Array[FieldID], Array[FieldID]), r1: (Array[FieldID], Array[FieldID])) => {
        (r._1.union(r1._1).distinct, r._2.union(r1._2).distinct)
      }).getOrElse((Array.empty[FieldID], Array.empty[FieldID]))

    // throw exception if all the target fields are excluded
    if (targetFields.nonEmpty) {
      // Fails early when every named target is also excluded, since no series could remain.
      if (targetFields.forall(t => targetExcludeFields.contains(t))) {
        throw new ACException(NO_VALID_TARGET)
      }
    }

    // broad cast and prepare for filtering:
    val sc = dataset.sqlContext.sparkContext
    val broadTargetFields = sc.broadcast(targetFields)
    val broadTargetExcludeFields = sc.broadcast(targetExcludeFields)
    val broadDimMetricFieldIndex = sc.broadcast(splitDimMetricFieldIndex)
    val broadValueFieldIndex = sc.broadcast(valueFieldIndex)
    val broadFieldNameEncodeFlag = sc.broadcast(filedNameEncoded)
    val bcInputDataSchema = sc.broadcast(dataset.schema)

    // build one model per valid series, keyed by its target
    val validModel = dataset.rdd.filter(
      r => validRow(r, broadTargetFields, broadTargetExcludeFields, broadDimMetricFieldIndex, broadFieldNameEncodeFlag, bcInputDataSchema)).map(r => {
      // The series key joins the encoded split, dim and metric codes with dashes; for example,
      // codes 2, 0 and 5 give "2-0-5".
      val yName = broadDimMetricFieldIndex.value
        .map(i => {
          getEncodedValue(r, i, broadFieldNameEncodeFlag, bcInputDataSchema)
        }).mkString("-")

      // The value column must hold an array of doubles for each series; any other type fails this
      // cast.
      val row = r(broadValueFieldIndex.value).asInstanceOf[WrappedArray[Double]].toArray

      // A series that is not intermittent only logs a warning; a model is still attempted for it.
      if (!isValid4Croston(row)) {
        logWarning(new ACException(Messages.NOT_INTERMITTENT, "[" + row.mkString(",") + "]").getLocalizedMessage);
      }
      // A build failure drops only that series. An ACException logs its own message, and any other
      // error logs a generic internal-error message.
      Try {
        TSMCBuilder.BuildModel(yName, row, $(forecastMethod), $(objFunction), getSameSmoothingParam);
      } match {
        case Success(tsfModel) => Some(tsfModel)
        case Failure(e: ACException) => logWarning(e.getLocalizedMessage)
          None
        case Failure(_) => logWarning(new ACException(INTERNAL_ERROR).getLocalizedMessage)
          None
      }

    })
      .filter(m => m.isDefined)
      .map(m => (m.get.getTarget, m.get))
      .collect().toMap

    //throw exception if the valid model size is zero
    if (validModel.isEmpty) {
      // Raised when every series was filtered out or failed to build.
      throw new ACException(NO_VALID_TARGET)
    }

    //new model
    val model = new TimeSeriesForecastingCrostonModel(dataset.dataModel.toXmlString, validModel, manager)
      .setInputContainerKeys($(inputContainerKeys))
      .setInitContainerKey($(inputContainerKeys).head)

    // score
    innerScoreResult = Try {
      model.transform(dataset)
    } match {
      case Success(result) => Some(result)
      case Failure(e) => None
    }

    model
  }

  // ================================================
  //  Setters
  // ================================================
  def setTargetList(value: List[Predictor]): this.type = set(targetList, value)

  def setForecastMethod(value: String): this.type = set(forecastMethod, value)

  def setSameSmoothingParam(value: Boolean): this.type = set(sameSmoothingParam, value)

  def setObjFunction(value: String): this.type = set(objFunction, value)

  def setPredictionInterval(value: String): this.type = set(predictionInterval, value)

  // ================================================
  //  Override
  // ================================================
  override def copy(extra: ParamMap): TimeSeriesForecastingCroston = {
    // The copy shares the container manager but gets a new random uid, because the default one is
    // used.
    val copied = new TimeSeriesForecastingCroston(manager)
    copyValues(copied, extra)
  }

  /**
   * Passes the schema through unchanged; the input columns are not checked here.
   */
  override def transformSchema(schema: StructType): StructType = {
    schema
  }

  /**
   * Gives the score of the most recent fit, or None before fitting or if scoring failed.
   */
  override def outputData: Option[DataFrame] = innerScoreResult

  def scoreContainerKey: String = TimeSeriesForecastingCroston.scoreOutput

  // ================================================
  //  Initiator
  // ================================================
  setDefault(returnFit -> new Fit(true, false, false))
  setDefault(forecast -> new ForecastEs(false, 3, false, false))
  setDefault(forecastMethod -> regular)
  setDefault(sameSmoothingParam -> false)
  setDefault(objFunction -> sse)
  setDefault(predictionInterval -> both)


}

/**
 * Holds the accepted option strings for method, optimisation, prediction interval and objective,
 * together with the score output key.
 */
object TimeSeriesForecastingCroston extends SPSSDefaultReadable[TimeSeriesForecastingCroston] with Serializable {

  /**
   * Builds an estimator backed by a local container manager.
   */
  def apply(): TimeSeriesForecastingCroston = new TimeSeriesForecastingCroston(LocalContainerManager())

  val regular = "REGULAR"
  val sba = "SBA"
  val sbj = "SBJ"
  val log = "LOG"
  /**
   * Mutable sets, so code elsewhere can add to or remove from what counts as supported.
   */
  val supportedMethods: mutable.Set[String] = mutable.Set(regular, sba, sbj, log)

  val same = "SAME"
  val diff = "DIFFERENT"
  val supportedOptMethods: mutable.Set[String] = mutable.Set(same, diff)

  val orginal = "ORIGINAL"
  val accurate = "ACCURATE"
  val both = "BOTH"
  val supportedPredictionIntervals: mutable.Set[String] = mutable.Set(orginal, accurate, both)

  val sse = "SSE"
  val mae = "MAE"
  val mse = "MSE"
  val supportedObjFunctions: mutable.Set[String] = mutable.Set(sse, mae, mse)

  val scoreOutput = "ScoreOutput"

}
