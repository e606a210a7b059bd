/*
 * Helpers for scoring traditional time-series forecasts. parseTargetSettings works out which
 * targets to forecast from include and exclude lists, using parseFieldIDList and the private
 * parsers at the end. isValid4Croston measures the gaps between values above a series' minimum.
 * The two field-ID methods fill the split, dimension and metric columns of output rows, either as
 * codes or as plain text. Other methods write JSON into zip containers, write byte arrays to
 * Hadoop paths, derive the output schema and export models as PMML or StatXML strings, and no
 * mutable state is shared between them.
 */
package com.ibm.spss.ml.forecasting

import java.io.{BufferedInputStream, FileInputStream, OutputStreamWriter}

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.common.{ACLogging, SparkApplicationInfo, ZipContainer}
import com.ibm.spss.ml.forecasting.params.ScorePredictor
import com.qualara.ac.acbase.channels.ContainerUtils
import com.qualara.ac.acmetadata.{VarList, VarListHelper}
import com.qualara.ac.accode.ACException
import com.qualara.ac.actimeseries.meta.FieldID
import com.qualara.ac.tsc.base.TSUtils
import com.qualara.ac.tsc.forecast.TSFModel
import com.qualara.ac.tsc.i18n.Messages
import com.qualara.ac.tsc.output.{PMMLExporter, StatXMLExporter}
import com.qualara.ac.tsc.score.base.ScoreUtils
import com.qualara.ac.tsc.score.output.OutDataModelHelper
import com.qualara.ac.tsc.score.settings.TSScoreSettings
import com.qualara.datarecord.StringVal
import com.qualara.json.JsonWriter
import com.qualara.utilities.container.{Entry, ZipFileWriteContainer}
import com.qualara.utilities.io.IOUtils
import com.qualara.utilities.mimetype.MimeType
import com.qualara.xml.XmlUtils
import javax.xml.stream.XMLOutputFactory
import org.apache.hadoop.fs.Path
import org.apache.spark.SparkContext
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StructType

import scala.collection.JavaConversions._
import scala.util.Try

package object traditional extends ACLogging {

  /**
   * Returns an empty list for None. Entries that fail to parse are silently dropped, and wildcard
   * IDs expand into every matching concrete ID, so the result can be longer or shorter than the
   * input.
   */
  def parseFieldIDList(fieldList: Option[List[List[String]]], modelBuiltVarList: VarList,
                       dimMetricFieldIndex: Array[Int], splitFieldIndex: Array[Int]): List[FieldID] = {
    fieldList match {
      case Some(fieldList) =>
        fieldList.map {
          values =>
            parseFieldID(values, modelBuiltVarList, dimMetricFieldIndex, splitFieldIndex)
        }
          .filter(_.isDefined).map(_.get)
          .flatMap {
            fid =>
              expandWildcardFieldID(fid, modelBuiltVarList, dimMetricFieldIndex)
          }
      case None => List.empty
    }
  }

  /**
   * An empty series throws, because min is undefined. Worked example: for [0,3,0,0,5,0,2] the
   * minimum is 0 and values 3, 5 and 2 sit at indices 1, 4 and 6. The gaps are 1, 3 and 2, and the
   * first becomes 2 after the adjustment, giving [2,3,2]. The mean 7/3 is above 1.25, so the
   * result is true.
   */
  def isValid4Croston(ySeries: Seq[Double]): Boolean = {
    var min = ySeries.min
    var index = 0
    var indexBefore = 0

    val dsSeries = ySeries.filter {
      x => x - min > 0.0
    }
    var tiSeries = new Array[Int](dsSeries.size)

    // distances between successive values above the minimum
    var i = 0
    for (x <- dsSeries) {
      // Searching from just past the previous match makes repeated values resolve to successive
      // positions rather than the first occurrence each time.
      index = ySeries.indexOf(x, index)
      tiSeries(i) = index - indexBefore
      indexBefore = index
      index = index + 1
      i = i + 1
    }

    //add 1 to the first element
    if (!tiSeries.isEmpty) {
      // The first gap is measured from index 0, so adding 1 counts it as a distance from a
      // position before the series starts; a first value at index 0 gets gap 1.
      tiSeries(0) += 1
    }

    var valid: Boolean = false
    var size = tiSeries.size
    // With fewer than two values above the minimum the result stays false.
    if (size >= 2) {
      if (size > 100) {
        // Only the first 100 gaps are used for both the mean and the median.
        tiSeries = tiSeries.take(100)
        size = tiSeries.size
      }
      // The mean is tested first; the median is only consulted when the mean is 1.25 or less.
      if ((tiSeries.sum + 0.0) / (size) > 1.25) {
        valid = true
      }
      else {
        val sortedTiSeries = tiSeries.sorted
        if (size % 2 == 0) {
          // For an even count the median is the average of the two middle sorted gaps.
          if ((sortedTiSeries((size - 1) / 2) + sortedTiSeries((size) / 2)) / (2.0) > 1.25) {
            valid = true
          }
        }
        else {
          if (sortedTiSeries((size) / 2) > 1.25) {
            valid = true
          }
        }
      }

    }
    return valid

  }

  /**
   * Parse the target settings. Will throw exceptions if no valid targets can be found.
   *
   * @param modelBuiltVarList The modelBuiltVarList
   * @param container         Target container
   * @param models            TSFModels
   * @param targetSettings    Target settings
   * @return the valid targets and their metrics
   */
  def parseTargetSettings(modelBuiltVarList: VarList, container: TSMCInputContainer, models: Map[String, TSFModel],
                          targetSettings: ScorePredictor): (Set[FieldID], Set[String]) = {

    val valueFieldIndex = TSUtils.getVarIndex(modelBuiltVarList, container.getValueField)
    val metricIndex = TSUtils.getVarIndex(modelBuiltVarList, container.getMetricField)
    val dimFieldIndex = TSUtils.getVarIndex(modelBuiltVarList, container.getDimFieldList)
    val splitFieldIndex = TSUtils.getVarIndex(modelBuiltVarList, container.getSplitFieldList)
    // The order is split fields, then dimensions, then the metric last, which is why the metric
    // value is read from the final element of each ID's values.
    val dimMetricFieldIndex = splitFieldIndex ++ dimFieldIndex :+ metricIndex

    val metricVar = modelBuiltVarList.getVar(metricIndex)
    val metricEncoder = metricVar.getEncoder

    val targetList = parseFieldIDList(targetSettings.targetIncludedList, modelBuiltVarList, dimMetricFieldIndex,
      splitFieldIndex)
    val targetExcludeList = parseFieldIDList(targetSettings.targetExcludedList, modelBuiltVarList, dimMetricFieldIndex,
      splitFieldIndex)

    var allTargets: Set[FieldID] = Set.empty
    var duplicatedTarget: Set[FieldID] = Set.empty
    var invalidTargets: Set[FieldID] = Set.empty
    var metricList: Set[String] = Set.empty

    // With no included targets, every model key becomes a target unless it appears in the exclude
    // list.
    if (targetList.isEmpty) {
      //forecast all models
      //apply excluded list
      allTargets ++= models.keySet.map(new FieldID(_)).filter(!targetExcludeList.contains(_))
      //no duplicate and invalid targets to be filtered out
      //extract metric
      metricList = allTargets.map {
        x =>
          // Decodes the last dimension/metric code back to the metric's text value.
          val dimMetricVal = x.getDimMetricValue
          metricEncoder.decode(dimMetricVal(dimMetricVal.length - 1)).toString
      }
    }
    else {
      // An included target is kept only if it is not excluded and a model exists under its string
      // form. Duplicates and targets without a model are gathered but not returned.
      targetList.foreach {
        x => {
          if (!targetExcludeList.contains(x)) { // check explicit excluded list
            if (models.contains(x.toString)) { // valid model
              if (allTargets.contains(x)) { //duplicate
                duplicatedTarget += x
              } else {
                allTargets += x
                //extract metric
                val dimMetricVal = x.getDimMetricValue
                metricList = metricList + metricEncoder.decode(dimMetricVal(dimMetricVal.length - 1)).toString
              }
            } else {
              invalidTargets += x
            }
          } // excluded
        }
      }
    }

    // Raised both when nothing was included and when every candidate was filtered out.
    if (allTargets.isEmpty) {
      throw new ACException(Messages.NO_VALID_TARGET)
    }

    (allTargets, metricList)
  }

  /**
   * When encodeFlag is set, the row already holds codes as Long or Double, which are truncated to
   * Int; any other type throws a MatchError. Otherwise each value's text is encoded with that
   * field's encoder.
   */
  def getFieldIDIndex(varList: VarList, dimMericFieldIndex: Array[Int], encodeFlag: Boolean, r: Row): Array[Int] = {
    dimMericFieldIndex.map {
      i: Int =>
        if (encodeFlag) {
          r(i) match {
            case x: Long => x.toInt
            case x: Double => x.toInt
          }
        } else
          varList.getVar(i).getEncoder.encodeConst(new StringVal(r(i).toString)).toInt
    }
  }

  /**
   * Writes the split, dimension and metric codes of row into newRow as Longs, re-mapped to the
   * output variable list's codes. dimMetricValue is indexed by column position, and only the
   * listed positions are filled. Row values must be integer text, because they are parsed with
   * toString.toInt.
   */
  def getEncodeFieldID(inputDataVarList: VarList, modelBuiltVarList: VarList, outputDataVarList: VarList,
                       dimMetricFieldIndex: Array[Int], metricIndex: Int,
                       row: Row, preFix: String, newRow: Array[Any]): Unit = {

    val dimMetricValue = new Array[Int](row.length)
    dimMetricFieldIndex.foreach {
      i: Int =>
        dimMetricValue(i) = row(i).toString.toInt
    }
    var decodeVarList: VarList = modelBuiltVarList
    // With no prefix the codes come from the input data, so the input variable list decodes them.
    if (preFix == null) {
      decodeVarList = inputDataVarList
    }
    val predoutputFieldIDIndex = ScoreUtils.createOutputFieldIndex(decodeVarList, outputDataVarList,
      dimMetricFieldIndex, dimMetricValue)
    if (preFix != null) {
      // With a prefix, the metric code is replaced by the code of the prefixed metric in the
      // output list.
      predoutputFieldIDIndex(metricIndex) = ScoreUtils.getNewMetricEncodedValue(modelBuiltVarList, outputDataVarList,
        metricIndex, dimMetricValue(metricIndex), preFix, null)
    }

    for (i <- dimMetricFieldIndex) {
      newRow(i) = predoutputFieldIDIndex(i).toLong
    }
  }

  /**
   * Unencoded counterpart of getEncodeFieldID: it copies the raw values as strings. When a prefix
   * is given, the metric text becomes prefix + number string + "-" + original metric, for example
   * P, N and sales give "PN-sales".
   */
  def getUnencodeFieldID(outputDataVarList: VarList,
                         dimMetricFieldIndex: Array[Int], metricIndex: Int,
                         row: Row, preFix: String, newRow: Array[Any]): Unit = {

    //fill output metric
    val dimMetricValue = new Array[Any](row.length)
    dimMetricFieldIndex.foreach {
      i: Int =>
        dimMetricValue(i) = row(i)
    }
    val numStr = ScoreUtils.getNumberStr(outputDataVarList.getVar(metricIndex))
    if (preFix != null) {
      dimMetricValue(metricIndex) = new StringVal(preFix + numStr + "-" + dimMetricValue(metricIndex))
    }

    for (i <- dimMetricFieldIndex) {
      newRow(i) = dimMetricValue(i).toString
    }
  }

  /**
   * Writes each (name, content) pair to its own file in the directory path of the SparkContext's
   * file system.
   */
  def writeFiles(sc: SparkContext, path: String, files: Seq[(String, Array[Byte])]): Unit = {
    // The file system is chosen from the path's scheme. Each name is resolved under path, and
    // Hadoop's create replaces any existing file of that name.
    val fs = new Path(path).getFileSystem(sc.hadoopConfiguration)
    files.foreach { case (name, content) =>
      val out = fs.create(new Path(path, name))
      out.write(content)
      out.close()
    }
  }

  /**
   * Writes the single-field JSON object {"forecastBeginTime": index} into a zip at a temporary
   * path, then reads the file's bytes back into an in-memory ZipContainer.
   */
  def getScoreOutputContainer(container: TSMCInputContainer, fitLen: Int): ZipContainer = {
    val metaData = ContainerUtils.createMetaData(MimeType.APPLICATION_VND_SPSS_DATA_BIN)
    val file = TSUtils.createTempFilePath
    val zipContainer = new ZipFileWriteContainer("ScoreOutput", file, metaData)
    zipContainer.open()
    // The forecast begin time is derived from the TSDP output and the fitted length.
    val index = ScoreUtils.getTimefromIndex(container.getTSDPOutput, fitLen)
    val os = zipContainer.createContainerEntry(new Entry("ScoreOutput.json", metaData))
    val writer = new OutputStreamWriter(os, "UTF-8")
    val jsonWriter = new JsonWriter(writer, false)
    jsonWriter.openObject()
    jsonWriter.field("forecastBeginTime")
    jsonWriter.value(index)
    jsonWriter.closeObject()
    // Flushing before closing pushes the buffered JSON into the entry before the archive is
    // finished.
    writer.flush()
    writer.close()
    zipContainer.close()

    // The archive must already be closed so the bytes read back form a complete zip. Try followed
    // by get rethrows any failure to the caller.
    val outputcontainer = Try(new ZipContainer(IOUtils.toRawBytes(
      new BufferedInputStream(
        new FileInputStream(zipContainer.asReadable().getFileLocation)))))

    outputcontainer.get
  }

  /**
   * Same write-then-reload pattern as getScoreOutputContainer, but it stores the given string
   * unchanged as TSDPOutput.json.
   */
  def getTSDPContainer(tsdpContent: String): ZipContainer = {
    val metaData = ContainerUtils.createMetaData(MimeType.APPLICATION_VND_SPSS_DATA_BIN)
    val file = TSUtils.createTempFilePath
    val zipContainer = new ZipFileWriteContainer("TSDPOutput", file, metaData)
    zipContainer.open()

    val os = zipContainer.createContainerEntry(new Entry("TSDPOutput.json", metaData))
    val writer = new OutputStreamWriter(os, "UTF-8")
    writer.write(tsdpContent)
    writer.flush()
    writer.close()
    os.close()
    zipContainer.close()

    val tsdpcontainer = Try(new ZipContainer(IOUtils.toRawBytes(
      new BufferedInputStream(
        new FileInputStream(zipContainer.asReadable().getFileLocation)))))

    tsdpcontainer.get
  }

  def transformOutputSchema(schema: StructType, settings: TSScoreSettings, modelBuiltVarList: VarList): StructType = {
    // The incoming Spark schema becomes a variable list, which is combined with the settings and
    // the model's list to build the output data model.
    val inputDataVarList = VarListHelper.createVarList(schema.toDataModel)
    val newValList = ScoreUtils.createOutputVarList(settings, modelBuiltVarList, inputDataVarList)
    val outDMHelper = new OutDataModelHelper()
    outDMHelper.buildOutputDataModel(settings.getValueField, settings.isDataEncoded, newValList)
    val newDM = outDMHelper.getOutputDataModel

    newDM.toSchema
  }

  /**
   * Returns the target name paired with the model's statistics serialised as a PMML string.
   */
  def toPMML(model: TSFModel): (String, String) = {
    val exporter = new PMMLExporter(model.getOutputStats, SparkApplicationInfo)
    val writer = XmlUtils.newXMLStringWriter()
    val xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(writer)
    exporter.export(xmlWriter)
    (model.getTarget, writer.toString)
  }

  /**
   * Returns the target name paired with the model's statistics serialised as a StatXML string.
   */
  def toStatXML(model: TSFModel): (String, String) = {
    val exporter = new StatXMLExporter(model.getOutputStats)
    val writer = XmlUtils.newXMLStringWriter()
    val xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(writer)
    exporter.export(xmlWriter)
    (model.getTarget, writer.toString)
  }

  // split fields are filled with empty values ahead of the given values
  private def parseFieldID(values: List[String], modelBuiltVarList: VarList, dimMetricFieldIndex: Array[Int],
                           splitFieldIndex: Array[Int]): Option[FieldID] = {
    val dimMetricValues = {
      // Split-field positions are padded with empty strings, so values supplies only dimensions
      // and metric. With two split fields, ["a","sales"] becomes ["","","a","sales"].
      if (!splitFieldIndex.isEmpty)
        (0 until splitFieldIndex.size).map {
          _ => ""
        }.toList ++ values
      else values
    }

    val fid = TSUtils.parseFieldID(modelBuiltVarList, dimMetricValues, dimMetricFieldIndex)
    // A null parse result becomes None, which parseFieldIDList then drops.
    if (fid != null) Some(fid) else None
  }

  private def expandWildcardFieldID(fid: FieldID, modelBuiltVarList: VarList, dimMetricFieldIndex: Array[Int]): Seq[FieldID] = {
    // IDs without a wildcard pass through as a one-element sequence.
    if (fid.hasWildcard) {
      TSUtils.expandWildcardFieldID(modelBuiltVarList, fid, dimMetricFieldIndex)
    } else Seq(fid)
  }
}
