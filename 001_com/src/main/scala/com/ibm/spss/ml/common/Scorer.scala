/*
 * Scores a DataFrame by sending each partition's rows, the input data model as XML and the model's
 * containers through a one-component analytic stream. Before scoring, impleTransform either
 * expands the vector features column with vector2row, when the PMML model lists input fields and
 * featuresCol holds a vector, or drops the vector columns. The output schema comes from
 * ExecutionUtils.getExecutionDataModel. Dotted new names then become underscores, the
 * predicted-value field takes predictionCol's name and the probability fields are assembled into
 * rawPredictionCol. runingMode and modelBuildingParamMap change both the input path and the
 * schema, and the containers also feed the PMML and statistics XML exports.
 */
package com.ibm.spss.ml.common

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.FileWriter
import java.io.OutputStream
import java.io.OutputStreamWriter

import scala.collection.mutable.ArrayBuilder
import scala.util.Success

import org.apache.spark.ml.attribute.NumericAttribute
import org.apache.spark.ml.feature.VectorAssembler
import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.mllib.linalg.VectorUDT
import org.apache.spark.mllib.pmml.PMMLExportable
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.Row
import org.apache.spark.sql.functions.col
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.StructType

import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.ResultFeature
import com.ibm.spss.ml.utils.SPSSDefaultWritable
import com.ibm.spss.ml.VectorTransform
import com.ibm.spss.utils.ContainersUtils
import com.ibm.spss.utils.ExecutionUtils
import com.ibm.spss.utils.ParameterUtils
import com.ibm.spss.utils.ParamsSpec
import com.qualara.ac.acmetadata.Variable
import com.qualara.ac.acmetadata.VariableStorage
import com.qualara.ac.acpmml.settings.ScoreSettings
import com.qualara.ac.acpmml.util.ModelFactory
import com.qualara.analyticframework.api.stream.Components
import com.qualara.analyticframework.api.stream.DataConnections
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.api.stream.StreamComponent
import com.ibm.spss.datamodel.implicits.DataModelImplicits._

/**
 * Scorer is the base trait for scoring models to score and to output prediction columns
 * @tparam T a subclass to Scorer
 */
trait Scorer[T <: Scorer[T]] extends ImpleSPSSModel[T] with SPSSModel[T] with HasCommonParams
with ContainerCapability with ParamsSpec with Containers
with PMMLExportable with VectorTransform with SPSSDefaultWritable[Scorer[T]] {
  
  /**
   * Starts at 0. getPMMLInputFieldNames sets 1 when a non-target PMML variable is stored as
   * String, which turns off vector expansion. Setting 2 through setRuningMode makes
   * transformSchemaImpl rebuild the input schema from modelBuildingParamMap. Nothing here resets
   * it.
   */
  private[ml] var runingMode: Int = 0
  
  /**
   * Null until setModelBuildingParamMap runs; in mode 2 createVecModelSchema4Score reads it, so it
   * must be set before a schema is computed on a vector features column.
   */
  private[ml] var modelBuildingParamMap: ParamMap = _

  /**
   * The PMML model's target and predicted-value field names: null until getPMMLModel reads them,
   * None when the model has none.
   */
  private[ml] var targetName: Option[String] = null
  private[ml] var predictionName: Option[String] = null
  
  val outInputData = new BooleanParam(this, "outInputData", "")
  // When true, input columns stay ahead of the new fields, and startPos skips them when looking
  // for new fields.
  setDefault(outInputData, true)
  
  /**
   * outContainer and outModelCapabilities have no defaults; they reach the stream as
   * isOutputContainer and isModelCapabilities.
   */
  val outContainer = new BooleanParam(this, "outContainer", "")
  
  val outModelCapabilities = new BooleanParam(this, "outModelCapabilities", "")
  
  def setOutInputData(value: Boolean): this.type = set(outInputData, value)
  
  def setOutContainer(value: Boolean): this.type = set(outContainer, value)
  
  def setOutModelCapabilities(value: Boolean): this.type = set(outModelCapabilities, value)

  /**
   * Scores with this instance's own param map. isChanged records whether the features vector was
   * expanded, which decides how input columns are rejoined and which schema counts as old for
   * probCols.
   */
  def impleTransform(df: DataFrame): DataFrame = {
    val attributeNames = getPMMLInputFieldNames
	/**
	 * The names are read first: getPMMLInputFieldNames can set runingMode to 1, and the test sees
	 * that change on this same call, so a model with any String-stored input skips vector
	 * expansion.
	 */
	val (changedDF, isChanged) = (runingMode != 1 && attributeNames != null && attributeNames.length > 0 && $(featuresCol).nonEmpty &&
	    df.schema.exists { se => se.name == $(featuresCol)} && df.schema($(featuresCol)).dataType == new VectorUDT()) match {
	  case true => {
		val dfCh = vector2row(df, $(featuresCol), null, attributeNames)._1
		(dfCh, true)
	  }
	  case false => {
	    // vectorCols keeps the columns that are not the mllib VectorUDT, so this selection drops
	    // those vector columns.
	    val vecCols = vectorCols(df.schema)
	    (df.select(vecCols.map(x => col(x)) : _*), false)
	  } 
	}
	
    // The data model XML, param map and container list are computed on the driver and captured by
    // the scoreIt closure that mapPartitions runs on each partition.
    val schema = changedDF.dataModel.toXmlString
    val p = extractParamMap()
    val rdd = changedDF.rdd
    val list = inputContainers
    val rows = rdd.mapPartitions { scoreIt(schema, p, list) }
    // addNew is false, so this schema lacks rawPredictionCol; VectorAssembler adds that column to
    // the data further down.
    val dfOut_tmp = changedDF.sqlContext.createDataFrame(rows, transformSchemaImpl(changedDF.schema, false))
    
    // Only after vector expansion with outInputData set: just the fields with output metadata are
    // kept, which drops the expanded columns, and df's original rows, vector included, are joined
    // in front of them.
    val dfOut = if (isChanged && $(outInputData)){
      val outputCols = outCols(dfOut_tmp.schema)
      val dfOut_only = dfOut_tmp.select(outputCols.map(col(_)):_*)
      // zipPartitions needs both sides to have the same number of partitions and pairs rows by
      // position within a partition; the iterator stops when either side ends.
      val newrdd = df.rdd.zipPartitions(dfOut_only.rdd)(
          (thisIter, otherIter) => new Iterator[Row](){
            def hasNext = thisIter.hasNext && otherIter.hasNext
            def next() = Row.fromSeq(thisIter.next.toSeq ++ otherIter.next.toSeq)
          } 
      )
      val newstructure = StructType(df.schema.fields ++ dfOut_only.schema.fields)
      changedDF.sqlContext.createDataFrame(newrdd, newstructure)
    } else dfOut_tmp
    
    // The old schema given to probCols is whatever precedes the new fields in dfOut: df's schema
    // after rejoining, changedDF's when inputs passed through unchanged, or empty when
    // outInputData is false.
    if (this.hasParam("rawPredictionCol") && $(this.getParam("rawPredictionCol")).asInstanceOf[String].nonEmpty) {
      val cols = probCols(if (isChanged && $(outInputData)) df.schema else if ($(outInputData)) changedDF.schema else StructType(Seq.empty[StructField]), dfOut.schema)
      if(cols.nonEmpty){
        // The probability columns are concatenated in schema order, so fields p0 and p1 holding
        // 0.2 and 0.8 give the vector [0.2, 0.8].
        new VectorAssembler().setInputCols(cols).setOutputCol($(this.getParam("rawPredictionCol")).asInstanceOf[String]).transform(dfOut)
      }else
        dfOut
    } else {
      dfOut
    }
  }
    
  // Scores with the given params and skips the PMML field lookup and vector expansion. The output
  // schema still comes from this instance's own params through transformSchemaImpl, and probCols
  // treats every df column as old, whatever outInputData is.
  def impleTransform(df: DataFrame, params: ParamMap): DataFrame = {
    val schema = df.dataModel.toXmlString
    val rdd = df.rdd
    val list = inputContainers
    val rows = rdd.mapPartitions { scoreIt(schema, params, list) }
    val dfOut = df.sqlContext.createDataFrame(rows, transformSchemaImpl(df.schema, false))
    if (this.hasParam("rawPredictionCol") && $(this.getParam("rawPredictionCol")).asInstanceOf[String].nonEmpty) {
      val cols = probCols(df.schema, dfOut.schema)
      if(cols.nonEmpty){
        new VectorAssembler().setInputCols(cols).setOutputCol($(this.getParam("rawPredictionCol")).asInstanceOf[String]).transform(dfOut)
      }else
        dfOut
    } else {
      dfOut
    }
  }
  
  // Schema-only counterpart of impleTransform; addNew is true, so rawPredictionCol is included
  // when set.
  def transformSchema(schema: StructType): StructType = {
    transformSchemaImpl(schema, true)
  } 
  
  // In mode 2 the schema is first swapped for one built from inputFieldList. An empty container
  // list goes in as None, and when no data model comes back the input schema is used as the new
  // one.
  private def transformSchemaImpl(oriSchema: StructType, addNew: Boolean): StructType = {
    val schema = runingMode match{
      case 2 => createVecModelSchema4Score(oriSchema)
      case _ => oriSchema
    }
    val list = inputContainers
    val ic = if(list == Nil) None else Some(list)
    val newSchema = ExecutionUtils.getExecutionDataModel(schema.toDataModel, ic,  None, scoringStream(extractParamMap), true).map(_.toSchema).getOrElse(schema)
    transformSchemaImpl(schema, filterSchema(schema, newSchema), addNew)
  }
  
  // New fields start after every input field when outInputData is true, otherwise at 0, in which
  // case every dotted name is rewritten. For example, a new field a.b becomes a_b while a dotted
  // input column keeps its name. Spark's col reads dots as nested-field access, and these names
  // later go to col and VectorAssembler.
  private def filterSchema(oldOne: StructType, newOne: StructType): StructType = {
    val startPos = $(outInputData) match {
      case true => oldOne.length
      case false => 0
    }

    // replace dots in the names of the newly added fields
    StructType(newOne.fields.map{x =>
      if ( x.name.contains(".") && newOne.indexOf(x) >= startPos)
        StructField(x.name.replace(".","_"), x.dataType, x.nullable, x.metadata)
      else x
    })
  }
  
  // Acts only when featuresCol exists and is a vector. The result has one double NumericAttribute
  // field per inputFieldList name and replaces every original column, so ["age", "income"] gives
  // fields age and income. An empty list returns oriSchema unchanged.
  private def createVecModelSchema4Score(oriSchema: StructType): StructType = {
    val featureExists = oriSchema.exists { se => se.name.equals($(featuresCol))}
    (featureExists && oriSchema($(featuresCol)).dataType == new VectorUDT()) match {
      case true => {
        val parentParam = modelBuildingParamMap.toSeq.map(x => (x.param.name, x.value)).toMap
        // The stored value is cast to Array[String]; a value of another type fails with
        // ClassCastException.
        val inputFields = parentParam.getOrElse("inputFieldList", Array[String]()).asInstanceOf[Array[String]]
        if (inputFields.nonEmpty) {
          val singleAttributes = for (i <- inputFields) yield {
            NumericAttribute.defaultAttr.withName(i).toStructField()
          }
          StructType(singleAttributes)
        } else
          oriSchema
      }
      case false => oriSchema
    }
  }
  
  // Searches for the predicted-value field only from startPos on and renames the first match to
  // predictionCol when that param exists and is non-empty, keeping type, nullability and metadata.
  // Without a match, or with an empty name, the schema is returned as given.
  private def transformSchemaImpl(oldOne: StructType, newOne: StructType, addNew: Boolean): StructType = {
    val startPos = $(outInputData) match {
      case true => oldOne.length
      case false => 0
    }
  
    val indexOfPrediction = newOne.fields.indexWhere(t => {
          val attr = Attribute.fromStructField(t)
          attr.outputAttr.isDefined && attr.outputAttr.get.feature.isDefined &&
          attr.outputAttr.get.feature.get == ResultFeature.PREDICTED_VALUE
        }, 
        startPos
    )
    
		val outOne = this.hasParam("predictionCol")&& indexOfPrediction != -1 match {
		  case true => {
		    val newName = $(this.getParam("predictionCol")).asInstanceOf[String]
		    newName.nonEmpty match {
		      case true => {
    		    val sf = newOne(indexOfPrediction)
    		    StructType(newOne.fields.map { x =>
    	        if (x == sf) StructField(newName, sf.dataType, sf.nullable, sf.metadata)
    	        else x
    	      })
		      }
		      case false => newOne
		    }  
		  }
		  case _ => newOne
	  }
    
    // With addNew, VectorAssembler.transformSchema appends the rawPredictionCol vector field after
    // every other field.
    if (addNew && this.hasParam("rawPredictionCol") && $(this.getParam("rawPredictionCol")).asInstanceOf[String].nonEmpty) {
      val cols = probCols(oldOne, newOne)
      if(cols.nonEmpty){
        new VectorAssembler().setInputCols(cols).setOutputCol($(this.getParam("rawPredictionCol")).asInstanceOf[String]).transformSchema(outOne)
      }else
        outOne
    } else {
      outOne
    }
  }
  
  // Returns, in schema order, the names of fields past oldOne's length whose output attribute is a
  // PROBABILITY with a value. With 3 old and 7 new fields, only positions 3 to 6 are checked.
  def probCols(oldOne: StructType, newOne: StructType): Array[String] = {
	  newOne.fields.slice(oldOne.length, newOne.length).filter { t =>
		val attr = Attribute.fromStructField(t) 
		attr.outputAttr.isDefined && attr.outputAttr.get.feature.isDefined &&
		(attr.outputAttr.get.feature.get == ResultFeature.PROBABILITY) && attr.outputAttr.get.value.isDefined
	  }.map {
		  _.name
	  }
  }
  
  // Names every field that carries an output attribute, at any position; impleTransform uses it to
  // strip the non-output columns before rejoining input rows.
  def outCols(one: StructType): Array[String] = {
	  one.fields.filter { t =>
		Attribute.fromStructField(t).outputAttr.isDefined 
	  }.map {
		  _.name
	  }
  } 
  
  /**
   * Filter out vector columns
   */
  def vectorCols(one: StructType): Array[String] = {
    one.fields.filter { x => x.dataType != new VectorUDT() }.map (x => x.name)
  }

  /**
   * Builds the scoring stream with the given parameters
   */
  protected def scoringStream(params: ParamMap): ExecutionStream = {
    // One component whose id, component id and module id are all scoring, connected to
    // application. paramsToAF gets paramNameMap to turn Spark param names into stream parameter
    // names.
    new ExecutionStream.Builder()
         .setComponents(new Components(new StreamComponent.Builder().setComponentId("scoring").setModuleId("scoring").setParameters(ParameterUtils.paramsToAF(params, paramNameMap)).setId("scoring").build()))
         .setDataConnections(new DataConnections().connect("scoring", "application"))
         .build()
  }
  // Keys are Spark param names from the Has*Params traits and this trait; values are the matching
  // stream parameter names.
  protected val paramNameMap: Map[String, String] = Map(("ADAnomalyIndexCutoff", "adAnomalyIndexCutoff"),
      ("ADNumAnomalyFields", "adNumAnomalyFields"),
      ("ADScoreMethod", "adScoreMethod"),
      ("ADOutNonAnomalousRecords", "adSupressNonAnomalousRecords"),
      ("assocOutValueOnly", "assocIsOnlyOutputValue"),
      ("assocOutOrigInterval", "assocIsOutputOrigInterval"),
      ("assocRepeatPredictions", "assocRepeatPredications"),
      ("outBaseModels", "isBaseModels"),
      ("outConfidence", "isConfidence"),
      ("outCumHazard", "isCumHazard"),
      ("outDistance", "isDistance"),
      ("outEnsemble", "isEnsemble"),
      ("outKohonenX", "isKohonenX"),
      ("outKohonenY", "isKohonenY"),
      ("outModelCapabilities", "isModelCapabilities"),
      ("outNeighbor", "isNeighbor"),
      ("outNodeID", "isNodeID"),
      ("outOthers", "isOthers"),
      ("outAll", "isOutputAll"),
      ("outContainer", "isOutputContainer"),
      ("outInputData", "isOutputInputData"),
      ("outIntNodeId", "isOutputIntNodeId"),
      ("outPrediction", "isPrediction"),
      ("outProbability", "isProbability"),
      ("outProbabilityCategory", "isProbabilityCategory"),
      ("outPropensity", "isPropensity"),
      ("outRawPropensity", "isRawPropensity"),
      ("outReferenceModel", "isReferenceModel"),
      ("outStandardDeviation", "isStandardDeviation"),
      ("outTopContributions", "isTopContributions"),
      ("numTopContributors", "numberOfTopContributors"),
      ("SLRandomSeed", "selflearningRandomSeed"),
      ("SLRandomization", "selflearningRandomization"),
      ("SLReliability", "selflearningReliability"),
      ("SLSort", "selflearningSort"),
      ("SLTargetFields", "selflearningTargetFields")
      )
  /**
   * Scoring on partition level
   */
  private def scoreIt(dm: String, params: ParamMap, inputContainers: Seq[Container])(in: Iterator[Row]): Iterator[Row] = {
    // put input iterator and parameter into scoring AF stream
    val stream = scoringStream(params)
    // The stream is rebuilt for each partition from the captured param map, and its result
    // iterator becomes that partition's rows.
    ExecutionUtils.executeAFStream(in, inputContainers, dm, stream)
  }
  
  def containers: List[Container] = inputContainers
  
  /**
   * extract pmml string to export
   */
  override def toPMML(): String = {
    // Only the first container with the PMML mime type is used, and only its first entry; null is
    // returned when none matches. Metadata lacking a mime-type also counts as PMML.
    val ce = containers.filter(p => p.containerMeta match {
          case Success(meta: ContainerMeta) => meta.props.get("mime-type").forall(_ == "application/vnd.pmml+xml")
          case _ => false
        })
    if (ce.isEmpty)
      null
    else {
      val names = ce.head.containerEntriesNames
      // Takes the first match's first entry name, looks it up across all containers rather than
      // only the match, and returns the last string extracted.
      val pmmlStrs = ContainersUtils.extract(containers, Seq(names.head))
      pmmlStrs.last
    }
  }
  
  /**
   * Export PMML to output stream
   */
  override def toPMML(outputStream: OutputStream): Unit = {
    val PMMLStr = toPMML()
    val bufferedOutputStream = new BufferedOutputStream(outputStream)
    val outputStreamWriter = new OutputStreamWriter(bufferedOutputStream)
    // OutputStreamWriter uses the platform default charset, and closing it also closes the
    // caller's outputStream.
    outputStreamWriter.write(PMMLStr)
    outputStreamWriter.close()
  }

  /**
   * Export PMML to local path
   */
  override def toPMML(localPath: String): Unit = {
    val PMMLStr = toPMML()
    // FileWriter truncates an existing file and uses the default charset; the finally block closes
    // it even when write throws.
    val fileWriter = new FileWriter(localPath)
    try {
      fileWriter.write(PMMLStr) 
    } finally {
      fileWriter.close() 
    }
  }
  
  /**
   * extract statistics xml string
   */
  def statXML(): String = {
    // Same selection rule as toPMML, but for the statistics mime type; metadata lacking a mime-type is skipped.
    val ce = containers.filter(p => p.containerMeta match {
          case Success(meta: ContainerMeta) => meta.props.get("mime-type").exists(_ == "application/vnd.spss.stat+xml")
          case _ => false
        })
    if (ce.isEmpty)
      null
    else {
      val names = ce.head.containerEntriesNames
      val pmmlStrs = ContainersUtils.extract(containers, Seq(names.head))
      pmmlStrs.last
    }
  }
  
  // Call this before setModelBuildingParamMap so that mode 2 copies featuresCol there; it returns
  // this for chaining.
  private[ml] def setRuningMode(rm: Int): this.type = {
    this.runingMode = rm
    this
  }
  
  // In mode 2, featuresCol is copied from the building params and falls back to features when
  // absent; in other modes only the map is stored.
  private[ml] def setModelBuildingParamMap(pm: ParamMap): this.type = {
    this.modelBuildingParamMap = pm
    if(runingMode == 2){
         val parentParam = pm.toSeq.map(x => (x.param.name, x.value)).toMap
        val featuresColName = parentParam.getOrElse(featuresCol.name, "features").toString
        this.set(featuresCol, featuresColName)
    }
    this
  }
  
  /**
   * @return PMML model input field names
   */
  private[ml] def getPMMLInputFieldNames(): Array[String] = {
    // Parses the PMML model, which also refreshes targetName and predictionName, then returns
    // every variable name except the target's, in list order, or null when there is no PMML
    // container. Variables age, region (String) and target churn give [age, region] and set
    // runingMode to 1.
    val model = this.getPMMLModel()
    if(model != null){
      val targetName = if(model.getTarget == null) "" else model.getTarget.getName
      val it = model.getVarList().iterator()
      val names = ArrayBuilder.make[String]
      while (it.hasNext) {
        val x = it.next().asInstanceOf[Variable]
        if (!(x.getName().equals(targetName))) {
          //check the internal running model cases
          if(x.getStorage() == VariableStorage.String)
            runingMode = 1
          names += x.getName()
        }
      }
      names.result()
    }
    else
      null
  }
  
  /** 
   * @return PMML model
   */
  private[ml] def getPMMLModel(): com.qualara.ac.acpmml.model.ScoreModel = {
    // As in toPMML, a container whose metadata has no mime-type also counts as PMML here.
    val pmmlEntry = containers.filter(p => p.containerMeta match {
          case Success(meta: ContainerMeta) => meta.props.get("mime-type") match {
            case Some(mime) => mime == "application/vnd.pmml+xml"
            case None => true
          }
          case _ => false
        })
    // With no PMML container, it logs an error and returns null, leaving targetName and
    // predictionName as they were.
    if (pmmlEntry.isEmpty){
      log.error("No PMML input")
      null
    } else {
      val names = pmmlEntry.head.containerEntriesNames
      val pmmlStrs = ContainersUtils.extract(containers, Seq(names.head)).last
      // The PMML is encoded as UTF-8 bytes and parsed again on every call; only the two names are
      // kept on the instance.
      val inputStream = new ByteArrayInputStream(String.valueOf(pmmlStrs).getBytes("UTF-8"))
      
      val model = ModelFactory.createModel(inputStream, new ScoreSettings)
      targetName = Option(model.getTarget).map(_.getName)
      predictionName = Option(model.getPredictedName)
      model
     }
  }
}
