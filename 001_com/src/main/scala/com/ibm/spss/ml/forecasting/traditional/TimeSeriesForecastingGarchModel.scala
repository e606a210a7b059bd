/*
 * Scores time series with fitted per-series forecasting models, GARCH among them, as a Spark ML
 * model. Each input row holds one series in an array column, and each row whose
 * dimension-and-metric key is in the target list is forecast by the model stored under that key.
 * impleTransform fills the shared TSScoreSettings from the params and containers, works out the
 * fit length, exports a score output container, and then emits input, forecast, residual, variance
 * and interval rows for each series. readPMML replaces the mutable models map and dataModel from
 * files, and the companion writer and reader persist them through an object file and a parquet
 * row.
 */
package com.ibm.spss.ml.forecasting.traditional

import java.io.{BufferedOutputStream, BufferedWriter, File, FileOutputStream, FileWriter}

import com.ibm.spss.ml.common.{Containers, _}
import com.ibm.spss.ml.forecasting.params._
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.utils.{SPSSDefaultParamsWriter, SPSSDefaultWriter, SPSSDefaultReader, SPSSDefaultParamsReader}
import com.qualara.ac.acbase.collections.ArrayUtils
import com.qualara.ac.acmetadata.VarListHelper
import com.qualara.ac.acmetadata.encoder.ListEncoder
import com.qualara.ac.actimeseries.meta.FieldID
import com.qualara.ac.tsc.base.TSUtils
import com.qualara.ac.tsc.forecast.TSFModel
import com.qualara.ac.tsc.model._
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.StringVal
import com.qualara.ac.tsc.model.garch.{GARCHTSFModel, GARCHUtils}
import com.qualara.ac.tsc.score.base.ScoreUtils
import com.qualara.ac.tsc.score.settings.TSScoreSettings
import com.qualara.utilities.io.IOUtils
import org.apache.hadoop.fs.Path
import org.apache.spark.ml.param._
import com.ibm.spss.ml.common.params.ParamValidators
import org.apache.spark.ml.util._
import org.apache.spark.SparkContext
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.types.StructType

import scala.collection.JavaConversions.seqAsJavaList
import scala.collection.mutable
import scala.collection.mutable.WrappedArray

/**
 * The keys of models are dash-joined integer codes of the split fields, then the other dimension
 * fields, then the metric field, as impleTransform builds them. dataModel is an XML string that is
 * parsed lazily into the model-build variable list.
 */
case class TimeSeriesForecastingGarchModel(
  var dataModel: String,
  var models: Map[String, TSFModel],
  override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("TimeSeriesGarch")) extends ImpleSPSSModel[TimeSeriesForecastingGarchModel]
  with SPSSModel[TimeSeriesForecastingGarchModel]  with TimeSeriesForecastingParams with HasTargets
  with Containers with PMMLWriter with StatXMLWriter with PMMLReader[TimeSeriesForecastingGarchModel] with ContainerCapability with ACLogging with MLWritable {

  /**
   * Leaves dataModel and models null, so they must be filled, for example by readPMML, before any
   * transform.
   */
  def this(manager: ContainerStateManager) = this(
      null,
      null, manager)

  setDefault(returnFit -> Fit(true, false, false))
  setDefault(forecast -> ForecastEs(true, 3, false, false))
  setDefault(targets -> ScorePredictor())
  /**
   * When true, GARCH models also emit a "$TSVariance" row for each series.
   */
  val outVariances = new BooleanParam(this, "outVariances", "specify whether to output variance series.")
  setDefault(outVariances -> true)

  def setTargets(value: ScorePredictor): this.type = set(targets, value)
  def getOutVariances: Boolean = $(outVariances)
  def setOutVariance(value: Boolean): this.type = set(outVariances , value)

  /**
   * Manager key of the model-build containers. initialContainer and getInputTSDPContainers import
   * with it and call get, so it must be set before they are first used; readPMML and the reader
   * set it.
   */
  protected val initContainerKey: Param[String] =
    new Param[String](
      this, "initContainerKey", "Initial container key", ParamValidators.alwaysTrue[String])

  def setInitContainerKey(value: String): this.type = set(initContainerKey, value)
  /**
   * Parsed from the dataModel XML on first access, and transient, so it is rebuilt after
   * deserialization instead of being shipped.
   */
  @transient private[this] lazy val modelBuiltVarList = {
    val dm = new DataModel()
    dm.fromXMLString(dataModel)
    VarListHelper.createVarList(dm)
  }

  /**
   * Comparing the TSDP output of these model-build containers with that of the scoring containers
   * below gives the start and end positions passed to Forecast.
   */
  @transient private[this] lazy val initialContainer = new TSMCInputContainer(manager.importContainers($(initContainerKey)).get , true, true)
  @transient private[this] lazy val container = new TSMCInputContainer(getInputTSDPContainers(), true, true)

  /**
   * With one manager entry, that entry's containers are the scoring input. Otherwise the input
   * containers are cut to start at the first model-build container; if that container is absent,
   * indexOf gives -1 and drop(-1) keeps the whole list.
   */
  def getInputTSDPContainers(): Seq[Container] = {
    val entries = manager.entries
    if (entries.size == 1) {
      manager.importContainers(entries.apply(0)).get
    } else {
      val initCons = manager.importContainers($(initContainerKey)).get
      val start = inputContainers.indexOf(initCons.head)
      inputContainers.drop(start)
    }
  }
  /**
   * The copy shares the same models map and manager instance, and only the param values are
   * copied.
   */
  override def copy(extra: ParamMap): TimeSeriesForecastingGarchModel = {
    val copied = new TimeSeriesForecastingGarchModel(dataModel,
      models, manager, uid)
    copyValues(copied, extra)
  }

  /**
   * Shared mutable state: fillSettings writes it, and impleTransform reads and then overwrites
   * some of its positions.
   */
  @transient private[this] val settings = new TSScoreSettings
  /**
   * parseTargetSettings returns every target FieldID and the metric values. This must run before
   * impleTransform broadcasts getMetricValueList and getAllTargetList.
   */
  def fillSettings(): Unit = {
    val (allTargets, metricList) = parseTargetSettings(modelBuiltVarList, container, models, getTargets)

    settings.setMetricField(container.getMetricField)
    settings.setMetricValueList(metricList.toList)
    settings.setOutputInputData(getOutInputData)
    settings.setOutUsedData(getOutTargetValues)

    settings.setForecast($(forecast).outForecast)
    settings.setForecastInterval($(forecast).outCI)
    settings.setFit($(fitSettings).outFit)
    settings.setFitInterval($(fitSettings).outCI)
    settings.setFitResidual($(fitSettings).outResidual)
    settings.setValueField(container.getValueField)
    settings.setForecastSpan($(forecast).forecastSpan)
    settings.setAllTargetList(allTargets.toList)

    settings.setDataEncoded(container.getEncodeFlag)
    settings.setOutputVolatility($(outVariances))

  }

  def impleTransform(df: DataFrame, param: ParamMap): DataFrame = {
    impleTransform(df)
  }

  /**
   * Set only by impleTransform, so transformSchema returns the input schema unchanged until a
   * transform has run.
   */
  private var outputSchema: Option[StructType] = None
  /**
   * Holds the exported score container, which containers appends after the inputs.
   */
  private var conSeq: Seq[Container] = Nil

  override def impleTransform(dataset: DataFrame): DataFrame = {
    val sc = dataset.sqlContext.sparkContext
    val inputDataVarList = VarListHelper.createVarList(dataset.dataModel)

    fillSettings()
    // The indices come from the incoming data's variable list, not the model-build one. Because
    // the split fields are placed first in dimFieldIndex, the key order is split fields, then the
    // other dimensions, then the metric.
    val valueFieldIndex = TSUtils.getVarIndex(inputDataVarList, container.getValueField())
    val metricIndex = TSUtils.getVarIndex(inputDataVarList,
      container.getMetricField())
    val splitFieldIndex = TSUtils.getVarIndex(inputDataVarList, container.getSplitFieldList())
    val dimFieldIndex = splitFieldIndex ++ TSUtils.getVarIndex(inputDataVarList, container.getDimFieldList())

    val bcValueFieldIndex = sc.broadcast(valueFieldIndex)
    val bcDimFieldIndex = sc.broadcast(dimFieldIndex)
    val bcMetricIndex = sc.broadcast(metricIndex)
    val bcMetricValueList = sc.broadcast(settings.getMetricValueList)
    val bcAllTargets = sc.broadcast(settings.getAllTargetList)
    val bcEncodeFlag = sc.broadcast(container.getEncodeFlag)

    // Decodes the row's dimension values, followed by its metric value, against modelBuiltVarList
    // into a FieldID and checks whether the target list contains it.
    def validTargetRow(r: Row, bcDimFieldIndex: org.apache.spark.broadcast.Broadcast[Array[Int]], bcMetricIndex: org.apache.spark.broadcast.Broadcast[Int], bcAllTargets: org.apache.spark.broadcast.Broadcast[_], bcEncodeFlag: org.apache.spark.broadcast.Broadcast[Boolean]): Boolean = {
      val dimMericFieldIndex = bcDimFieldIndex.value :+ bcMetricIndex.value
      // Build FieldID that is used to identify which FieldID is included in targetList
      val values = getFieldIDIndex(modelBuiltVarList, dimMericFieldIndex, bcEncodeFlag.value, r)
      bcAllTargets.value.asInstanceOf[java.util.List[FieldID]].contains(new FieldID(values))
    }

    // For each target row, takes the index of the last non-null element in the value array; fitLen
    // is the largest such index plus one. For example, [1,2,null] and [1,null,null] give 1 and 0,
    // so fitLen is 2. Spark's max throws on an empty RDD, so at least one row must be a target.
    val fitLen = dataset.rdd.filter { r =>
      validTargetRow(r, bcDimFieldIndex, bcMetricIndex, bcAllTargets, bcEncodeFlag)
    }.map { row =>
      row.apply(bcValueFieldIndex.value)
        .asInstanceOf[WrappedArray[Any]].toArray[Any].lastIndexWhere(_ != null)
    }.max + 1

    // Forecast receives these as a span that begins at startPos and has length endPos - startPos +
    // 1.
    val startPos = ScoreUtils.getStartPointRelativeIndex(initialContainer.getTSDPOutput, container.getTSDPOutput)
    val endPos = ScoreUtils.getRelativeIndex(initialContainer.getTSDPOutput, container.getTSDPOutput)
    settings.setLastTargetValidPos(fitLen)
    settings.setNumOfTimePoints(inputDataVarList.getVar(container.getValueField).getEncoder.asInstanceOf[ListEncoder].getElementCount)

    // The order matters here. The score container is built while the settings still hold fitLen,
    // and only afterwards are the last valid position and time point count switched to the
    // encoder's element count, which the output schema then uses.
    val outputContainer = getScoreOutputContainer(container, fitLen)
    conSeq = Seq(outputContainer)
    manager.exportContainers(scoreContainerKey, conSeq)

    val numPoints = inputDataVarList.getVar(container.getValueField).getEncoder().asInstanceOf[ListEncoder].getElementCount()
    settings.setLastTargetValidPos(numPoints)
    settings.setNumOfTimePoints(numPoints)

    val outputtDataSchema = transformOutputSchema(dataset.schema, settings, modelBuiltVarList)
    outputSchema = Some(outputtDataSchema)

    // Broadcast as a schema so that each executor can rebuild the model-build variable list inside
    // the closure.
    val modelBuiltDataSchema = VarListHelper.createDataModel(modelBuiltVarList).toSchema

    val bcInputDataSchema = sc.broadcast(dataset.schema)
    val bcOutputDataSchema = sc.broadcast(outputtDataSchema)
    val bcModelBuiltDataSchema = sc.broadcast(modelBuiltDataSchema)
    val bcFitLen = sc.broadcast(fitLen)
    val bcStartPos = sc.broadcast(startPos)
    val bcEndPos = sc.broadcast(endPos)
    val bcDimMetricFieldIndex = bcDimFieldIndex.value :+ bcMetricIndex.value

    val labels = Array("$TS", "$TSLCI", "$TSUCI", "$TSLCITWO", "$TSUCITWO")
    // Turns each input row into zero or more output rows, rebuilding the three variable lists from
    // the broadcast schemas for every row.
    val rows = dataset.rdd.flatMap { row =>
      val bcInputDataVarList = VarListHelper.createVarList(bcInputDataSchema.value.toDataModel)
      val bcOutputDataVarList = VarListHelper.createVarList(bcOutputDataSchema.value.toDataModel)
      val bcModelBuiltVarList = VarListHelper.createVarList(bcModelBuiltDataSchema.value.toDataModel)
      // When neither forecasts nor their intervals are wanted, the span is 0, so Forecast gets no
      // forecast part and input padding stops at fitLen.
      var forecastSpan = $(forecast).forecastSpan
      if (!$(forecast).outForecast && !$(forecast).outCI) {
        forecastSpan = 0
      }
      // For encoded data, Long or Double codes are truncated to Int; other types raise a
      // MatchError. For unencoded data, the string value goes through the input variable's
      // encoder. Codes 3, 0 and metric 2 give the key "3-0-2", which must match a key of models.
      val key = (bcDimFieldIndex.value :+ bcMetricIndex.value).map { i =>
        if (bcEncodeFlag.value) {
          row(i) match {
            case d: Long => d.toInt
            case d: Double => d.intValue()
          }
        } else bcInputDataVarList.getVar(i).getEncoder.encodeConst(new StringVal(row(i).toString)).toInt
      }.mkString("-")

      var scoreRes = Array[Row]()
      val values = row.apply(bcValueFieldIndex.value).asInstanceOf[WrappedArray[Double]].toArray

      def getEncodeFieldIDIndex(preFix: String, newRow: Array[Any]) = getEncodeFieldID(bcInputDataVarList, bcModelBuiltVarList, bcOutputDataVarList, bcDimMetricFieldIndex, bcMetricIndex.value, row, preFix, newRow)

      def getUnencodeFieldIDIndex(preFix: String, newRow: Array[Any]) = getUnencodeFieldID(bcOutputDataVarList, bcDimMetricFieldIndex, bcMetricIndex.value, row, preFix, newRow)

      // The new row holds the dimension values plus two more slots, and the value array is written
      // at the input value index. Short arrays are padded with NaN to fitLen + forecastSpan; for
      // example, 10 values with fitLen 10 and span 3 gain 3 NaNs.
      def outputInputData = {
        val newRow = new Array[Any](bcDimFieldIndex.value.size + 2)
        if (bcEncodeFlag.value) getEncodeFieldIDIndex(null, newRow)
        else getUnencodeFieldIDIndex(null, newRow)
        if (values.size < fitLen + forecastSpan) {
          newRow(bcValueFieldIndex.value) = values ++: ArrayUtils.newArray(fitLen + forecastSpan - values.size, Double.NaN)
        } else newRow(bcValueFieldIndex.value) = values
        scoreRes :+= Row.fromSeq(newRow)
      }

      // Same ID filling as the input row, but preFix labels the series kind, such as "$TS" or
      // "$TSResidual".
      def outputNewRow(preFix: String, vals: Array[Double]) {
        val newRow = new Array[Any](bcDimFieldIndex.value.size + 2)
        if (bcEncodeFlag.value) getEncodeFieldIDIndex(preFix, newRow)
        else getUnencodeFieldIDIndex(preFix, newRow)
        newRow(bcValueFieldIndex.value) = vals
        scoreRes :+= Row.fromSeq(newRow)
      }

      // Input rows are emitted for every row, target or not, when requested.
      if (getOutInputData) {
        outputInputData
      }

      // Only target rows are forecast. models.apply throws NoSuchElementException when the key has
      // no model.
      if (validTargetRow(row, bcDimFieldIndex, bcMetricIndex, bcAllTargets, bcEncodeFlag)) {
        val forecastInterVal = new TSDataSeriesArray
        val fcstStatus = new CompStatus
        val forecasts = new TSDataSeries
        val residual = new TSDataSeries
        val variance = new TSDataSeries

        // Forecast fills forecasts, forecastInterVal, residual and variance in place. The fit span
        // runs from 0 over fitLen points, followed by forecastSpan points.
        models.apply(key)
          .Forecast(new TSDataSeries(values),
            new TSSpan(bcStartPos.value, bcEndPos.value - bcStartPos.value + 1),
            new TSSpan(0, bcFitLen.value, forecastSpan),
            $(fitSettings).outFit,
            getFitSettings.outCI,
            $(forecast).outForecast,
            getForecast.outCI,
            $(fitSettings).outResidual,
            forecasts, forecastInterVal, residual,
            variance,
            getCILevel, fcstStatus)

        // Target values reuse the input row, which is written here only if it was not already
        // written above, so it is never duplicated.
        if (getOutTargetValues) {
          if (!getOutInputData) outputInputData
        }

        if ($(forecast).outForecast || $(fitSettings).outFit) outputNewRow("$TS", forecasts.get)
        if ($(fitSettings).outResidual) outputNewRow("$TSResidual", residual.get)
        // Variance rows come only from GARCHTSFModel instances, even when outVariances is true.
        if ($(outVariances) && models.apply(key).isInstanceOf[GARCHTSFModel]) outputNewRow("$TSVariance", variance.get)

        // Bounds are emitted only when Forecast returned exactly two interval series, taken as
        // lower and then upper.
        if ($(forecast).outCI || $(fitSettings).outCI) {
          if (forecastInterVal.size == 2) {
            outputNewRow("$TSLCI", forecastInterVal.get(0).get)
            outputNewRow("$TSUCI", forecastInterVal.get(1).get)
          }
        }
      }
      scoreRes
    }

    dataset.sqlContext.createDataFrame(rows, outputtDataSchema)
  }

  override def transformSchema(schema: StructType): StructType = {
    outputSchema.getOrElse(schema)
  }

  /**
   * Writes one XML file per model under the name given by toPMML, then datamodel.xml, then the raw
   * bytes of the model-build container under its own name.
   */
  override def writePMML(localPath: String): Unit = {

    models.values.foreach {
      x =>
        val (name, pmml) = toPMML(x)
        val fos = new BufferedWriter(new FileWriter(new File(localPath, name + ".xml")))
        fos.write(pmml)
        fos.close()
    }
    val fos = new BufferedWriter(new FileWriter(new File(localPath, "datamodel.xml")))
    fos.write(dataModel)
    fos.close()

    val fs = new BufferedOutputStream(new FileOutputStream(new File(localPath, initialContainer.name)))
    fs.write(initialContainer.byteArray)
    fs.close()
  }
  /**
   * Same output as writePMML, except that num is appended to each model file name and prefixed to
   * datamodel.xml.
   */
  def writePMMLnum(localPath: String, num: Number): Unit = {
    models.values.foreach {
      x =>
        val (name, pmml) = toPMML(x)
        val fos = new BufferedWriter(new FileWriter(new File(localPath, name + num + ".xml")))
        fos.write(pmml)
        fos.close()
    }
    val fos = new BufferedWriter(new FileWriter(new File(localPath, num + "datamodel.xml")))
    fos.write(dataModel)
    fos.close()

    val fs = new BufferedOutputStream(new FileOutputStream(new File(localPath, initialContainer.name)))
    fs.write(initialContainer.byteArray)
    fs.close()
  }
  /**
   * Writes the same file set through writeFiles, with the XML encoded as UTF-8.
   */
  override def writePMML(sc: SparkContext, path: String): Unit = {
    writeFiles(sc, path, models.values.map(x => toPMML(x)).map(x => (x._1 + ".xml", x._2.getBytes("UTF-8"))).toSeq
      ++ Seq(("datamodel.xml", dataModel.getBytes("UTF-8")), (initialContainer.name, initialContainer.byteArray)))
  }

  override def writeStatXML(localPath: String): Unit = {
    models.values.foreach {
      x =>
        val (name, statXML) = toStatXML(x)
        val fos = new FileWriter(new File(localPath, name + ".xml"))
        fos.write(statXML)
        fos.close()
    }
  }
  /**
   * Only the StatXML bodies are saved, as text lines; the model names from toStatXML are dropped.
   */
  override def writeStatXML(sc: SparkContext, path: String): Unit = {
    sc.parallelize(models.values.map(x => toStatXML(x)._2).toSeq).saveAsTextFile(path)
  }

  /**
   * Expects datamodel.xml, TSDPOutput.json and one XML per model. The rebuilt TSDP container is
   * registered as "modelBuildTSDP" and becomes the init key. Each other file's name before ".xml"
   * becomes a model key, so "3-0-2.xml" loads as "3-0-2".
   */
  override def readPMML(localPath: String): this.type =  {

    dataModel = IOUtils.stringify(new java.io.FileInputStream(localPath + "/datamodel.xml"))
    val tsdpContent = IOUtils.stringify(new java.io.FileInputStream(localPath + "/TSDPOutput.json"))
    val modeBuiltContainer = getTSDPContainer(tsdpContent)
    manager.exportContainers("modelBuildTSDP", Seq(modeBuiltContainer))
    this.setInitContainerKey("modelBuildTSDP")

    val loadedModels = new mutable.HashMap[String, TSFModel]()
    val files = new File(localPath + "/").listFiles.
      filter(x => x.getAbsolutePath.endsWith(".xml") && !x.getAbsolutePath.endsWith("datamodel.xml"))
    files.foreach { x =>
      val fileName = x.getName
      loadedModels.put(fileName.substring(0, fileName.indexOf(".xml")), GARCHUtils.loadTSFModel(x.getAbsolutePath))
    }

    this.models = loadedModels.toMap
    this
  }

  /**
   * Every file under path is collected to the driver. get throws if datamodel.xml or
   * TSDPOutput.json is missing. Model names run from the last "/" to the last ".xml".
   */
  override def readPMML(sc: SparkContext, path: String): this.type = {
    val files = sc.wholeTextFiles(path).collect()
    dataModel = files.find(_._1.endsWith("/datamodel.xml")).get._2
    val tsdpContent = files.find(_._1.endsWith("/TSDPOutput.json")).get._2
    val modeBuiltContainer = getTSDPContainer(tsdpContent)
    manager.exportContainers("modelBuildTSDP", Seq(modeBuiltContainer))
    this.setInitContainerKey("modelBuildTSDP")
    val loadedModels = new mutable.HashMap[String, TSFModel]()
    files.foreach { f =>
      if (f._1.endsWith(".xml") && !f._1.endsWith("datamodel.xml")) {
        val name = f._1.substring(f._1.lastIndexOf("/") + 1, f._1.lastIndexOf(".xml"))
        loadedModels.put(name, GARCHUtils.loadTSFModel(IOUtils.stringToInputStream(f._2)))
      }
    }
    this.models = loadedModels.toMap
    this
  }

  def containers: Seq[Container] = inputContainers ++ conSeq
  def scoreContainerKey = TimeSeriesForecastingGarch.scoreOutput
  override def write: MLWriter = new TimeSeriesForecastingGarchModel.TimeSeriesForecastingGarchModelWriter(this)
}

object TimeSeriesForecastingGarchModel extends MLReadable[TimeSeriesForecastingGarchModel] {
  override def read: MLReader[TimeSeriesForecastingGarchModel] = new TimeSeriesForecastingGarchModelReader
  override def load(path: String): TimeSeriesForecastingGarchModel = super.load(path)

  /** [[MLWriter]] instance for [[TimeSeriesForecastingGarchModel]] */
  private class TimeSeriesForecastingGarchModelWriter(instance: TimeSeriesForecastingGarchModel)
    extends MLWriter {

    /**
     * Persisted as a single parquet row next to the models object file.
     */
    private case class Data(dataModel: String, inputContainerKeys: Seq[String])

    /**
     * Writes the metadata and manager, then the models as a one-partition object file under
     * "TSFModels" and Data under "data". The reader opens the same subpaths, so the names must
     * stay in sync.
     */
    override protected def saveImpl(path: String): Unit = {
      // Save metadata and Params
      SPSSDefaultParamsWriter.saveMetadata(instance, path, sc)
      SPSSDefaultWriter.saveContainerStateManager(instance.manager, path, sc)
      // Save model data
      val modelsPath = new Path(path, "TSFModels").toString
      sc.parallelize(instance.models.toSeq, 1).saveAsObjectFile(modelsPath)
      val data = Data(instance.dataModel, instance.getInputContainerKeys)
      val dataPath = new Path(path, "data").toString
      sqlContext.createDataFrame(Seq(data)).repartition(1).write.parquet(dataPath)
    }
  }

  private class TimeSeriesForecastingGarchModelReader
    extends MLReader[TimeSeriesForecastingGarchModel] {

    /**
     * Rebuilds the model from the saved pieces and sets the init container key to the first input
     * key, so head throws if the saved key list is empty.
     */
    override def load(path: String): TimeSeriesForecastingGarchModel = {
      val metadata = SPSSDefaultParamsReader.loadSPSSMetadata(path, sc)
      val csm = SPSSDefaultReader.loadContainerStateManager(path, sc)
      val modelsPath = new Path(path, "TSFModels").toString
      val models = sc.objectFile[(String, TSFModel)](modelsPath).collect.toMap
      val dataPath = new Path(path, "data").toString
      val data = sqlContext.read.format("parquet").load(dataPath)
        .select("dataModel", "inputContainerKeys").head()
      val dataModel = data.getString(0)
      val keys = data.getAs[Seq[String]](1)
      val model = new TimeSeriesForecastingGarchModel(dataModel, models, csm, metadata.uid)
      SPSSDefaultParamsReader.getAndSetParams(model, metadata)
      model.setInputContainerKeys(keys).setInitContainerKey(keys.head)
      model
    }
  }
}
