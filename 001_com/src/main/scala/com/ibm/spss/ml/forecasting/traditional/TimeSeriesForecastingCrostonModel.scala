package com.ibm.spss.ml.forecasting.traditional

import java.io._

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.collection.mutable.HashMap

import org.apache.hadoop.fs.Path
import org.apache.spark.SparkContext
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.sql._
import org.apache.spark.sql.types.StructType

import com.ibm.spss.ml.utils.SPSSDefaultReader
import com.ibm.spss.ml.utils.SPSSDefaultParamsReader
import com.ibm.spss.ml.utils.SPSSDefaultWriter
import com.ibm.spss.ml.utils.SPSSDefaultParamsWriter
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params.ParamValidators
import com.ibm.spss.ml.forecasting.params._
import com.qualara.ac.acmetadata._
import com.qualara.ac.actimeseries.meta._
import com.ibm.spss.datamodel.implicits.DataModelImplicits
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.ac.acbase.collections.ArrayUtils
import com.qualara.ac.acmetadata.encoder._
import com.qualara.ac.tsc.forecast.TSFModel
import com.qualara.ac.tsc.model.croston._
import com.qualara.ac.tsc.base._
import com.qualara.ac.tsc.model._
import com.qualara.ac.tsc.score.base.ScoreUtils
import com.qualara.ac.tsc.score.settings.TSScoreSettings
import com.qualara.datarecord.StringVal

/**
 * @param dataModel - datamodel in xml string
 * @param models - map of a builtModel (f(id)) and the input model
 */
case class TimeSeriesForecastingCrostonModel(
  var dataModel: String,
  var models: Map[String, TSFModel],
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("TimeSeriesCrostonModel")) extends ImpleSPSSModel[TimeSeriesForecastingCrostonModel] with SPSSModel[TimeSeriesForecastingCrostonModel] with TimeSeriesForecastingParams with HasPredictionInterval with HasTargets with Containers with ACLogging with PMMLWriter with StatXMLWriter with ContainerCapability with PMMLReader[TimeSeriesForecastingCrostonModel] with MLWritable {

  /**
   * This leaves dataModel and models null, so readPMML must fill them before any transform.
   */
  def this(manager: ContainerStateManager) = this(null, null, manager)

  setDefault(returnFit -> new Fit(true, false, false)) 

  /**
   * This is parsed once, on first use, from dataModel. Assigning dataModel after that, as readPMML
   * does, does not rebuild it.
   */
  @transient
  private[this] lazy val modelBuiltVarList: VarList = {
    val dm = new com.qualara.datamodel.DataModel
    dm.fromXMLString(dataModel)
    VarListHelper.createVarList(dm)
  }

  // $Initial TSDP Container is always the first input container from model container manager
  // We use initContainerKey to retrieve the $Initial TSDP container
  // For now, $initial TSDP container must for the score to work
  // refer to transform operation for details on how initContainerKey is used
  @transient
  private[this] lazy val initialContainer: TSMCInputContainer = new TSMCInputContainer(manager.importContainers($(initContainerKey)).get, true, true)

  /**
   * This is built on first use from the manager's current containers, so they must be registered
   * before fillSettings or transform runs.
   */
  @transient
  private[this] lazy val container: TSMCInputContainer = new TSMCInputContainer(getInputTSDPContainers, true, true)

  setDefault(forecast -> new ForecastEs(true, 3, false, false))

  setDefault(targets -> new ScorePredictor)

  /**
   * There is no default here. $(initContainerKey) throws until a setter, readPMML or the reader
   * sets it.
   */
  protected val initContainerKey: Param[String] = new Param(this, "initContainerKey", "Initial container key", ParamValidators.alwaysTrue[String])

  def setTargets(value: ScorePredictor): this.type = set(targets, value)

  def setInitContainerKey(value: String): this.type = set(initContainerKey, value)

  setDefault(predictionInterval -> TimeSeriesForecastingCroston.both)
  def setPredictionInterval(value: String): this.type = set(predictionInterval, value)

  /**
   * Get input TSDP containers except the initial TSDP container
   */
  def getInputTSDPContainers(): Seq[Container] = {
    val entries = manager.entries
    // A single manager entry means build and score share one pipeline. If the initial container is
    // not found, indexOf gives -1 and drop keeps every container.
    if (entries.size == 1) {
      // the model built and score are in the same pipeline
      manager.importContainers(entries(0)).get
    } else {
      // The model built and score are in the different pipelines,
      // the input containers must not include the initial TSDP container
      inputContainers.drop(inputContainers.indexOf(manager.importContainers($(initContainerKey)).get.head))
    }
  }

  override def copy(extra: ParamMap): TimeSeriesForecastingCrostonModel = {
    val copied = new TimeSeriesForecastingCrostonModel(dataModel, models, manager, uid)
    copyValues(copied, extra)
  }

  private var outputSchema: Option[StructType] = None

  private var conSeq: Seq[Container] = Nil

  @transient
  private[this] val settings = new TSScoreSettings

  /**
   * Fill score settings for scoring time series built models.
   */
  def fillSettings(): Unit = {
    val (allTargets, metricList) = parseTargetSettings(modelBuiltVarList, container, models, getTargets)
    settings.setMetricField(container.getMetricField)
    settings.setMetricValueList(seqAsJavaList(metricList.toList))
    settings.setOutputInputData(getOutInputData)
    settings.setOutUsedData(getOutTargetValues)
    settings.setForecast($(forecast).outForecast)
    settings.setForecastInterval($(forecast).outCI)
    settings.setFit($(fitSettings).outFit)
    settings.setFitInterval($(fitSettings).outCI)
    settings.setFitResidual($(fitSettings).outResidual)
    settings.setValueField(container.getValueField)
    settings.setForecastSpan($(forecast).forecastSpan);
    settings.setAllTargetList(seqAsJavaList(allTargets.toList))
    settings.setDataEncoded(container.getEncodeFlag)
    settings.setIntervalType(getPredictionInterval)
  }

  def impleTransform(dataset: DataFrame): DataFrame = {
    val sc = dataset.sqlContext.sparkContext
    val inputDataVarList = VarListHelper.createVarList(dataset.dataModel)

    // This must run before the metric and target lists are broadcast below, because they are read
    // from settings.
    fillSettings

    val valueFieldIndex = TSUtils.getVarIndex(inputDataVarList, container.getValueField)
    val metricIndex = TSUtils.getVarIndex(inputDataVarList, container.getMetricField)
    val splitFieldIndex = TSUtils.getVarIndex(inputDataVarList, container.getSplitFieldList)
    val dimFieldIndex = splitFieldIndex ++ TSUtils.getVarIndex(inputDataVarList, container.getDimFieldList)

    val bcValueFieldIndex = sc.broadcast(valueFieldIndex)
    val bcDimFieldIndex = sc.broadcast(dimFieldIndex)
    val bcMetricIndex = sc.broadcast(metricIndex)
    val bcMetricValueList = sc.broadcast(settings.getMetricValueList)
    val bcAllTargets = sc.broadcast(settings.getAllTargetList)
    val bcEncodeFlag = sc.broadcast(container.getEncodeFlag)

    // A row is scored only if its field ID is one of the targets
    def validTargetRow(r: Row) = {
      val dimMericFieldIndex = bcDimFieldIndex.value :+ bcMetricIndex.value
      val values = getFieldIDIndex(modelBuiltVarList, dimMericFieldIndex, bcEncodeFlag.value, r)

      bcAllTargets.value.contains(new FieldID(values))
    }

    // Get max historical and forecast length (how long we need to forecast)
    val fitLen = dataset.rdd
      .filter(r => validTargetRow(r))
      .map(r => r(bcValueFieldIndex.value).asInstanceOf[mutable.WrappedArray[Any]].toArray.lastIndexWhere(_ != null)).max + 1

    // Compute the start/end index positions (+1) used for fitting
    // $Initial TSDP and $TSDP Output is used for finding the right start/end index
    // The start and end index are used at runtime for building the model as a subset (start position and length)
    val startPos = ScoreUtils.getStartPointRelativeIndex(initialContainer.getTSDPOutput, container.getTSDPOutput)
    val endPos = ScoreUtils.getRelativeIndex(initialContainer.getTSDPOutput, container.getTSDPOutput)

    // Set the last valid data and number of data points
    settings.setLastTargetValidPos(fitLen)
    // fitLen is 1 plus the largest last non-null index over target rows. For example, [1.0, 2.0,
    // null] gives 2, and an all-null row gives 0. max throws if no row is a target.
    settings.setNumOfTimePoints(inputDataVarList.getVar(container.getValueField).getEncoder.asInstanceOf[ListEncoder].getElementCount)

    // Set the score output container
    val outputContainer = getScoreOutputContainer(container, fitLen)
    conSeq = Seq(outputContainer)
    // The exported output container is also returned by containers through conSeq.
    manager.exportContainers(scoreContainerKey, conSeq)

    // Set the last valid data and number of data points again after calling getScoreOutput
    val numPoints = inputDataVarList.getVar(container.getValueField).getEncoder.asInstanceOf[ListEncoder].getElementCount
    settings.setLastTargetValidPos(numPoints)
    settings.setNumOfTimePoints(numPoints)

    // This is kept so transformSchema reports the scored schema after a transform. Until then
    // transformSchema returns its input unchanged.
    val outputtDataSchema = transformOutputSchema(dataset.schema, settings, modelBuiltVarList)
    outputSchema = Some(outputtDataSchema)

    // modelBuildDataSchema is used to get the categorical value even if they do not appear in this batch
    val modelBuiltDataSchema = VarListHelper.createDataModel(modelBuiltVarList).toSchema

    val bcInputDataSchema = sc.broadcast(dataset.schema)
    val bcOutputDataSchema = sc.broadcast(outputtDataSchema)
    val bcModelBuiltDataSchema = sc.broadcast(modelBuiltDataSchema)

    val bcFitLen = sc.broadcast(fitLen)
    val bcStartPos = sc.broadcast(startPos)
    val bcEndPos = sc.broadcast(endPos)

    // This is computed on the driver and captured by the row closure.
    val bcDimMetricFieldIndex = bcDimFieldIndex.value :+ bcMetricIndex.value
    val labels = Array("$TS", "$TSLCI", "$TSUCI", "$TSLCITWO", "$TSUCITWO")
    val rows = dataset.rdd.flatMap { row =>
      // The VarLists are rebuilt from the broadcast schemas for every input row, so this cost
      // grows with row count.
      val bcInputDataVarList = VarListHelper.createVarList(DataModelImplicits.StructImplicitsClass(bcInputDataSchema.value).toDataModel)
      val bcOutputDataVarList = VarListHelper.createVarList(DataModelImplicits.StructImplicitsClass(bcOutputDataSchema.value).toDataModel)
      // modelBuildVarList is used to get the categorical value even if they do not appear in this batch
      val bcModelBuiltVarList = VarListHelper.createVarList(DataModelImplicits.StructImplicitsClass(bcModelBuiltDataSchema.value).toDataModel)

      // The lookup key joins the encoded dimension codes and then the metric code with "-", e.g.
      // dimension codes 3 and 0 and metric code 1 give "3-0-1". It must match a key in models, or
      // models(key) below throws. Encoded cells must be Long or Double, or the match fails with a
      // MatchError.
      val key = (bcDimFieldIndex.value :+ bcMetricIndex.value).map(i => if (bcEncodeFlag.value) (row(i) match {
        case l: Long => l.toInt
        case d: Double => d.toInt
      })
      else bcInputDataVarList.getVar(i).getEncoder.encodeConst(new StringVal(row(i).toString)).asInstanceOf[Int]).addString(new StringBuilder, "-").toString

      var scoreRes = Array[Row]()
      val values = row(bcValueFieldIndex.value).asInstanceOf[mutable.WrappedArray[Double]].toArray

      /**
       * Get Field ID Index for encoding situation
       */
      def getEncodeFieldIDIndex(preFix: String, newRow: Array[Any]) = {
        getEncodeFieldID(bcInputDataVarList, bcModelBuiltVarList, bcOutputDataVarList, bcDimMetricFieldIndex, bcMetricIndex.value, row, preFix, newRow)
      }

      /**
       * Get Field ID Index for no encoding situation
       */
      def getUnencodeFieldIDIndex(preFix: String, newRow: Array[Any]) = {
        getUnencodeFieldID(bcOutputDataVarList, bcDimMetricFieldIndex, bcMetricIndex.value, row, preFix, newRow)
      }

      /**
       * output the input data used for scoring
       * If historical data length < fitLen + forecast span we need to pad NaN at the end
       */
      def outputInputData(): Unit = {
        // The row holds the dimension fields, the metric and the value. The value is written at
        // its input index, so the output layout keeps the value field where the input had it.
        val newRow = new Array[Any](bcDimFieldIndex.value.length + 2)

        if (bcEncodeFlag.value) {
          getEncodeFieldIDIndex(null, newRow)
        } else {
          getUnencodeFieldIDIndex(null, newRow)
        }

        // The series is padded with NaN up to fitLen plus the forecast span. For example, 5 values
        // with fitLen 5 and span 3 get 3 NaN, giving length 8.
        if (values.length < fitLen + $(forecast).forecastSpan) {
          newRow(bcValueFieldIndex.value) = values ++: ArrayUtils.newArray(fitLen + $(forecast).forecastSpan - values.length, Double.NaN)
        } else {
          newRow(bcValueFieldIndex.value) = values
        }

        scoreRes :+= Row.fromSeq(newRow.toSeq)
      }

      if (getOutInputData) {
        outputInputData
      }

      // Output data for in sample(fit) and out of sample(forecast) forecasting.
      if (validTargetRow(row)) {
        val forecastInterVal = new TSDataSeriesArray()
        val fcstStatus = new CompStatus()
        val forecasts = new TSDataSeries()
        val residual = new TSDataSeries()
        // The fit span starts at startPos and is endPos - startPos + 1 long, because endPos is
        // inclusive. Intervals are computed when either the forecast or the fit asks for them.
        models(key).Forecast(new TSDataSeries(values), new TSSpan(bcStartPos.value, bcEndPos.value - bcStartPos.value + 1), new TSSpan(0, bcFitLen.value, $(forecast).forecastSpan),
          $(fitSettings).outFit, $(forecast).outForecast, getForecast.outCI || getFitSettings.outCI, $(fitSettings).outResidual, forecasts, forecastInterVal, residual, getCILevel, fcstStatus)

        // Input data goes out once per row: for every row when getOutInputData is set, otherwise
        // only for target rows when target values are requested. This guard stops a second copy.
        if (getOutTargetValues && !getOutInputData) {
          outputInputData
        }

        // $TS
        if ($(forecast).outForecast || $(fitSettings).outFit) {
          val newRow = new Array[Any](bcDimFieldIndex.value.length + 2)

          if (bcEncodeFlag.value) {
            getEncodeFieldIDIndex("$TS", newRow)
          } else {
            getUnencodeFieldIDIndex("$TS", newRow)
          }

          newRow(bcValueFieldIndex.value) = forecasts.get
          scoreRes :+= Row.fromSeq(newRow.toSeq)
        }

        // $TSLCI$/$TSUCI
        if ($(forecast).outCI || $(fitSettings).outCI) {
          // This drops "$TS" and leaves four interval labels. ORIGINAL keeps $TSLCI/$TSUCI,
          // ACCURATE keeps $TSLCITWO/$TSUCITWO, and any other value keeps all four. Each label
          // reads forecastInterVal at its position among the four, the order of the interval
          // series.
          var names = labels.takeRight(4)
          if (getPredictionInterval.equals("ORIGINAL")) {
            names = names.take(2)
          } else if (getPredictionInterval.equals("ACCURATE")) {
            names = names.takeRight(2)
          }

          names.map(l => {
            val newRow = new Array[Any](bcDimFieldIndex.value.length + 2)

            if (bcEncodeFlag.value) {
              getEncodeFieldIDIndex(l, newRow)
            } else {
              getUnencodeFieldIDIndex(l, newRow)
            }

            newRow(bcValueFieldIndex.value) = forecastInterVal.get(labels.indexOf(l) - 1).get
            scoreRes :+= Row.fromSeq(newRow.toSeq)
          })
        }

        // $TSResidual
        if ($(fitSettings).outFit && $(fitSettings).outResidual) {
          val newRow = new Array[Any](bcDimFieldIndex.value.length + 2)

          if (bcEncodeFlag.value) {
            getEncodeFieldIDIndex("$TSResidual", newRow)
          } else {
            getUnencodeFieldIDIndex("$TSResidual", newRow)
          }

          newRow(bcValueFieldIndex.value) = residual.get
          scoreRes :+= Row.fromSeq(newRow.toSeq)
        }
      }

      scoreRes
    }
    dataset.sqlContext.createDataFrame(rows, outputtDataSchema);
  }

  /**
   * create spark output schema from input schema
   */
  override def transformSchema(schema: StructType): StructType = {
    outputSchema.getOrElse(schema)
  }

  // Write PMML to local file system
  // One model per file
  override def writePMML(localPath: String): Unit = {
    // Each model goes to its own "<name>.xml". Models whose names match overwrite each other.
    models.values.foreach(x => {
      val (name, pmml) = toPMML(x)
      val fos = new BufferedWriter(new FileWriter(new File(localPath, s"${name}.xml")))
      fos.write(pmml)
      fos.close
    })

    // Write data model xml
    val fos = new BufferedWriter(new FileWriter(new File(localPath, "datamodel.xml")))
    fos.write(dataModel)
    fos.close

    // Write initial TSDP container $Initial TSDP)
    val fs = new BufferedOutputStream(new FileOutputStream(new File(localPath, initialContainer.name)))
    fs.write(initialContainer.byteArray)
    fs.close
  }

  /**
   * write PMML to spark path
   */
  override def writePMML(sc: SparkContext, path: String): Unit = {
    writeFiles(sc, path, models.values.map(x => toPMML(x)).map(x => (s"${x._1}.xml", x._2.getBytes("UTF-8"))).toSeq
      ++ Seq(("datamodel.xml", dataModel.getBytes("UTF-8")), (initialContainer.name, initialContainer.byteArray)))
  }

  override def writeStatXML(localPath: String): Unit = {
    models.values.foreach(x => {
      val (name, statXML) = toStatXML(x)
      val fos = new FileWriter(new File(localPath, s"${name}.xml"))
      fos.write(statXML)
      fos.close
    })
  }

  override def writeStatXML(sc: SparkContext, path: String): Unit = {
    sc
      .parallelize(models.values.map(x => toStatXML(x)._2).toSeq)
      .saveAsTextFile(path)
  }
  /**
   * read models in PMML from local file system
   */
  def readPMML(localPath: String): this.type = {
    // read datamodel.xml
    dataModel = com.qualara.utilities.io.IOUtils.stringify(new FileInputStream(localPath + "/" + "datamodel.xml"))

    val tsdpContent = com.qualara.utilities.io.IOUtils.stringify(new FileInputStream(localPath + "/" + "TSDPOutput.json"))
    manager.exportContainers("modelBuildTSDP", Seq(getTSDPContainer(tsdpContent)))
    setInitContainerKey("modelBuildTSDP")

    val loadedModels = new HashMap[String, TSFModel]
    // The model key is the file name before the first ".xml", and datamodel.xml is excluded. A
    // model written under that name would be skipped here.
    val files = new File(localPath + "/").listFiles.filter(x => x.getAbsolutePath.endsWith(".xml") && !x.getAbsolutePath.endsWith("datamodel.xml"))
    files.foreach(x => {
      val fileName = x.getName
      loadedModels.put(fileName.substring(0, fileName.indexOf(".xml")), MCUtils.loadTSFModel(x.getAbsolutePath))
    })

    models = loadedModels.toMap
    this
  }

  def readPMML(sc: SparkContext, path: String): this.type = {

    val files = sc.wholeTextFiles(path).collect()
    dataModel = files.find(_._1.endsWith("/datamodel.xml")).get._2

    val tsdpContent = files.find(_._1.endsWith("/TSDPOutput.json")).get._2
    manager.exportContainers("modelBuildTSDP", Seq(getTSDPContainer(tsdpContent)))
    setInitContainerKey("modelBuildTSDP")

    val loadedModels = new HashMap[String, TSFModel]
    files.foreach(f =>
      if (f._1.endsWith(".xml") && !f._1.endsWith("datamodel.xml")) {
        val name = f._1.substring(f._1.lastIndexOf("/") + 1, f._1.lastIndexOf(".xml"))
        loadedModels.put(name, MCUtils.loadTSFModel(com.qualara.utilities.io.IOUtils.stringToInputStream(f._2)))
      }
    )
    models = loadedModels.toMap
    this
  }

  /**
   * Get containers for scoring
   */
  def containers: Seq[Container] = inputContainers ++ conSeq

  def scoreContainerKey: String = TimeSeriesForecastingCroston.scoreOutput

  override def write: MLWriter = new TimeSeriesForecastingCrostonModel.TimeSeriesForecastingCrostonModelWriter(this)
}

/**
 * Model reader
 */
object TimeSeriesForecastingCrostonModel extends MLReadable[TimeSeriesForecastingCrostonModel] {

  private class TimeSeriesForecastingCrostonModelReader
    extends MLReader[TimeSeriesForecastingCrostonModel] {

    override def load(path: String): TimeSeriesForecastingCrostonModel = {
      val metadata = SPSSDefaultParamsReader.loadSPSSMetadata(path, sc)

      val csm = SPSSDefaultReader.loadContainerStateManager(path, sc)

      val modelsPath = new Path(path, "TSFModels").toString
      val models = sc.objectFile[(String, TSFModel)](modelsPath).collect().toMap

      val dataPath = new Path(path, "data").toString
      val data = sqlContext.read.format("parquet").load(dataPath).
        select("dataModel", "inputContainerKeys").head
      val dataModel = data.getString(0)
      val keys = data.getAs[Seq[String]](1)

      val model = new TimeSeriesForecastingCrostonModel(dataModel, models, csm, metadata.uid)
      SPSSDefaultParamsReader.getAndSetParams(model, metadata)
      model.setInputContainerKeys(keys)
        .setInitContainerKey(keys.head)
      model
    }
  }

  override def read: MLReader[TimeSeriesForecastingCrostonModel] = new TimeSeriesForecastingCrostonModelReader

  override def load(path: String): TimeSeriesForecastingCrostonModel = super.load(path)

  /**
   * modelWriter
   */
  private class TimeSeriesForecastingCrostonModelWriter(instance: TimeSeriesForecastingCrostonModel)
    extends MLWriter {
    private case class Data(dataModel: String, inputContainerKeys: Seq[String])
    override protected def saveImpl(path: String) = {
      SPSSDefaultParamsWriter.saveMetadata(instance, path, sc)
      SPSSDefaultWriter.saveContainerStateManager(instance.manager, path, sc)
      val modelsPath = new Path(path, "TSFModels").toString
      // One partition keeps the (key, model) pairs in a single object file. On load, toMap keeps
      // the last pair for a duplicate key.
      sc.parallelize(instance.models.toSeq, 1).saveAsObjectFile(modelsPath)

      val data = Data(instance.dataModel, instance.getInputContainerKeys)
      val dataPath = new Path(path, "data").toString
      // This writes a single row in one file. The reader takes only head of it.
      sqlContext.createDataFrame(Seq(data)).repartition(1).write.parquet(dataPath)
    }
  }
}
