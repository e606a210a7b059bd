/*
 * Wraps a trained C5 decision tree as a Spark ML model that scores DataFrames, and its companion
 * object saves and restores it. At construction the model derives the mining schema, data
 * dictionary, target encoder and several tree statistics from the root node and metadata.
 * transform encodes each row with the DataTransformer, classifies it with Classify.treeClassify
 * and appends output values in the same order that transformSchema lays out the columns. Vector
 * inputs are expanded into columns before scoring and packed back afterwards. The writer stores
 * the params metadata plus one JSON string per fixed subdirectory, and the reader rebuilds them in
 * order: dictionary before tree, schema before metadata and transforms.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5

import java.io._

import com.ibm.spss.ml.VectorTransform
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Node
import com.ibm.spss.ml.classificationandregression.tree.c5.dp.{ _ }
import com.ibm.spss.ml.classificationandregression.tree.c5.me._
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata.C5Metadata
import com.ibm.spss.ml.classificationandregression.tree.c5.output.{ C5PMMLWriter, C5StatXmlWriter }
import com.ibm.spss.ml.classificationandregression.tree.c5.params.{ C5AllParamsClass, C5Params }
import com.ibm.spss.ml.classificationandregression.tree.c5.pmml.{ DataDictionary, MiningSchema }
import com.ibm.spss.ml.classificationandregression.tree.c5.prune.Classify
import com.ibm.spss.ml.utils.{ SPSSDefaultParamsReader, SPSSDefaultParamsWriter }
import com.qualara.analyticframework.api.ApplicationInfo
import org.apache.hadoop.fs.Path
import org.apache.spark.ml.attribute.Attribute
import org.apache.spark.ml.param.{ Param, ParamMap }
import org.apache.spark.ml.util._
import org.apache.spark.ml.Model
import org.apache.spark.mllib.linalg.{ VectorUDT, Vectors }
import org.apache.spark.sql.types._
import org.apache.spark.sql.{ DataFrame, Row }
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import scala.collection.mutable.{ ArrayBuilder, HashMap, HashSet }

/**
 * C50 tree model
 */
class C5Model(
  val rootNode: Node,
  val metadata: C5Metadata,
  val transformer: DataTransformer,
  val schema: StructType,
  override val uid: String = Identifiable.randomUID("C5TreeModel"))
    extends Model[C5Model] with MLWritable with C5Params with VectorTransform {
  import com.ibm.spss.ml.classificationandregression.tree.c5.C5Model._

  /** Get target StructField with the same metadata */
  def getTargetField(schema: StructType, name: String): StructField = {
    // Rebuilds the StructField at the index MetaUtils returns for the name, keeping its name,
    // type, nullability and metadata.
    val idx = MetaUtils.indexOf(name, schema)
    val field = schema.fields(idx)
    StructField(field.name, field.dataType, nullable = field.nullable, metadata = field.metadata)
  }

  /**
   * Stays null until setApplicationInfo is called, and savePMML passes it to the PMML writer as it
   * is.
   */
  private var appInfo: ApplicationInfo = null
  /**
   * These three are built from the constructor schema, which is also the schema the writer
   * persists.
   */
  val miningSchema = MiningSchema.fromSchema(schema, metadata.getTargetField)
  val dataDictionary = DataDictionary.fromSchema(schema)
  val targetEncoder: Encoder = transformer.getEncoder(metadata.getTargetField)

  /**
   * Get a classification table after training and before pruning.
   */
  var classificationTable: Array[Array[Long]] = {
    // With no analysis weight index (-1) the table is computed from the tree. Otherwise it starts
    // empty and C5ModelReader assigns the saved "Model_table" data after construction, which is
    // why this is a var.
    if (metadata.analysisWeightIndexInLP == -1) {
      rootNode.classificationTable(metadata)
    } else {
      Array.empty
    }
  }

  /**
   * Fixed at 0.0 and never computed.
   */
  val risk: Double = 0.0
  /**
   * The vals below are evaluated eagerly in declaration order, so every construction, including
   * copy and load, pays for all these insight computations.
   */
  val insights = new InterpretationAndInsights(metadata, rootNode)

  /**
   * Get interestingness-related information after training and before pruning.
   */
  val interestingness: Interestingness = insights.computeInterestingness

  /**
   * Get node diagnostics after training and before pruning.
   */
  val diagnostics: (Array[Int], Array[Int], Array[Int], Array[Double]) =
    insights.computeNodeDiagnostics

  /**
   * Get target class insights after training and before pruning.
   *
   */
  val targetClassAnalysis: TargetClassAnalysisValues = insights.computeTargetClassAnalysis

  /**
   * Get mode related statistics after training and before pruning.
   */
  val modelStats: (Array[Int], Array[Int], Array[Double]) = insights.computeModeRelatedStatistics

  /**
   * Get grouping leaf nodes information after training and before pruning.
   * Each grouping node id maps to the leaf nodes contained in the group.
   */
  val groups: HashMap[Int, HashSet[Node]] = insights.calcGroupingLeafNodes

  /**
   * Output columns are the input columns (when outInputData or vector inputs), then prediction,
   * optional probabilities and optional confidences. Their order must match transformSchema.
   */
  override def transform(dataset: DataFrame): DataFrame = {
    var dataFrame = dataset

    val vectorInputs = metadata.vectorInputs
    var featureInd: Int = -1
    // For vector inputs the features column must exist and be a Vector. Only the DataFrame from
    // transformVector's pair is used.
    if (vectorInputs) {
      val features = getFeaturesCol
      println(s"featuresCol:$features")
      require(dataset.schema.fieldIndex(features) >= 0, s"Transform data should include the featuresCol:$features !")
      featureInd = dataset.schema.fieldIndex(features)
      require(
        featureInd != -1 && dataset.schema.fields(featureInd).dataType == new VectorUDT,
        "Transform data featuresCol must be \"Vector\"!")
      dataFrame = transformVector(dataset)._1
    }

    val schema = dataFrame.schema
    // The output flags are read once on the driver rather than per row.
    val bOutInputData = getOutInputData
    val bOutProbabilityCategory = getOutProbabilityCategory
    val bOutProbability = getOutProbability
    val bOutConfidence = getOutConfidence

    // fieldsIndexs is computed once here and given to normalTransfer for every row.
    val newSchema = transformer.transformSchema(schema)
    // change schema
    val fieldsIndexs = transformer.schemaIndices(newSchema, schema)

    val scoreRow = {
      dataFrame.mapPartitions {
        rows =>
          rows.map {
            row =>
              val encodedRow = transformer.normalTransfer(row = row, fieldsIndexs = fieldsIndexs)
              // Features are taken in featureAttributes order, each from the encoded row at the
              // attribute's index and converted to Double.
              val features = metadata.featureAttributes.map {
                attribute => DataReader.toDouble(encodedRow(attribute.index))
              }
              // prediction is a class index, and probabilities and confidences hold one value per
              // class.
              val (prediction: Int, probabilities: Array[Double], probability: Double, confidences: Array[Double], confidence: Double, nodeId: Int) = {
                Classify.treeClassify(metadata = metadata, features = Vectors.dense(features), tree = rootNode, isOuterScore = true)
              }

              var finalSeq: Seq[Any] = Seq.empty
              // Input values are copied first under the same condition transformSchema uses to add
              // the input fields.
              if (bOutInputData || vectorInputs) {
                finalSeq = row.toSeq
              }

              // prediction field
              if (vectorInputs) {
                // With vector inputs the class index is converted as text to the target field's
                // type, so index 2 becomes "2" and then that type. Otherwise targetEncoder decodes
                // the index to the original category.
                finalSeq :+= DataReader.toDataType(
                  prediction.toString,
                  getTargetField(schema = schema, metadata.getTargetField).dataType)
              } else finalSeq :+= targetEncoder.decode(prediction)

              // Append order is per-class probabilities, probability, per-class confidences, then
              // confidence, mirroring transformSchema.
              if (bOutProbabilityCategory)
                probabilities.foreach(finalSeq :+= _)
              if (bOutProbability)
                finalSeq :+= probability

              // confidence fields
              if (bOutConfidence)
                confidences.foreach(finalSeq :+= _)

              // confidence field
              if (bOutConfidence)
                finalSeq :+= confidence

              Row.fromSeq(finalSeq)
          }
      }
    }
    // Built from the schema after vector expansion, so its column count matches the rows built
    // above.
    val scoreSchema = transformSchema(dataFrame.schema)
    var df = dataFrame.sqlContext.createDataFrame(scoreRow, scoreSchema)
    // row2vector packs the input columns back into the features column. The input-list columns and
    // the features column are then dropped from finalFields, and the features column is put back
    // in front only when outInputData is set.
    if (vectorInputs) {
      df = row2vector(df, getFeaturesCol, getInputFieldList)
      val finalFields = df.schema.fieldNames.filterNot(field => getInputFieldList.contains(field) || getFeaturesCol.equals(field))
      if ($(outInputData))
        df.select(getFeaturesCol, finalFields: _*)
      else df.select(finalFields.head, finalFields.tail: _*)
    } else df
  }

  /**
   * Reads featuresCol from the param map, defaulting to "". It calls vector2row only when that
   * column exists and holds Vectors; otherwise it returns the DataFrame unchanged with no
   * attributes.
   */
  private[this] def transformVector(df: DataFrame): (DataFrame, Array[Attribute]) = {

    val inputFeaturesCol = extractParamMap.getOrElse(new Param(this, "featuresCol", ""), "").asInstanceOf[String]
    if (inputFeaturesCol.nonEmpty && df.schema.exists(_.name == inputFeaturesCol) && (df.schema(inputFeaturesCol).dataType == new VectorUDT)) {
      // should have the vector column
      vector2row(df, inputFeaturesCol, getOtherFieldInputs(extractParamMap))
    } else (df, Array.empty)
  }

  /**
   * Collects non-empty String values of params whose names end in "Field", and every element of
   * non-empty String arrays of params ending in "FieldList" other than inputFieldList. A param
   * targetField = "y" contributes "y", and duplicates are kept.
   */
  private[this] def getOtherFieldInputs(pm: ParamMap): Array[String] = {
    val fields = ArrayBuilder.make[String]
    pm.toSeq.foreach {
      pv =>
        if (pv.param.name.endsWith("Field") && pv.value.isInstanceOf[String]) {
          if (pv.value.asInstanceOf[String].nonEmpty) {
            fields += pv.value.asInstanceOf[String]
          }
        } else if (pv.param.name.endsWith("FieldList") && !pv.param.name.equals("inputFieldList") && pv.value.isInstanceOf[Array[String]]) {
          if (pv.value.asInstanceOf[Array[String]].nonEmpty) {
            pv.value.asInstanceOf[Array[String]].foreach(i => fields += i)
          }
        }
    }
    fields.result()
  }

  /**
   * Probability columns are named probabilityCol plus "-" plus the decoded class. With classes "a"
   * and "b" and probabilityCol "p", they are "p-a", "p-b" and then "p".
   */
  override def transformSchema(schema: StructType): StructType = {
    var fieldSeq = Seq.empty[StructField]

    // prediction field
    val predictionField = {
      StructField($(predictionCol), getTargetField(schema = schema, metadata.getTargetField).dataType)
    }
    fieldSeq :+= predictionField

    // probability fields
    if ($(outProbabilityCategory)) {
      for (i <- 0 until metadata.numClasses) {
        val category = {
          targetEncoder.decode(i)
        }
        val probabilitiesField = StructField($(probabilityCol) + "-" + category, DoubleType)
        fieldSeq :+= probabilitiesField
      }
    }
    if ($(outProbability)) {
      val probabilityField = StructField($(probabilityCol), DoubleType)
      fieldSeq :+= probabilityField
    }

    // confidence fields
    if ($(outConfidence)) {
      for (i <- 0 until metadata.numClasses) {
        // Confidence suffixes use the raw class index for vector inputs ("c-0", "c-1") and decoded
        // categories otherwise. Probability suffixes always use decoded categories.
        val isEncoded = metadata.vectorInputs
        val category = {
          if (isEncoded) {
            i
          } else {
            targetEncoder.decode(i)
          }
        }
        val confidencesField = StructField(getConfidenceCol + "-" + category, DoubleType)
        fieldSeq :+= confidencesField
      }

    }
    if ($(outConfidence)) {
      val confidenceField = StructField(getConfidenceCol, DoubleType)
      fieldSeq :+= confidenceField
    }

    var finalSchema = StructType(Seq.empty)
    // Input fields are added first so they precede the scoring fields, as in transform's rows.
    if ($(outInputData) || metadata.vectorInputs) for (field <- schema) finalSchema = finalSchema.add(field)
    for (field <- fieldSeq) finalSchema = finalSchema.add(field)
    finalSchema
  }

  override def copy(extra: ParamMap): C5Model = {
    // The new instance gets a fresh random uid and recomputes every derived field from the
    // constructor arguments. appInfo and any classificationTable assigned later are not carried
    // over.
    copyValues(new C5Model(rootNode, metadata, transformer, schema), extra)
  }

  /**
   * Returns a [[org.apache.spark.ml.util.MLWriter MLWriter]] instance for this ML instance.
   *
   */
  override def write: MLWriter = new C5MLWriter(this)

  /**
   * Get a PMML String for this C5Model.
   *
   * @return PMML String
   */
  def toPMML: String = savePMML

  /**
   * Write the PMML of this C5Model to the output stream.
   *
   * @param outputStream OutputStream
   */
  def toPMML(outputStream: OutputStream): Unit = {
    // OutputStreamWriter uses the platform default charset, and closing it also closes the
    // caller's stream.
    val PMMLStr = toPMML
    val bufferedOutputStream = new BufferedOutputStream(outputStream)
    val outputStreamWriter = new OutputStreamWriter(bufferedOutputStream)
    outputStreamWriter.write(PMMLStr)
    outputStreamWriter.close()
  }

  /**
   * Write the PMML of this C5Model to a file of the local file system.
   *
   * @param localPath path of local file system
   */
  def toPMML(localPath: String): Unit = {
    val PMMLStr = toPMML
    // FileWriter replaces any existing file and uses the platform default charset.
    val fileWriter = new FileWriter(localPath)
    fileWriter.write(PMMLStr)
    fileWriter.close()
  }

  private def savePMML: String = {
    C5PMMLWriter.exportPMML(this, appInfo)
  }

  def statXML: String = {
    saveStatXML
  }

  private def saveStatXML: String = {
    C5StatXmlWriter.exportStatXML(this)
  }

  /**
   * Only affects PMML produced after this call, since savePMML reads appInfo at export time.
   */
  def setApplicationInfo(name: String, version: String, vendor: String, copyright: String): Unit = {
    this.appInfo = new ApplicationInfo {
      override def getCopyrightNotice: String = copyright

      override def getVendor: String = vendor

      override def getName: String = name

      override def getVersion: String = version
    }
  }
}

/**
 * Companion holding the writer, the reader and the JSON helpers they share.
 */
object C5Model extends MLReadable[C5Model] with Serializable {
  /**
   * Each part is saved as a single-partition text file containing one JSON string, which the
   * reader fetches with first().
   */
  private class C5MLWriter(instance: C5Model) extends MLWriter {

    /**
     * Params metadata goes first, through the SPSS params writer, and is read back by
     * SPSSDefaultParamsReader.loadSPSSMetadata.
     */
    override protected def saveImpl(path: String): Unit = {
      SPSSDefaultParamsWriter.saveMetadata(instance.metadata.params, path, sc)
      saveInstance(instance, path)
    }

    def saveInstance(instance: C5Model, path: String): Unit = {
      // schema of DataDictionary
      val dataDictPath = new Path(path, "Model_dict").toString
      val dataDict = instance.dataDictionary.toJson
      sc.parallelize(Seq(dataDict.toString), 1).saveAsTextFile(dataDictPath)

      // schema of schema(StructType)
      val schemaPath = new Path(path, "Model_schema").toString
      // The schema is stored as a JSON array of field objects, with each field's dataType and
      // metadata embedded as JSON strings.
      val schema = compact(instance.schema.fields.toSeq.map(structFieldJValueEncode))
      sc.parallelize(Seq(schema), 1).saveAsTextFile(schemaPath)

      // schema of ModelModel(JValue)
      val modelPath_jValue = new Path(path, "Model_jValue").toString
      val modelModel_jValue: JValue = Node.jValueEncode(instance.rootNode)
      sc.parallelize(Seq(compact(modelModel_jValue)), numSlices = 1).saveAsTextFile(modelPath_jValue)

      // schema of Trans(row) Seq[RowTransform]
      val transPath_row = new Path(path, "Model_Trans_row").toString
      // Row transforms are written to "Model_Trans_row" and column filters to
      // "Model_Trans_column". The reader passes them to the DataTransformer constructor in column,
      // row order.
      val trans_jValue_row = instance.transformer.transforms.toSeq.map(x => DataTransformer.jValueEncode(x))
      sc.parallelize(Seq(compact(trans_jValue_row)), numSlices = 1).saveAsTextFile(transPath_row)

      // schema of Trans(column) Seq[ColumnTransform]
      val transPath_col = new Path(path, "Model_Trans_column").toString
      val trans_jValue_col = instance.transformer.filters.toSeq.map(x => ColumnTransformer.jValueEncode(x))
      sc.parallelize(Seq(compact(trans_jValue_col)), numSlices = 1).saveAsTextFile(transPath_col)

      // The table is saved only for weighted models, the case where the constructor leaves it
      // empty.
      if (instance.metadata.analysisWeightIndexInLP != -1) {
        // schema of classification table
        val tablePath_col = new Path(path, "Model_table").toString
        val tableJValue_col = writeClassificationTable(instance.classificationTable)
        sc.parallelize(Seq(compact(tableJValue_col)), numSlices = 1).saveAsTextFile(tablePath_col)
      }
    }
  }

  /**
   * For example, [[5,1],[2,7]] becomes {"classificationtable":[[5,1],[2,7]]}.
   */
  def writeClassificationTable(table: Array[Array[Long]]): JValue = {
    val json =
      "classificationtable" -> table.map(_.toList).toList
    render(json)
  }

  /**
   * Produces the same array shape that saveInstance writes for the schema.
   */
  def structTypeJValueEncode(value: StructType): org.json4s.JValue = {
    val json = value.fields.toSeq.map(structFieldJValueEncode)
    render(json)
  }

  def structFieldJValueEncode(value: StructField): org.json4s.JValue = {
    val json = (
      ("name" -> value.name) ~
      ("dataType" -> value.dataType.json) ~
      ("nullable" -> value.nullable) ~
      ("metadata" -> value.metadata.json))
    render(json)
  }

  private class C5ModelReader extends MLReader[C5Model] {

    /**
     * Order matters: the tree needs the dictionary, and the metadata and both transform decoders
     * need the schema.
     */
    override def load(path: String): C5Model = {
      implicit val format = DefaultFormats

      // get schema of DataDictionary
      val dataDictPath = new Path(path, "Model_dict").toString
      // The dictionary is one JSON string in a single partition, as the writer saved it.
      val dictStr = sc.textFile(dataDictPath, 1).first()
      val dataDict = DataDictionary.fromJson(dictStr)

      // get schema of ModelModel(JValue)
      val modelPath_jValue = new Path(path, "Model_jValue").toString
      val modelModelStr = sc.textFile(modelPath_jValue, 1).first()
      val modelModel_JValue = parse(modelModelStr)
      val rootNode = Node.jValueDecode(modelModel_JValue, dataDict)

      // get schema of StructType
      val schemaPath = new Path(path, "Model_schema").toString
      val schemaStr = sc.textFile(schemaPath, 1).first()
      val schemaJValue = parse(schemaStr)
      val schema = structTypeJValueDecode(schemaJValue)

      // get schema of metadata
      val metadata = SPSSDefaultParamsReader.loadSPSSMetadata(path, sc)
      val c5 = new C5AllParamsClass()
      getAndSetParams(c5, metadata)
      // The saved schema is passed for both schema arguments, and the case count is taken from the
      // root node's count.
      val c5Metadata = new C5Metadata(c5, schema, schema)
      c5Metadata.updateCaseCount(rootNode.count)

      // get schema of Trans_row
      val transPath_row = new Path(path, "Model_Trans_row").toString
      val transStr_row = sc.textFile(transPath_row, 1).first()
      val transJValue_row = parse(transStr_row)
      val transRow = DataTransformer.jValueDecode(transJValue_row, schema)

      // get schema of Trans_column
      val transPath_col = new Path(path, "Model_Trans_column").toString
      val transStr_col = sc.textFile(transPath_col, 1).first()
      val transJValue_col = parse(transStr_col)
      val transCol = ColumnTransformer.jValueDecode(transJValue_col, schema)

      // The column transforms come first, matching the constructor's parameter order.
      val trans = new DataTransformer(transCol, transRow)
      val model = new C5Model(rootNode, c5Metadata, trans, schema)

      // get schema of table
      if (c5Metadata.analysisWeightIndexInLP != -1) {
        val tablePath = new Path(path, "Model_table").toString
        val tableStr = sc.textFile(tablePath, 1).first()
        val tableJValue = parse(tableStr)
        val table = getClassificationTable(tableJValue)
        // Must happen after construction, because the constructor gives weighted models an empty
        // table.
        model.classificationTable = table
      }
      model
    }

    def getClassificationTable(jValue: JValue): Array[Array[Long]] = {
      implicit val format = DefaultFormats
      (jValue \ "classificationtable").extract[Array[Array[Long]]]
    }

    /**
     * Each JSON field is looked up by name with getParam, which throws for unknown names, then
     * decoded by that param's jsonDecode. Metadata params that are not a JSON object raise
     * IllegalArgumentException.
     */
    def getAndSetParams(c5Params: C5AllParamsClass, metadata: SPSSDefaultParamsReader.SPSSMetadata): Unit = {
      metadata.params match {
        case JObject(pairs) =>
          pairs.foreach {
            case (paramName, jsonValue) =>
              val param = c5Params.getParam(paramName)
              val value = param.jsonDecode(compact(render(jsonValue)))
              c5Params.set(param, value)
          }
        case _ =>
          throw new IllegalArgumentException(s"Cannot recognize JSON metadata: ${metadata.metadataJson}.")
      }
    }

    def structTypeJValueDecode(jValue: JValue): StructType = {
      jValue match {
        case JArray(fields) =>
          StructType(fields.map(structFieldJValueDecode))
        case _ =>
          throw new IllegalArgumentException(s"Cannot decode JValue to StructType.")
      }
    }

    def structFieldJValueDecode(jValue: JValue): StructField = {
      implicit val format = DefaultFormats
      val name = (jValue \ "name").extract[String]
      // dataType and metadata were saved as JSON strings, so they are extracted as Strings and
      // then parsed.
      val dataType = DataType.fromJson((jValue \ "dataType").extract[String])
      val nullable = (jValue \ "nullable").extract[Boolean]
      val metadata = Metadata.fromJson((jValue \ "metadata").extract[String])
      StructField(name, dataType, nullable, metadata)
    }

    /**
     * Concatenates each collected row's mkString with no separators; an empty DataFrame yields "".
     */
    def connectStr(data: DataFrame): String = {
      var jsonFile = ""
      val rows = data.collect()
      for (row <- rows) jsonFile += row.mkString
      jsonFile
    }
  }

  /**
   * Each call returns a new reader.
   */
  override def read: MLReader[C5Model] = new C5ModelReader

}
