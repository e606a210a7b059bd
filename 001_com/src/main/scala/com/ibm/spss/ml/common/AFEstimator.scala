/*
 * Fits a Spark model by handing the input DataFrame to an analytic-framework director and turning
 * what it produces into a scorer. impleFit first expands a vector features column into plain
 * fields, or copies roles from the schema into unset role params, and converts the params to
 * director parameters. It then fills in the distinct values that categorical fields are missing in
 * the data model and re-enriches the DataFrame. The director runs under a per-fit temp context
 * path, its output containers are exported under this uid, and the path is cleaned up before
 * makeScorer builds the model. Subclasses supply the module and component ids, the scorer and the
 * optional hooks.
 */
package com.ibm.spss.ml.common

import java.util.Locale

import scala.collection.mutable
import scala.collection.mutable.{ArrayBuffer, ArrayBuilder}

import org.apache.log4j.Logger
import org.apache.spark.ml.Model
import org.apache.spark.ml.attribute.{Attribute => SparkAttribute}
import org.apache.spark.ml.param.{Param, ParamMap, StringArrayParam}
import org.apache.spark.mllib.linalg.VectorUDT
import org.apache.spark.sql._
import org.apache.spark.sql.types.StructType

import com.ibm.spss.afdirectors.AFController
import com.ibm.spss.dataframe.DataFrameResult
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.VectorTransform
import com.ibm.spss.ml.attribute.{Attribute, Role, UnresolvedAttribute}
import com.ibm.spss.ml.classificationandregression.params.{Effect, EffectsParam}
import com.ibm.spss.ml.utils.DataFrameImplicits._
import com.ibm.spss.ml.utils.SPSSDefaultWritable
import com.ibm.spss.utils.{ExecutionUtils, ParamsSpec}
import com.ibm.spss.utils.ExecutionUtils._
import com.qualara.analyticframework.api.{Message, MsgType}
import com.qualara.analyticframework.api.parameters.Parameters
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorrunner.DirectorExecutionListener
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.datamodel._
import com.qualara.utilities.path.Path
import com.qualara.utilities.strings.StringUtils.generateGUID

/**
 * Mixes the container plumbing, vector expansion and param specs into one estimator; M is the
 * model type that makeScorer returns.
 */
private[spss] trait AFEstimator[M <: Model[M]] extends ImpleSPSSEstimator[M] with SPSSEstimator[M] with ParamsSpec
  with Containers with VectorTransform with SPSSDefaultWritable[AFEstimator[M]] {
  
  import com.ibm.spss.utils.ParameterUtils._
  protected val logger = Logger.getLogger(classOf[AFEstimator[M]]);  
  protected def afModuleId: String  
  protected def afComponentId: String   
  /**
   * impleFit passes runingMode 2 when a vector features column was expanded into fields and 1
   * otherwise.
   */
  protected def makeScorer(runingMode: Int, modelParamMap: ParamMap): M  
  protected def directorRunner = AFRunner

  override def transformSchema(schema: StructType): StructType = schema
  /**
   * Passed to containerChannelToContainers with the director's output; the default returns true
   * for every name.
   */
  protected val filter = (x: String) => true
  /**
   * Passed to paramsToAF with every param conversion; empty by default.
   */
  protected val paramNameMap: Map[String, String] = Map.empty

  def impleFit(df: DataFrame): M = {
    val dr = directorRunner
    val ctx = df.sqlContext
    val (changedDF, attrs) = transformVector(df)

    var metas: ArrayBuffer[String] = new ArrayBuffer
    // When a vector was expanded, inputFieldList is overwritten with the expanded attribute names
    // before conversion, so the director sees those fields instead of the vector column.
    val afParams: Parameters = if (attrs.size > 0) {
      attrs.foreach { oneMate => metas += oneMate.name.getOrElse("") }
      set(new StringArrayParam(this, "inputFieldList", "A list of input fields"), attrs.map(x => x.name.get))
      // For generalizedLinear, each expanded field also becomes its own single-field effect.
      if (afComponentId == "generalizedLinear") {
        set(
          new EffectsParam(this, "effects", ""),
          attrs.map { x => new Effect(List(x.name.get), List(0)) }.toList)
      } 
      paramsToAF(extractParamMap(), paramNameMap)
    } else {
      // roles 
      processRoles(changedDF.schema)     
      paramsToAF(extractParamMap(), paramNameMap) 
    }

    val baseDM = inputDM(changedDF)
    val (dm, isNew) = collectDetailDM(baseDM, changedDF)
    if (isNew) {
      logger.info("newDM:" + dm.toXmlString)
    } else {
      logger.info("baseDM:" + dm.toXmlString)
    }
    // The enriched DataFrame must carry the new value lists, or the director would read metadata
    // that differs from the data model it was given.
    val typedDf = if (isNew) { // if data model is changed, we should enrich the dataFrame again. 
      changedDF.enrich(dm)
    } else {
      changedDF
    }

    // Falls back to /tmp when SERVICE_HOME is unset; the GUID below gives each fit its own context
    // directory.
    val serviceHome = System.getenv("SERVICE_HOME")
    val tempPath = if (serviceHome == null)
      "/tmp"
    else
      serviceHome + "/tmp"
    val builder = new DirectorWork.Builder()
      .setDirector(dr.getPluginProvider().getDirector(afModuleId, afComponentId))
      .setInputDataModel(dm)
      .setParameters(afParams)
      .setContextPath(new Path(tempPath + "/" + generateGUID))
      .setData(new DirectorExecutionResults(new DataFrameResult(typedDf)))
      .setExecutionListener(new DirectorExecutionListener() {
        override def onMessage(moduleId: String, entityId: String, message: Message): Unit = {
          message.getMsgType() match {
            case MsgType.TRACE => logger.trace(message.getLocMsg().getLocalizedMessage(Locale.getDefault()))
            case MsgType.INFO  => logger.info(message.getLocMsg().getLocalizedMessage(Locale.getDefault()))
            case MsgType.WARN  => logger.warn(message.getLocMsg().getLocalizedMessage(Locale.getDefault()))
          }
        }
      })
    // add input containers
    val inc = inputContainers
    // The input-container channel is attached only when there is something to send.
    if (!inc.isEmpty) {
      builder.setInputContainers(containersToContainerChannel(inc))
    }
    val dw = builder.build()
    // Cleanup sits in finally so the context path is removed even if execution or the export
    // throws.
    try {
      val result = AFController.executeDirector(dw)(dr, ctx)
      preprocessResult(result)
      val outputContainers = extractContainerChannel(result)
      val containers = containerChannelToContainers(outputContainers, filter)
      manager.exportContainers(this.uid, containers)
    } finally {
      ExecutionUtils.executionCleanup(dw.getContextPath)(ctx)
    }

    if (attrs.size > 0) {
      makeScorer(2, this.extractParamMap())
    } else {
      makeScorer(1, this.extractParamMap())
    }
  }

  /**
   * Returns the data model unchanged with false when no field needs values; otherwise returns a
   * rebuilt model with true, copying summaries, formats, groups and record counts and rebuilding
   * only the fields whose values were collected.
   */
  def collectDetailDM(dm: DataModel, df: DataFrame): (DataModel, Boolean) = {
    val collection = new scala.collection.mutable.ListBuffer[String]
    val userMaps = new mutable.HashMap[String, Measure]
    var noOfFields: Int = dm.getFields().getNumberOfFields()
    for (pos <- 0 to noOfFields - 1) {
      val field = dm.getFields.getField(pos)
      val (neeCheck, measure) = needCollectValues(field)
      if (neeCheck == true) {
        collection += field.getName
        // userMaps keeps the first measure seen for a name, so a repeated field name does not
        // overwrite it.
        userMaps.get(field.getName) match {
          case None => {
            // Unknown measures are stored as NOMINAL; TYPELESS never reaches here because
            // needCollectValues rejects it.
            if (measure.get == Measure.UNKNONWN || measure.get == Measure.TYPELESS) {
              userMaps.put(field.getName, Measure.NOMINAL)
            } else {
              userMaps.put(field.getName, measure.getOrElse(Measure.NOMINAL))
            }
          }
          case _ => None
        }
      }
    }

    // Duplicate names are dropped so each column is scanned once.
    val needCollects = collection.toSet.toList
    if (needCollects.size > 0) {
      val colMap = this.collectValues(df, needCollects)
      val newDM = new DataModel.Builder()
      newDM.setDataSummaries(dm.getDataSummaries)
      newDM.setFieldFormats(dm.getFieldFormats)
      newDM.setFieldGroups(dm.getFieldGroups)
      newDM.setRecordCounts(dm.getRecordCounts)

      //generate metadata
      val fields = new Fields.Builder()
      val originFields = dm.getFields
      for (f <- 0 to noOfFields - 1) {
        val original = originFields.getField(f)
        // A field absent from colMap, which includes one whose column had no rows, is copied as
        // is.
        colMap.get(original.getName) match {
          case None => fields.addField(original)
          case Some(x) =>
            val builder = new Field.Builder()
            builder.setName(original.getName)
            builder.setStorage(original.getStorage)
            builder.setStructure(original.getStructure)
            builder.setRole(original.getRole)
            var isFlag = false
            userMaps.get(original.getName) match {
              case None => {
                builder.setMeasure(original.getMeasure)
                if (original.getMeasure() == Measure.FLAG) {
                  isFlag = true
                }
              }
              case Some(o) => {
                builder.setMeasure(userMaps.get(original.getName).get)
                if (o == Measure.FLAG) {
                  isFlag = true
                }
              }
            }

            val baseFieldContent = new BaseFieldContent.Builder
            var validValues = new ValidValues.Builder
            // A flag needs exactly two distinct entries; nulls count as an entry, so values Y, N
            // and null give three and the field becomes TYPELESS.
            if (isFlag && x.toList.size != 2) {
              builder.setMeasure(Measure.TYPELESS)
              isFlag = false
            }
            var count = 0
            // Each entry is an Option, so the inner loop skips None and nulls add no valid value;
            // for a flag, the first value reached gets flag false and the second gets true, in set
            // iteration order.
            for (value <- x.toList) {
              for (reValue <- value) {
                val validValue = new ValidValue.Builder
                validValue.setValue(reValue);
                if (isFlag) {
                  if (count == 0) {
                    validValue.setFlagValue(false);
                  } else {
                    validValue.setFlagValue(true);
                  }
                  count = count + 1;
                }
                validValues.addValidValue(validValue.build())
              }
            }
            baseFieldContent.setValues(validValues.build)
            builder.setBaseFieldContent(baseFieldContent.build);
            fields.addField(builder.build)
        }
      }
      newDM.setFields(fields.build())
      (newDM.build, true)
    } else {
      (dm, false)
    }
  }

  /**
   * Builds one set of distinct values per column by emitting a singleton set per cell and unioning
   * by column index; for rows x, y, x and null in one column the result is Some(x), Some(y) and
   * None. Indexes are mapped back to names through cols.
   */
  private def collectValues(df: DataFrame, cols: List[String]) = {
    val allValues: Array[(Int, Set[Option[String]])] = if (cols.size > 0) {
      df.toDF.select(cols.head, cols.tail: _*)
        .rdd
        .flatMap(row => row.toSeq.zipWithIndex.map {
          case (f, pos) =>
            val value = if (row.isNullAt(pos)) None else Some(f.toString)
            pos -> Set(value)
        })
        .reduceByKey(_ ++ _)
        .collect
    } else {
      Array.empty
    }
    allValues.map {
      case (pos, values) =>
        cols(pos) -> values
    }.toMap
  }

  /**
   * Returns true only for primitive fields that are neither continuous nor typeless and have no
   * value list yet, paired with the field's measure; other fields return false and None.
   */
  private def needCollectValues(f: Field) = {
    if (f.getMeasure() != Measure.CONTINUOUS && f.getMeasure() != Measure.TYPELESS
      && Structure.PRIMITIVE.equals(f.getStructure())) {
      val ret = f.getBaseFieldContent == null || f.getBaseFieldContent.getValues() == null ||
        f.getBaseFieldContent.getValues().isEmpty()
      (ret, Some(f.getMeasure()))
    } else {
      (false, None)
    }
  }

  /**
   * Fills role params from column roles only when the user has left them alone.
   */
  private def processRoles(schema: StructType): Unit = {
    // Copy roles from the schema if none of role-related parameters are set by users.
    // The candidate role parameters and their roles are defined here. 
    // The third element in the tuple indicates whether this param can be set to multiple fields to accept multiple fields
    val candidateParams = Seq(
      ("targetField", Role.TARGET, false), ("targetFieldList", Role.TARGET, true),
      ("inputFieldList", Role.INPUT, true),
      ("freqField", Role.FREQ_WEIGHT, false), ("analysisWeightField", Role.ANALYSIS_WEIGHT, false), ("regrWeightField", Role.REG_WEIGHT, false),
      ("recordIDField", Role.RECORD_ID, false), ("recordIDFieldList", Role.RECORD_ID, true))

    // only check params defined in this class
    val allParams = candidateParams.filter(x => this.hasParam(x._1))
    // A param counts as missing if it is unset or set to exactly its default, so explicitly
    // passing the default still allows roles to be copied.
    val allMissing = allParams.forall { x =>
      val param = this.getParam(x._1)
      if (this.isSet(param)) {
        this.hasDefault(param) && this.getDefault(param).get == this.get(param).get
      } else true
    }

    if (allMissing) {
      // Columns with an unresolved attribute or no role are treated as INPUT.
      val roles = schema.map { x =>
        val attr = Attribute.fromStructField(x)
        val role = if (attr == UnresolvedAttribute) {
          Role.INPUT
        } else {
          if (attr.role.isDefined) {
            attr.role.get
          } else {
            Role.INPUT
          }
        }
        (x.name, role)
      }.toMap[String, Role.Value]
  
      def getFieldsOfRole(role: Role.Value) = {
        roles.filter(p => p._2 == role).keys.toArray
      }
  
      allParams.foreach { x => 
        val fields = getFieldsOfRole(x._2)
        if (fields.nonEmpty) {
          // List params receive every field with that role; single params get the first one, whose
          // choice follows map key order.
          this.set(x._1, if (x._3) fields else fields(0))
        }
      }
    }
  }
  /**
   * Hook run on the raw director result before containers are extracted; does nothing by default.
   */
  protected def preprocessResult(result: DirectorExecutionResults): Unit = {
  }
  
  /**
   * Hook for the data model sent to the director; defaults to the DataFrame's own model.
   */
  protected def inputDM(df: DataFrame): DataModel = df.dataModel()  

  /**
   * Expands only when a non-empty featuresCol param names an existing column of mllib vector type;
   * otherwise the DataFrame is returned untouched with no attributes, which sends impleFit down
   * the role path.
   */
  protected def transformVector(df: DataFrame): (DataFrame, Array[SparkAttribute]) = {
    val inputFeaturesCol = extractParamMap.getOrElse(new Param[String](this, "featuresCol", ""), "")
    if (!inputFeaturesCol.isEmpty() && df.schema.exists(x => x.name == inputFeaturesCol)
      && df.schema(inputFeaturesCol).dataType == new VectorUDT) {
      vector2row(df, inputFeaturesCol, getOtherFieldInputs(extractParamMap))
    } else {
      (df, Array.empty)
    }
  }
  
  /**
   * Collects non-empty strings from params ending in Field and entries of params ending in
   * FieldList other than inputFieldList; for targetField y and recordIDFieldList of id and an
   * empty string the result is y and id.
   */
  protected def getOtherFieldInputs(pm: ParamMap): Array[String] = {
    val fields = ArrayBuilder.make[String]
    pm.toSeq.foreach{ x => 
      if (x.param.name.endsWith("Field") && x.value.isInstanceOf[String]) {
         if (!x.value.asInstanceOf[String].isEmpty()) {
           fields += x.value.asInstanceOf[String]
         }
       } else if (x.param.name.endsWith("FieldList") && x.param.name != "inputFieldList" && x.value.isInstanceOf[Array[String]]) {
         x.value.asInstanceOf[Array[String]].foreach { x => if (!x.isEmpty()) fields += x }
       }
    }
    fields.result
  }
  
}
