/*
 * Fits anomaly detection per time series on a Spark DataFrame whose rows each hold one series'
 * values in an array, keyed by split, dimension and metric fields. The estimator turns the target
 * include and exclude lists into field IDs and broadcasts them with the field indexes. It keeps
 * only target rows, runs univariate anomaly processing on each row's array, and collects the
 * results that succeed into a map keyed by the series name. The model holds that map with the data
 * model and the container state manager. It leaves data unchanged and only exports results: JSON
 * per series, StatXML build settings, and a save/load pair that persists params, containers,
 * results and data model.
 */
package com.ibm.spss.ml.forecasting

import java.io._

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.common.{Containers, _}
import com.ibm.spss.ml.forecasting.params._
import com.ibm.spss.ml.forecasting.traditional.{TSMCInputContainer, parseFieldIDList}
import com.ibm.spss.ml.utils.{SPSSDefaultReader, SPSSDefaultReadable, SPSSDefaultWriter, SPSSDefaultWritable, _}
import com.ibm.spss.utils.ParameterUtils
import com.qualara.ac.acbase.collections.ACUtils
import com.qualara.ac.accode.ACException
import com.qualara.ac.acmetadata.VarListHelper
import com.qualara.ac.acxml.{StatXMLHelper, XMLHelper}
import com.qualara.ac.actimeseries.meta._
import com.qualara.ac.tsc.base.TSUtils
import com.qualara.ac.tse.exploration._
import com.qualara.ac.tse.output._
import com.qualara.analyticframework.api.parameters.Parameters
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.StringVal
import com.qualara.json.JsonWriter
import javax.xml.stream.XMLStreamWriter
import org.apache.hadoop.fs.Path
import org.apache.spark.SparkContext
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util._
import org.apache.spark.ml.Model
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Row}
import scala.util.{Failure, Success, Try}

case class TimeSeriesAnomalyDetection(
                                       override val manager: ContainerStateManager,
                                       override val uid: String = Identifiable.randomUID("tsad"))
  extends SPSSEstimator[TimeSeriesAnomalyDetectionModel]
    with AnomalyDetectionParams
    with Containers
    with SPSSDefaultWritable[TimeSeriesAnomalyDetection] {
  /**
   * Lazy and transient, so it is built from inputContainers on first use in impleFit on the driver
   * and is not serialized with the estimator.
   */
  @transient lazy val inputContainer = new TSMCInputContainer(inputContainers)

  /**
   * The fresh estimator shares the same manager but gets a new random uid; only param values and
   * extra are carried over.
   */
  override def copy(extra: ParamMap): TimeSeriesAnomalyDetection = {
    copyValues(new TimeSeriesAnomalyDetection(manager), extra)
  }

  def impleFit(dataset: DataFrame): TimeSeriesAnomalyDetectionModel = {
    val dataModel = dataset.dataModel
    val varList = VarListHelper.createVarList(dataModel)
    val valueFieldIndex = TSUtils.getVarIndex(varList, inputContainer.getValueField)
    val metricIndex = TSUtils.getVarIndex(varList, inputContainer.getMetricField)
    val splitFieldIndex = TSUtils.getVarIndex(varList, inputContainer.getSplitFieldList)
    // The order is split fields, then dimension fields, then the metric last. It fixes the layout
    // of every FieldID and of the series name, e.g. split [0], dims [2, 3], metric 4 give [0, 2,
    // 3, 4].
    val splitDimMetricFieldIndex: Array[Int] = splitFieldIndex ++ TSUtils.getVarIndex(varList, inputContainer.getDimFieldList) :+ metricIndex
    val filedNameEncoded: Boolean = inputContainer.getEncodeFlag

    // Parse target
    val parseTarget = (r: AnomalyDetectTargetList) => {
      val targetFields = parseFieldIDList(r.targetIncludeList, varList, splitDimMetricFieldIndex, splitFieldIndex).toArray
      val targetExcludeFields = parseFieldIDList(r.targetExcludeList, varList, splitDimMetricFieldIndex, splitFieldIndex).toArray
      (targetFields, targetExcludeFields)
    }
    // Unions two parsed entries pairwise; distinct removes repeats by FieldID equality, so a field
    // named in several entries appears once.
    val reduceTarget = (r1: (Array[FieldID], Array[FieldID]), r2: (Array[FieldID], Array[FieldID])) => {
      val targetFields = r1._1.union(r2._1).distinct
      val targetExcludeFields = r1._2.union(r2._2).distinct
      (targetFields, targetExcludeFields)
    }
    // Merges the include and exclude lists of every target entry into two de-duplicated arrays.
    // An empty target list gives empty include and exclude arrays.
    val (targetFields, targetExcludeFields) = getTargetList.map(parseTarget).reduceOption(reduceTarget)
      .getOrElse((Array.empty[FieldID], Array.empty[FieldID]))

    // no valid target if the included targets equal the excluded ones
    if (targetFields.nonEmpty && targetFields.toSet == targetExcludeFields.toSet) {
      // Only checked when there are included targets: if every included series is also excluded,
      // nothing could be fitted. An empty include list skips this and is handled in validRow.
      throw new ACException(com.qualara.ac.tsc.i18n.Messages.NO_VALID_TARGET)
    }

    // broadcast the values used by the RDD operations below
    val sc = dataset.sqlContext.sparkContext
    val broadTargetFields: Broadcast[Array[FieldID]] = sc.broadcast(targetFields)
    val broadTargetExcludeFields: Broadcast[Array[FieldID]] = sc.broadcast(targetExcludeFields)
    val broadDimMetricFieldIndex: Broadcast[Array[Int]] = sc.broadcast(splitDimMetricFieldIndex)
    val broadValueFieldIndex: Broadcast[Int] = sc.broadcast(valueFieldIndex)
    val broadFieldNameEncodeFlag: Broadcast[Boolean] = sc.broadcast(filedNameEncoded)
    // The schema is broadcast so executors can rebuild a variable list and encode raw cell values
    // when names are not pre-encoded.
    val bcInputDataSchema: Broadcast[StructType] = sc.broadcast(dataset.schema)

    // With the encode flag set, the cell already holds a numeric code as Long or Double and is
    // truncated to Int, e.g. 3.0 gives 3; a cell of any other type throws a MatchError. Otherwise
    // the cell's string form is encoded by that column's encoder, rebuilding the variable list on
    // every call.
    val getEncodedValue = (r: Row, i: Int) => {
      if (broadFieldNameEncodeFlag.value) {
        r(i) match {
          case x: Long => x.toInt
          case x: Double => x.toInt
        }
      }
      else {
        val bcInputDataVarList = VarListHelper.createVarList(bcInputDataSchema.value.toDataModel)
        bcInputDataVarList.getVar(i).getEncoder.encodeConst(new StringVal(r(i).toString)).toInt
      }
    }

    //inner function: valid if this is a target value
    val validRow = (r: Row) => {
      // An empty include list means every series that is not excluded is a target; otherwise a
      // series must be included and not excluded.
      val fieldID = new FieldID(broadDimMetricFieldIndex.value.map(getEncodedValue(r, _)))
      if (broadTargetFields.value.isEmpty) {
        !broadTargetExcludeFields.value.contains(fieldID)
      }
      else {
        targetFields.contains(fieldID) && !broadTargetExcludeFields.value.contains(fieldID)
      }
    }

    // Each surviving row becomes at most one result. Its name is the encoded key values joined by
    // dashes, e.g. codes [1, 0, 2] give "1-0-2". Rows whose processing fails become None and are
    // dropped before collect; toMap keeps the last result for a repeated name.
    val validModel: Map[String, AutoTSExplorationResult] = dataset.rdd.filter(validRow).map(r => {
      val yName = broadDimMetricFieldIndex.value.map(getEncodedValue(r, _)).mkString("-")
      // The value column must hold an array of doubles; this cast is what feeds the series to the
      // detector.
      val row = r(broadValueFieldIndex.value).asInstanceOf[scala.collection.mutable.WrappedArray[Double]].toArray[Double]

      Try {
        println(s"build ---------------------$yName-----------------------")
        val tseUniStats = new TSEUnivariateStatistics()
        val result = new com.qualara.ac.tse.output.AutoTSExplorationResult()
        result.setTargetName(yName)
        // All detection settings are read from this estimator's params via $(); the call fills
        // result in place, which is then returned.
        tseUniStats.processAutoAnomaly(row, $(seasonPeriod), $(movingSize), $(additiveOutlier), $(levelShift), $(levelShiftWindowSize), $(zScoreThreshold), $(turningPoint), $(relativeChange), $(preDuration), $(postDuration), $(varianceChange), $(windowSize), $(sigLevel), result)
        result
      }
      match {
        case Success(result) =>
          Some(result)
        // Failures only log a warning and drop the series. An ACException logs its own localized
        // message, while any other error logs a generic internal-error message instead of the
        // original.
        case Failure(e) if e.isInstanceOf[ACException] =>
          logWarning(e.asInstanceOf[ACException].getLocalizedMessage)
          None
        case Failure(e) =>
          logWarning(new ACException(com.qualara.ac.accode.i18n.ACMessages.INTERNAL_ERROR).getLocalizedMessage)
          None
      }
    }
    ).filter(m => m.isDefined)
      .map(m => (m.get.getTargetName, m.get)).collect().toMap[String, AutoTSExplorationResult]

    // Reached when every row was filtered out or failed to process.
    if (validModel.isEmpty) {
      throw new ACException(com.qualara.ac.tsc.i18n.Messages.NO_VALID_TARGET)
    }
    val model = new TimeSeriesAnomalyDetectionModel(dataModel, validModel, manager)
    // setParent links the model to this estimator, and copyValues passes on the param values that
    // the model's JSON getters and StatXML read later.
    copyValues(model.setParent(this))
  }

  override def transformSchema(schema: StructType): StructType = schema
}

case class TimeSeriesAnomalyDetectionModel(
                                            var dataModel: DataModel,
                                            var models: Map[String, AutoTSExplorationResult],
                                            val manager: ContainerStateManager,
                                            override val uid: String = Identifiable.randomUID("tad-model"))
  extends ImpleSPSSModel[TimeSeriesAnomalyDetectionModel]
    with SPSSModel[TimeSeriesAnomalyDetectionModel]
    with AnomalyDetectionParams with JSONWriter with StatXMLWriter with MLWritable {
  /**
   * Built eagerly on every construction, including copy and load, so building a model needs a
   * manager with exactly one entry.
   */
  val inputContainer: TSMCInputContainer = new TSMCInputContainer(getInputTSDPContainers())

  /**
   * Imports the containers of the single manager entry and unwraps the import with get; zero or
   * several entries throw INVALID_INPUT_CONTAINER.
   */
  def getInputTSDPContainers(): Seq[Container] = {
    val entries = manager.entries
    if (entries.size == 1) {
      manager.importContainers(entries(0)).get
    } else {
      throw new ACException(com.qualara.ac.tsc.i18n.Messages.INVALID_INPUT_CONTAINER)
    }
  }

  override def transformSchema(schema: StructType): StructType = schema

  /**
   * Returns the input unchanged; results are only reachable through the writers.
   */
  def impleTransform(dataset: DataFrame): DataFrame = dataset

  /**
   * Writes a named JSON array, passing each element to jsonWriter.value as is.
   */
  def writeArray(jsonWriter: JsonWriter, name: String, values: Array[_]) {
    jsonWriter.field(name)
    jsonWriter.openArray
    values.foreach(one =>
      jsonWriter.value(one)
    )
    jsonWriter.closeArray
  }

  /**
   * Builds {"anomalyDetection": {...}} holding additiveOutlier, levelShift and variationChange
   * sections, each only when its boolean param is on. Returns the target name with the JSON text.
   */
  def toJosn(anmdResult: AutoTSExplorationResult): (String, String) = {
    import TimeSeriesAnomalyDetectionModel._
    val strWriter: StringWriter = new StringWriter()
    val jsonWriter: JsonWriter = new JsonWriter(strWriter, false)

    jsonWriter.openObject
    jsonWriter.field(anomalyDetection)
    jsonWriter.openObject
    if (getAdditiveOutlier) {
      jsonWriter.field(TimeSeriesAnomalyDetectionModel.additiveOutlier)
      jsonWriter.openObject
      writeArray(jsonWriter, timeIndex, anmdResult.getIrdOutlierDataTime)
      writeArray(jsonWriter, zScore, anmdResult.getIrdZScores)
      writeArray(jsonWriter, originalValues, anmdResult.getIrdOutlierOriginalSeries)
      writeArray(jsonWriter, irregularValues, anmdResult.getIrdOutlierIrregular)
      jsonWriter.closeObject
    }
    if (getLevelShift) {
      jsonWriter.field(leveShift)
      jsonWriter.openObject
      new Integer(anmdResult.getTcdLevelShiftIndex.size)
      // The level-shift lists are converted with ACUtils toArray and toDArray before writing,
      // whereas the additive-outlier getters are written directly.
      writeArray(jsonWriter, timeIndex, ACUtils.toArray(anmdResult.getTcdLevelShiftIndex))
      writeArray(jsonWriter, zScore, ACUtils.toDArray(anmdResult.getTcdLevelShiftScoreZList))
      writeArray(jsonWriter, localMeanPre, ACUtils.toDArray(anmdResult.getTcdLevelMeanBefore))
      writeArray(jsonWriter, localMeanPost, ACUtils.toDArray(anmdResult.getTcdLevelMeanAfter))
      jsonWriter.closeObject
    }
    if (getVarianceChange) {
      jsonWriter.field(variationChange)
      jsonWriter.openObject
      writeArray(jsonWriter, variance, anmdResult.getIrdVariance)
      jsonWriter.closeObject
    }
    jsonWriter.closeObject
    jsonWriter.closeObject

    (anmdResult.getTargetName, strWriter.toString)
  }

  /**
   * Writes a StatXML root with the helper's attributes, build settings from every param with an
   * empty rename map, then the data model. ByteArrayOutputStream.toString decodes with the
   * platform default charset.
   */
  def toStatXML(): String = {
    val outputStream: ByteArrayOutputStream = new ByteArrayOutputStream()
    val xmlWriter = XMLHelper.newXMLStreamWriter(outputStream)
    xmlWriter.writeStartDocument()
    xmlWriter.writeStartElement("StatXML")
    StatXMLHelper.writeStatXMLElementAttributes(xmlWriter)
    val paramNameMap = Map.empty[String, String]
    val parameters: Parameters = ParameterUtils.paramsToAF(extractParamMap(), paramNameMap)

    StatXMLHelper.writeBuildSettingsElement(xmlWriter, parameters, null)

    StatXMLHelper.writeDataModelElement(xmlWriter, dataModel)
    xmlWriter.writeEndElement()
    xmlWriter.writeEndDocument()
    xmlWriter.close()
    outputStream.toString
  }

  /**
   * Writes an empty BuildSettings element whose only attribute is the number of params on the
   * given object.
   */
  def writeBuildSettingsElement(xmlWriter: XMLStreamWriter, parameters: AnomalyDetectionParams) {
    xmlWriter.writeStartElement("BuildSettings")
    val count = parameters.params.length
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "count", count)
    xmlWriter.writeEndElement()
  }

  /**
   * Writes one Parameter element with name and value attributes.
   */
  def writeParameterElement(pName: String, value: String, xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("Parameter")
    xmlWriter.writeAttribute("name", pName)
    xmlWriter.writeAttribute("value", value)
    xmlWriter.writeEndElement()
  }

  /**
   * Writes one "<target name>.json" file per result into localPath, then the input container's raw
   * bytes to a file named after the container.
   */
  override def writeJson(localPath: String): Unit = {
    models.values.foreach(x => {
      val (name, json) = toJosn(x)
      val fos = new FileWriter(new File(localPath, s"$name.json"))
      fos.write(json)
      fos.close()
    })
    val fs = new BufferedOutputStream(new FileOutputStream(new File(localPath, inputContainer.name)))
    fs.write(inputContainer.byteArray)
    fs.close()
  }

  /**
   * Target names are not kept here: the RDD holds only the JSON bodies plus the container bytes
   * decoded as UTF-8, saved as text files under path.
   */
  override def writeJson(sc: SparkContext, path: String): Unit = {
    val seq: Seq[String] = models.values.map(x => {
      toJosn(x)._2
    }).toSeq :+ new String(inputContainer.byteArray, "UTF-8")
    sc.parallelize(seq.toSeq).saveAsTextFile(path)
  }

  /**
   * Keeps the uid and passes the same dataModel, models and manager objects to the copy.
   */
  override def copy(extra: ParamMap): TimeSeriesAnomalyDetectionModel = {
    val copied = new TimeSeriesAnomalyDetectionModel(dataModel, models, manager, uid)
    copyValues(copied, extra)
  }

  /**
   * Writes the StatXML text to statXML.xml inside localPath.
   */
  override def writeStatXML(localPath: String): Unit = {
    val statXML: String = toStatXML
    val fos = new FileWriter(new File(localPath, "statXML.xml"))
    fos.write(statXML)
    fos.close()
  }

  /**
   * Saves the StatXML text as a one-element text RDD at path.
   */
  override def writeStatXML(sc: SparkContext, path: String): Unit = {
    sc.parallelize(List(toStatXML).toSeq).saveAsTextFile(path)
  }

  override def write: MLWriter = new TimeSeriesAnomalyDetectionModel.TimeSeriesAnomalyDetectionModelWriter(this)
}

/**
 * Holds the JSON key names used by toJosn and the reader used by load.
 */
object TimeSeriesAnomalyDetectionModel extends SPSSDefaultReadable[TimeSeriesAnomalyDetectionModel] with Serializable {
  val anomalyDetection = "anomalyDetection"
  val timeIndex = "timeIndex"
  val zScore = "zScore"
  val additiveOutlier = "additiveOutlier"
  val originalValues = "originalValues"
  val irregularValues = "irregularValues"
  val leveShift = "levelShift"
  val localMeanPre = "localMeanPre"
  val localMeanPost = "localMeanPost"
  val variationChange = "variationChange"
  val interval = "interval"
  val variance = "variance"

  override def read: MLReader[TimeSeriesAnomalyDetectionModel] = new TimeSeriesAnomalyDetectionModelReader

  override def load(path: String): TimeSeriesAnomalyDetectionModel = super.load(path)

  /** [[MLWriter]] instance for [[TimeSeriesAnomalyDetectionModel]] */
  private class TimeSeriesAnomalyDetectionModelWriter(instance: TimeSeriesAnomalyDetectionModel)
    extends MLWriter {

    /**
     * Wraps the data model XML so it becomes a single-column DataFrame whose column name,
     * dataModel, is what the reader selects.
     */
    private case class Data(dataModel: String)

    /**
     * Layout under path: params metadata, the container state manager, "TSEModels" as an object
     * file of (name, result) pairs in one partition, and "data" as parquet. The reader relies on
     * these same sub-paths.
     */
    override protected def saveImpl(path: String): Unit = {
      // Save metadata and Params
      SPSSDefaultParamsWriter.saveMetadata(instance, path, sc)
      SPSSDefaultWriter.saveContainerStateManager(instance.manager, path, sc)
      val modelsPath = new Path(path, "TSEModels").toString
      sc.parallelize(instance.models.toSeq,1).saveAsObjectFile(modelsPath)
      // Save model data
      val data = Data(instance.dataModel.toXmlString)
      val dataPath = new Path(path, "data").toString
      sqlContext.createDataFrame(Seq(data)).repartition(1).write.parquet(dataPath)
    }
  }

  private class TimeSeriesAnomalyDetectionModelReader extends MLReader[TimeSeriesAnomalyDetectionModel] {

    /**
     * Mirrors saveImpl: the object file is collected into the results map, and the first row's
     * dataModel string is parsed into a new DataModel. The model is rebuilt with the saved uid
     * before its params are restored; building it also needs the loaded manager to have exactly
     * one entry.
     */
    override def load(path: String): TimeSeriesAnomalyDetectionModel = {
      val metadata = SPSSDefaultParamsReader.loadSPSSMetadata(path, sc)
      val csm = SPSSDefaultReader.loadContainerStateManager(path, sc)
      // Get the data for the model
      val modelsPath = new Path(path, "TSEModels").toString
      val models: Map[String, AutoTSExplorationResult] = sc.objectFile[(String, AutoTSExplorationResult)](modelsPath).collect().toMap[String, AutoTSExplorationResult]
      val dataPath = new Path(path, "data").toString
      val data = sqlContext.read.format("parquet").load(dataPath).select("dataModel").head()
      val dataModel = new DataModel()
      dataModel.fromXMLString(data.getString(0))

      val model = new TimeSeriesAnomalyDetectionModel(dataModel, models, csm, metadata.uid)
      SPSSDefaultParamsReader.getAndSetParams(model, metadata)
      model
    }
  }
}
