/*
 * DataPrepare fits a Descriptives estimator set up for equal-frequency binning and data
 * interestingness over the input and target fields. It turns the fitted statistics XML and PMML
 * into a StatsInfo, which it hands to a DataPrepareModel. The model's transform keeps the input,
 * target and weight columns that StatsInfo did not filter out and replaces nominal values with
 * category indices. It then drops unusable records, rounds the frequency weight and stores
 * StatsInfo in the column metadata. The writer and reader persist StatsInfo as a one-row parquet
 * file under "data", next to the params metadata. MissingValue treats -1 in nominal columns as
 * missing, which matches the -1 that encoding gives to nulls and unknown categories.
 */
package com.ibm.spss.ml.classificationandregression.tree.dataprepare

import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.NominalAttribute
import com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo.StatsInfo
import com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo.VarFilteredReason
import com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo.VariableStats
import com.ibm.spss.ml.datapreparation.Descriptives
import com.ibm.spss.ml.datapreparation.DescriptivesModel
import com.ibm.spss.ml.utils.SPSSDefaultParamsReader
import com.ibm.spss.ml.utils.SPSSDefaultParamsReadable
import com.ibm.spss.ml.utils.SPSSDefaultParamsWriter
import com.ibm.spss.ml.utils.SPSSDefaultParamsWritable
import com.ibm.spss.ml.utils.SPSSDefaultReader
import com.ibm.spss.ml.utils.SPSSDefaultWriter
import org.apache.hadoop.fs.Path
import org.apache.spark.ml._
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.sql._
import org.apache.spark.sql.types.DoubleType
import org.apache.spark.sql.types.FloatType
import org.apache.spark.sql.types.IntegerType
import org.apache.spark.sql.types.MetadataBuilder
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.StructType
import org.apache.spark.SparkContext

import scala.collection.mutable

class DataPrepare(override val uid: String = Identifiable.randomUID("dataPrepare"))
  extends Estimator[DataPrepareModel] with DPParams with SPSSDefaultParamsWritable {

  /**
   * Only binning and interestingness are switched on in Descriptives, and the other analyses are
   * turned off. StatsInfo.calculate receives both the statistics XML and the PMML, plus this
   * estimator so it can read its params. copyValues copies the estimator's params onto the new
   * model.
   */
  override def fit(dataset: DataFrame): DataPrepareModel = {
    val de = Descriptives()
      .setFieldRoleHandling("conform")
      .setInputFieldList(getInputFieldList)
      .setTargetFieldList(Array(getTargetField))
      .setFreqField(getFrequencyWeightField)
      .setUseEqualFreqBinning(true)
      .setNumOfBin4EFBinning(getNumOfBins)
      .setDataInterestingness(true)
      .setZeroInflationHandling(false)
      .setUseMissingValueHandling(false)
      .setCalcCustomPctl(false)
      .setCalcDateDuration(false)
      .setCalcTimeDuration(false)
      .setUseSupervisedMerging(false)
      .setZeroInflationDetection(false)
      .setIdentifyExtremeOutliers(false)
      .setCalcEffectSizeCI(false)

    val fittedDe = de.fit(dataset).asInstanceOf[DescriptivesModel]
    val statXml = fittedDe.statXML
    val pmml = fittedDe.toPMML

    println(statXml)
    println(pmml)

    val statsInfo = (new StatsInfo).calculate(statXml, pmml, this)
    copyValues(new DataPrepareModel(statsInfo, this.uid))
  }

  override def copy(extra: ParamMap): DataPrepare = defaultCopy(extra)

  override def transformSchema(schema: StructType): StructType = schema
}

object DataPrepare extends SPSSDefaultParamsReadable[DataPrepare] with Serializable {

  override def load(path: String): DataPrepare = super.load(path)
}

class DataPrepareModel(
  var statsInfo: StatsInfo,
  override val uid: String = Identifiable.randomUID("dataPrepareModel"))
  extends Model[DataPrepareModel] with SPSSDefaultParamsWritable {

  /**
   * Both contexts are obtained when the model is built, and transform, encode,
   * excludeInvalidRecord and the writer use them to create DataFrames.
   */
  private val sparkContext = SparkContext.getOrCreate()
  private val sqlContext = SQLContext.getOrCreate(sparkContext)

  /**
   * The steps run in a fixed order. encode must come first because excludeInvalidRecord recognises
   * missing values only as -1 in nominal columns, NaN in float or double columns, or null.
   */
  override def transform(dataset: DataFrame): DataFrame = {
    val inputFieldList = statsInfo.inputFields
    val targetField = statsInfo.targetField
    val frequencyWeightField = statsInfo.frequencyWeightField
    val analysisWeightField = statsInfo.analysisWeightField
    val filteredReasons = statsInfo.filteredReasons
    // allFields follows the dataset's column order, not inputFieldList's order. For example,
    // dataset columns (a, t, x) with inputs [x, a] and target t give [a, t, x]. The select below
    // uses that same order, so row positions line up with allFields.
    val allFields = dataset.schema.fieldNames.filter(fieldName =>
      (
        inputFieldList.contains(fieldName)
          || targetField.equals(fieldName)
          || frequencyWeightField.equals(fieldName)
          || analysisWeightField.equals(fieldName)
        )
        && !filteredReasons.contains(fieldName)
    )
      .toList
    val variablesInfo = statsInfo.variablesInfo

    filteredReasons.foreach(reason => logWarning(reason._1 + " is filterd because it is a " + reason._2.toString))

    println("=============original dataframe============")
    dataset.show()

    // When StatsInfo has no input fields, an empty DataFrame with no columns is returned instead
    // of a prepared one.
    if (inputFieldList.nonEmpty) {
      var df = dataset.select(allFields.head, allFields.tail: _*)
      println("=============filtered dataframe============")
      df.show()
      df = encode(df, inputFieldList, targetField, allFields, variablesInfo)
      df = excludeInvalidRecord(df, inputFieldList, targetField, allFields, frequencyWeightField, analysisWeightField)
      df = handleFrequencyWeightField(df, frequencyWeightField)
      df = StatsInfo.putStatsInfoToMetadata(df, statsInfo)

      df
    } else {
      sqlContext.emptyDataFrame
    }
  }

  /**
   * Only input and target columns are rewritten. Their row values and their schema entries are
   * changed under the same conditions, so the rows and the schema stay consistent.
   */
  private def encode(
    df: DataFrame,
    inputFieldList: List[String],
    targetField: String,
    allFields: List[String],
    variablesInfo: mutable.Map[String, VariableStats]
  ): DataFrame = {
    val fields = df.schema.fields
    // fields whose nominal attribute already carries values are left unchanged
    val encodedField = fields.filter(structField => {
      val attr = Attribute.fromStructField(structField)
      attr match {
        case nominalAttribute: NominalAttribute => {
          nominalAttribute.numValues match {
            case Some(num) if (num > 0) => true
            case _ => false
          }
        }
        case _ => false
      }
    }).map(structField => structField.name)
    // sIndex walks each row in step with allFields, which matches df's column order because df was
    // selected by allFields.
    val encodedRdd = df.map { row =>
      var sIndex = -1
      val mappedSeq = row.toSeq.map(s => {
        sIndex = sIndex + 1
        val fieldName = allFields(sIndex)
        if (
          ((inputFieldList.contains(fieldName) || targetField.equals(fieldName)) && !encodedField.contains(fieldName))
        ) {
          // If a field has no stats entry or no category values, values is null and the nominal
          // field is passed through unchanged.
          val info = variablesInfo.get(fieldName).orNull
          val values = if (info == null) null else info.categoryValues
          val field = fields.find(_.name == fieldName).get
          val attribute = Attribute.fromStructField(field)
          if (attribute.isNominal && values != null) {
            // nominal values become their category index, nulls become -1
            if (s == null) {
              -1
            } else {
              val stringValue = s.toString
              // indexOf gives the position in categoryValues. With values [a, b, c], "b" becomes
              // 1, and an unseen "z" becomes -1, so unseen categories are later treated as missing
              // just like nulls.
              values.indexOf(stringValue)
            }
          } else if (attribute.isNominal) {
            s
          } else {
            // Nulls in float and double columns become NaN so MissingValue flags them. Nulls in
            // other types stay null, which is also counted as missing.
            if (s == null) {
              if (field.dataType == FloatType) {
                Float.NaN
              } else if (field.dataType == DoubleType) {
                Double.NaN
              } else {
                s
              }
            } else {
              s
            }
          }
        } else {
          s
        }
      })
      Row.fromSeq(mappedSeq)
    }
    // Encoded nominal columns become IntegerType, and their original type is recorded as JSON
    // under "origDataType" in the metadata.
    val encodedSchema = StructType(
      df.schema.map(structField => {
        val variableInfo = variablesInfo.get(structField.name).orNull
        val attribute = Attribute.fromStructField(structField)
        val values = if (variableInfo == null) null else variableInfo.categoryValues
        if (attribute.isNominal
          && values != null
          && (inputFieldList.contains(structField.name) || targetField.equals(structField.name))
          && !encodedField.contains(structField.name)) {
          val metadata = new MetadataBuilder().withMetadata(structField.metadata)
            .putString("origDataType", structField.dataType.json)
            .build()
          StructField(structField.name, IntegerType, structField.nullable, metadata)
        } else {
          structField
        }
      })
    )
    val encodedDf = sqlContext.createDataFrame(encodedRdd, encodedSchema)
    println("----------------after encode----------------")
    encodedDf.show()

    encodedDf
  }

  /**
   * A row survives only if its target is present, each weight column that exists is present and
   * positive, and at least one input is present.
   */
  private def excludeInvalidRecord(
    df: DataFrame,
    inputFieldList: List[String],
    targetField: String,
    allFields: List[String],
    frequencyWeightField: String,
    analysisWeightField: String
  ): DataFrame = {
    // indexOf returns -1 for a weight field that is absent from allFields, and that -1 turns its
    // check off below.
    val frequencyWeightFieldIndex = allFields.indexOf(frequencyWeightField)
    val analysisWeightFieldIndex = allFields.indexOf(analysisWeightField)
    val targetFieldIndex = allFields.indexOf(targetField)
    // Inputs dropped from allFields, for example filtered fields, are left out before their
    // indices are taken.
    val inputFieldListIndex = inputFieldList.filter(x => allFields.indexOf(x) != -1)
      .map(inputField => allFields.indexOf(inputField))

    val schema = df.schema
    val filterFun = (row: Row) => {
      var result = true
      if (MissingValue.isMissingValue(row(targetFieldIndex), schema(targetFieldIndex))) {
        result = false
      }
      if (result && analysisWeightFieldIndex != -1) {
        if (MissingValue.isMissingValue(row(analysisWeightFieldIndex), schema(analysisWeightFieldIndex))) {
          result = false
        } else if (row(analysisWeightFieldIndex).toString.toDouble <= 0) {
          result = false
        }
      }

      if (result && frequencyWeightFieldIndex != -1) {
        if (MissingValue.isMissingValue(row(frequencyWeightFieldIndex), schema(frequencyWeightFieldIndex))) {
          result = false
        } else if (row(frequencyWeightFieldIndex).toString.toDouble <= 0) {
          result = false
        }
      }

      if (result && inputFieldListIndex.isEmpty) {
        result = false
      }

      if (result) {
        // This counts the inputs that are not missing. With three inputs all missing the sum is 0
        // and the row is dropped, while a single present input keeps the row.
        result = inputFieldListIndex.map(index => {
          if (MissingValue.isMissingValue(row(index), schema(index))) 0 else 1
        }).sum != 0
      }

      result
    }

    // Filtering is done on the RDD, and the result is rebuilt with the unchanged schema.
    val excludedDf = sqlContext.createDataFrame(df.rdd.filter(filterFun), df.schema)
    println("----------------after excluded----------------")
    excludedDf.show()

    excludedDf
  }

  /**
   * functions.round rounds half up, so a frequency weight of 2.5 becomes 3 and 2.4 becomes 2. The
   * DataFrame is returned unchanged when the weight column is absent.
   */
  private def handleFrequencyWeightField(
    df: DataFrame,
    frequencyWeightField: String): DataFrame = {
    if (df.columns.contains(frequencyWeightField)) {
      var handledDf = df.withColumn(frequencyWeightField, functions.round(df.col(frequencyWeightField)))
      // rebuild from the rows so the original schema is kept
      handledDf = sqlContext.createDataFrame(handledDf.rdd, df.schema)
      println("----------------after round frequencyWeightField----------------")
      handledDf.show()

      handledDf
    } else {
      df
    }
  }

  override def copy(extra: ParamMap): DataPrepareModel = defaultCopy(extra)

  override def transformSchema(schema: StructType): StructType = schema

  override def write: MLWriter = new DataPrepareModelWriter(this)

  /**
   * The writer saves the params metadata first, then the StatsInfo contents as a single-row
   * parquet file under path/data.
   */
  private class DataPrepareModelWriter(instance: DataPrepareModel) extends SPSSDefaultWriter[Unit](()) {

    /**
     * The order of these fields sets the column positions 0 to 5 that the reader reads by index,
     * so reordering them breaks loading.
     */
    private case class Data(
                             inputFields: List[String],
                             targetField: String,
                             frequencyWeightField: String = null,
                             analysisWeightField: String = null,
                             filteredReasons: mutable.Map[String, String] = null,
                             variablesInfo: mutable.Map[String, VariableStats] = null)

    override protected def saveImpl(path: String): Unit = {
      SPSSDefaultParamsWriter.saveMetadata(instance, path, sc)

      val statsInfo: StatsInfo = instance.statsInfo

      // Filtered reasons are stored as strings, and the reader turns them back into
      // VarFilteredReason values with fromString.
      val filteredReasons = mutable.Map[String, String]() ++= statsInfo.filteredReasons.map(reason => {
        Tuple2(reason._1, reason._2.toString)
      })
      val data = Data(statsInfo.inputFields, statsInfo.targetField, statsInfo.frequencyWeightField,
        statsInfo.analysisWeightField, filteredReasons, statsInfo.variablesInfo)
      val dataPath = new Path(path, "data").toString
      // repartition(1) writes the one row as a single parquet part.
      sqlContext.createDataFrame(Seq(data)).repartition(1).write.parquet(dataPath)
    }
  }
}

object DataPrepareModel extends SPSSDefaultParamsReadable[DataPrepareModel] with Serializable {

  private class DataPrepareModelReader extends SPSSDefaultReader[DataPrepareModel] {
    /**
     * The top-level columns are read by position in Data's order, while the fields inside each
     * VariableStats row are read by name.
     */
    override def load(path: String): DataPrepareModel = {
      val metadata = SPSSDefaultParamsReader.loadSPSSMetadata(path, sc)
      val dataPath = new Path(path, "data").toString
      val data = sqlContext.read.parquet(dataPath).head()

      val inputFields = data.getAs[Seq[String]](0).toList
      val targetField = data.getAs[String](1)
      val frequencyWeightField = data.getAs[String](2)
      val analysisWeightField = data.getAs[String](3)
      val filteredReasons = mutable.Map[String, VarFilteredReason.Value]() ++=
        data.getAs[Map[String, String]](4).map(reason => {
          Tuple2(reason._1, VarFilteredReason.fromString(reason._2))
        })
      val variablesInfo = mutable.Map[String, VariableStats]() ++= data.getAs[Map[String, Row]](5).map(stats => {
        // A null equalFrequencyBinning or categoryValues is kept as null rather than an empty
        // list, because encode only encodes a field when categoryValues is not null.
        val equalFrequencyBinning = if (stats._2.getAs[Any]("equalFrequencyBinning") == null) null
        else stats._2.getAs[Seq[Double]]("equalFrequencyBinning").toList
        val categoryValues = if (stats._2.getAs[Any]("categoryValues") == null) null
        else stats._2.getAs[Seq[String]]("categoryValues").toList
        Tuple2[String, VariableStats](stats._1, new VariableStats(equalFrequencyBinning, categoryValues,
          stats._2.getAs[Double]("minValue"), stats._2.getAs[Double]("maxValue")))
      })
      val statsInfo = new StatsInfo(inputFields, targetField, frequencyWeightField, analysisWeightField, filteredReasons, variablesInfo)

      // The model is rebuilt with the saved uid, and then the saved params are set back onto it.
      val model = new DataPrepareModel(statsInfo, metadata.uid)
      SPSSDefaultParamsReader.getAndSetParams(model, metadata)
      model
    }
  }

  override def read: MLReader[DataPrepareModel] = new DataPrepareModelReader
}

object MissingValue {
  /**
   * In a nominal column the value -1 counts as missing, but in a numeric column -1 does not. Null,
   * Double.NaN and Float.NaN count as missing in any column.
   */
  def isMissingValue(any: Any, field: StructField): Boolean = {
    val attribute = Attribute.fromStructField(field)
    if (attribute.isNominal && any == -1) {
      true
    } else if (any == null) {
      true
    } else {
      any match {
        case x: Double if x.isNaN => true
        case x: Float if x.isNaN => true
        case _ => false
      }
    }
  }
}
