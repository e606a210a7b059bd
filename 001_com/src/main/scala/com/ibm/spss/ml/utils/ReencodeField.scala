/*
 * Runs a field re-encoding step over Spark DataFrames by passing each partition's rows through a
 * one-component execution stream, along with the data model XML and any data-model containers
 * supplied at construction. transformSchema asks the same stream for the resulting data model and
 * falls back to the input schema when none is returned. ReEncodeFieldValue and its nested
 * NominalField, OrdinalField and FlagField describe the setting. Each of these converts to
 * framework parameters through toAF for execution, and to and from JSON through jValueEncode and
 * jValueDecode, which ReEncodeFieldParam uses to persist the setting.
 */
package com.ibm.spss.ml.utils

import org.apache.spark.ml.param.{Param, ParamMap}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.types.StructType
import com.ibm.spss.ml.common.{Container, ContainerStateManager, Containers, LocalContainerManager, SPSSTransformer}
import com.ibm.spss.utils.{ContainersUtils, ExecutionUtils, ParameterUtils, ParamsSpec}
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.analyticframework.api.stream.{Components, ContainerConnections, DataConnections, ExecutionStream, StreamComponent}
import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.ParamValue
import com.qualara.analyticframework.api.parameters.values.{ListParamValue, StringParamValue, StructParamValue}
import com.qualara.utilities.mimetype.MimeType
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

object ReEncodeField extends SPSSDefaultReadable[ReEncodeField] {

  def apply(): ReEncodeField = {
    new ReEncodeField()
  }

  /**
   * Each string in dataModel is taken as data model XML and wrapped in a container by the
   * auxiliary constructor.
   */
  def apply(dataModel: List[String]): ReEncodeField = {
    new ReEncodeField(dataModel)
  }
}

case class ReEncodeField(override val manager: ContainerStateManager = LocalContainerManager(),
    override val uid: String = Identifiable.randomUID("reEncodeField")) extends SPSSTransformer
    with ParamsSpec with SPSSDefaultWritable[ReEncodeField]  with Containers {

  /**
   * Container names follow list position, so two XML strings become "dataModel0" and "dataModel1";
   * an empty list exports an empty container list.
   */
  def this(dataModel: List[String]) = {
    this()
    val cons = (0 until dataModel.length).map(i => {
      ContainersUtils.makeContainer(dataModel(i), "DataModel.xml",
        MimeType.APPLICATION_VND_SPSS_DATAMODEL_XML.getMimeType, "dataModel" + i)
    })
    setContainer(cons.toList)
  }

  protected def afModuleId: String = "ref"
  protected def afComponentId: String = "ref_"

  /**
   * Exports all containers under the single fixed key "key" and points the input container keys at
   * it, so later container lookups resolve to this list.
   */
  private def setContainer(con: List[Container]): ReEncodeField = {
    val defaultContainerKey = "key"
    manager.exportContainers(defaultContainerKey, con)

    this.setInputContainerKeys(List(defaultContainerKey))
  }
  
  def setReencodeFieldSetting(value: ReEncodeFieldValue): ReEncodeField = set(reencodeFieldSetting, value)
  /**
   * No default is set here, so the setting reaches the stream only if setReencodeFieldSetting is
   * called.
   */
  val reencodeFieldSetting: ReEncodeFieldParam  = 
    new ReEncodeFieldParam(this, "reencodeFieldSetting", "")
  
  /**
   * Shares the same container manager, but the uid falls back to a new random default; parameter
   * values are carried over through setAllParams.
   */
  override def copy(extra: ParamMap): ReEncodeField = {
    new ReEncodeField(manager).setAllParams(this.extractParamMap(extra))
  }

  override def impleTransform(df: DataFrame): DataFrame = impleTransform(df, this.extractParamMap())

  /**
   * The data model XML is built once on the driver and captured by the closure, so every partition
   * receives the same string; the output schema comes from transformSchema, which derives it from
   * the same stream definition.
   */
  override def impleTransform(df: DataFrame, params: ParamMap): DataFrame = {
    val dataModelXml = df.dataModel.toXmlString()
    val rows: RDD[Row] = df.rdd.mapPartitions { iter =>
      reencodeFieldIt(dataModelXml, params)(iter)
    }
    df.sqlContext.createDataFrame(rows, transformSchema(df.schema))
  }

  /**
   * The stream has a single component whose id and module come from afComponentId and afModuleId;
   * both its data and its container connections link that component to "application". The empty
   * map is passed to ParameterUtils.paramsToAF alongside the params.
   */
  protected def reencodeFieldStream(params: ParamMap): ExecutionStream = {
    val paramMap = Map.empty[String, String]
    new ExecutionStream.Builder()
      .setComponents(
        new Components(
          new StreamComponent.Builder().setComponentId(afComponentId)
            .setModuleId(afModuleId)
            .setParameters(ParameterUtils.paramsToAF(params, paramMap))
            .setId(afComponentId).build()))
      .setDataConnections(
        new DataConnections()
          .connect(afComponentId, "application"))
      .setContainerConnections(
        new ContainerConnections()
          .connect(afComponentId, "application"))
      .build()
  }

  /**
   * A fresh stream is built for each partition from the same params, and the partition's rows are
   * run through it with the input containers and the data model XML.
   */
  private def reencodeFieldIt(dm: String, params: ParamMap)(in: Iterator[Row]): Iterator[Row] = {
    val stream = reencodeFieldStream(params)
    ExecutionUtils.executeAFStream(in, this.inputContainers.toSeq, dm, stream)
  }
  
  override def transformSchema(schema: StructType): StructType = {
    // An empty container list is passed on as None rather than Some(Nil).
    val ic = this.inputContainers match {
              case Nil => None
              case cons => Some(cons)
            }
    ExecutionUtils.getExecutionDataModel(schema.toDataModel, ic, None, reencodeFieldStream(this.extractParamMap()), true).map { dm =>
      dm.toSchema
    }.getOrElse(schema)
  }
}

case class ReEncodeFieldValue(reencodeFieldNameList:List[String],
    nominalField: Option[NominalField] = None,
    ordinalFields: List[OrdinalField] = Nil,
    flagFields: List[FlagField] = Nil)  {
  
  private[spss] def toAF: Parameter = {
    // The name list, ordinal list and flag list are always included, even when empty, so a value
    // with no nominal field yields a struct of three parameters.
    var params: List[Parameter] = List(
      new Parameter("reencodeFieldNameList", new ListParamValue(reencodeFieldNameList.map { s => new StringParamValue(s) }: _*)),
      new Parameter("ordinalFieldSetting", new ListParamValue(ordinalFields.map {o => o.toAF }: _*)),
      new Parameter("flagFieldSetting", new ListParamValue(flagFields.map {f => f.toAF }: _*)))
    // nominalFieldSetting is appended only when nominalField is defined, giving four parameters in
    // that case.
    params = nominalField match {
      case n if n.isEmpty => params
      case _ => params ++ List(new Parameter("nominalFieldSetting", nominalField.get.toAF))
    }
    new Parameter("reencodeFieldSetting", new StructParamValue(params:_*))
  }
}

object ReEncodeFieldValue {
  def jValueEncode(value: ReEncodeFieldValue): JValue = {
    // Only reencodeFieldNameList is always written; the other fields are paired with JNothing when
    // absent or empty, and json4s leaves JNothing fields out of the rendered output.
    val json = (("reencodeFieldNameList" -> value.reencodeFieldNameList.map(JString(_)))
        ~ (value.nominalField.isDefined match {
            case true => ("nominalField" -> NominalField.jValueEncode(value.nominalField.get))
            case _ => ("" -> JNothing)
          })
        ~ (value.ordinalFields.nonEmpty match {
            case true => ("ordinalFields" -> JArray(value.ordinalFields.map(OrdinalField.jValueEncode(_))))
            case _ => ("" -> JNothing)
          })
        ~ (value.flagFields.nonEmpty match {
            case true => ("flagFields" -> JArray(value.flagFields.map(FlagField.jValueEncode(_))))
            case _ => ("" -> JNothing) 
          }))
    render(json)
  }
  
  /**
   * Mirrors jValueEncode: a missing nominalField key gives None, and missing ordinalFields or
   * flagFields keys give Nil, so an encoded and decoded value compares equal.
   */
  def jValueDecode(jValue: JValue): ReEncodeFieldValue = {
    implicit val formats = DefaultFormats
    val reencodeFieldNameList = (jValue \ "reencodeFieldNameList").extract[List[String]]
    val nominalField = (jValue \ "nominalField") match {
      case JNothing => None
      case v =>  Some(NominalField.jValueDecode(v))
    }
    val ordinalFields = (jValue \ "ordinalFields") match {
      case JNothing => Nil
      case v => {
        // children lists the elements of the JSON array, and each element is decoded on its own.
        v.children.map { s => OrdinalField.jValueDecode(s) } 
      }
    }
    val flagFields = (jValue \ "flagFields") match {
      case JNothing => Nil
      case v => {
        v.children.map { f => FlagField.jValueDecode(f) }  
      }
    }
    new ReEncodeFieldValue(reencodeFieldNameList, nominalField, ordinalFields,flagFields)
  }
}

case class NominalField(containerNameList: List[String])  {
  /**
   * Produces a struct with a single list parameter, containerNameList, whose entries are string
   * values.
   */
  private[spss] def toAF: ParamValue = {
    new StructParamValue(new Parameter("containerNameList"
        , new ListParamValue(containerNameList.map { s => new StringParamValue(s) }: _*)))
  }
}

object NominalField {
  
  def jValueEncode(value: NominalField): JValue = {
    render("containerNameList" -> value.containerNameList.map(JString(_)))
  }
  
  /**
   * A missing containerNameList key yields an empty list, because children of JNothing is empty.
   */
  def jValueDecode(jValue: JValue): NominalField ={
    implicit val formats = DefaultFormats
    val containerNameList = (jValue \ "containerNameList").children.map{m => m.extract[String] }
    new NominalField(containerNameList)
  }
}

/**
 * An ordinal field pairs a field name with an ordered list of values; toAF keeps that list order.
 */
case class OrdinalField(fieldName:String, valueOrderList:List[String]) {
  private[spss] def toAF: ParamValue = {
    new StructParamValue(new Parameter("fieldName", new StringParamValue(fieldName))
        , new Parameter("valueOrderList", new ListParamValue(valueOrderList.map { s => new StringParamValue(s)}: _*)))
  }
}

object OrdinalField {
  def jValueEncode(value: OrdinalField): JValue = {
    val json = ("fieldName" -> value.fieldName) ~ ("valueOrderList" -> value.valueOrderList)
    render(json)
  }
  
  /**
   * fieldName is extracted directly, while valueOrderList is read through children, so a missing
   * list decodes as empty.
   */
  def jValueDecode(jValue: JValue): OrdinalField = {
    implicit val formats = DefaultFormats
    val fieldName = (jValue \ "fieldName").extract[String]
    val valueOrderList = (jValue \ "valueOrderList").children.map { s => s.extract[String] }
    new OrdinalField(fieldName, valueOrderList)
  }
}

/**
 * Has the same shape and the same parameter and JSON layout as OrdinalField; only the key it is
 * listed under in ReEncodeFieldValue tells the two apart.
 */
case class FlagField(fieldName:String, valueOrderList:List[String]) {
  private[spss] def toAF: ParamValue = {
    new StructParamValue(new Parameter("fieldName", new StringParamValue(fieldName))
        , new Parameter("valueOrderList", new ListParamValue(valueOrderList.map { s => new StringParamValue(s)}: _*)))
  }
}

object FlagField {
  def jValueEncode(value: FlagField): JValue = {
    val json = ("fieldName" -> value.fieldName) ~ ("valueOrderList" -> value.valueOrderList)
    render(json)
  }
  
  def jValueDecode(jValue: JValue): FlagField = {
    implicit val formats = DefaultFormats
    val fieldName = (jValue \ "fieldName").extract[String]
    val valueOrderList = (jValue \ "valueOrderList").children.map { s => s.extract[String] }
    new FlagField(fieldName, valueOrderList)
  }
  
}

/**
 * Param holding a [[ReEncodeFieldValue]], stored as JSON.
 */
class ReEncodeFieldParam(parent: Identifiable, name: String, doc: String,
    isValid: ReEncodeFieldValue => Boolean = (in: ReEncodeFieldValue) => true)
  extends Param[ReEncodeFieldValue](parent, name, doc, isValid) {

  /**
   * Writes the setting as compact single-line JSON.
   */
  override def jsonEncode(value: ReEncodeFieldValue): String = {
    compact(render(ReEncodeFieldValue.jValueEncode(value)))
  }

  /**
   * The JSON is parsed and then decoded by ReEncodeFieldValue.jValueDecode, so it must have the
   * key layout that jValueEncode writes.
   */
  override def jsonDecode(json: String): ReEncodeFieldValue = {
    ReEncodeFieldValue.jValueDecode(parse(json))
  }
}
