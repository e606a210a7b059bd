/*
 * Runs the "sdc" module on one DataFrame and returns its output data, keeping the containers the
 * run produced. impleTransform passes the frame and its schema, converted to a data model, to
 * runAF. It then saves the result's containers in outputContainers and pulls out the output frame.
 * statJSON and containers read that saved state, so they only hold results after a transform.
 */
package com.ibm.spss.ml.datapreparation

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import scala.util.Success
import org.apache.spark.ml.param.{ IntParam, ParamMap, StringArrayParam, Param }
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql._
import org.apache.spark.sql.types.StructType
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.utils.ExecutionUtils._
import com.ibm.spss.utils.ContainersUtils

/**
 * Defaults give a local container manager and a random uid prefixed "sdc".
 */
case class SparseDataConverter(
  override val manager: ContainerStateManager = LocalContainerManager(),
  override val uid: String = Identifiable.randomUID("sdc")
) extends ImpleTransformer with AFTransformer with ContainerCapability {

  protected def afModuleId: String = "sdc"
  protected def afComponentId: String = "sdc"

  /**
   * The copy keeps this manager but gets a fresh uid, so it holds no containers until it is
   * transformed.
   */
  override def copy(extra: ParamMap): SparseDataConverter =
    new SparseDataConverter(manager).setAllParams(this.extractParamMap(extra))

  /**
   * Replaced on each transform; it stays Nil until the first one.
   */
  private var outputContainers: Seq[Container] = Nil

  /**
   * The parameters on this and the next lines have private setters, so only this class can set
   * them.
   */
  private val mrJobType = new Param[String](this, "mrJobType", "")

  private def setMrJobType(value: String): SparseDataConverter = set(mrJobType, value)

  private val numOfRecordsPerReducer = new IntParam(this, "numOfRecordsPerReducer", "")

  private def setNumOfRecordsPerReducer(value: Int): SparseDataConverter = set(numOfRecordsPerReducer, value)

  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")

  def setInputFieldList(value: Array[String]): SparseDataConverter = set(inputFieldList, value)

  override def impleTransform(df: DataFrame, param: ParamMap): DataFrame = this.impleTransform(df)

  override def impleTransform(df: DataFrame): DataFrame = {
    directorRunner
    val ctx = df.sqlContext
    val result = runAF(List(df), df.schema.toDataModel)(ctx)
    val cons = extractContainerChannel(result)
    // The predicate accepts every container, so all containers from the run are kept.
    outputContainers = containerChannelToContainers(cons, _ => true)
    executionResultsToDataFrame(result) match {
      case Some(out) => out
      // Fails when the run yields no output frame, rather than returning null.
      case None      => { throw new Exception("Cannot get the output data frame") }
    }
  }

  //no transform schema; statistics are offered through statJSON
  override def transformSchema(df: StructType): StructType = df

  def statJSON(): String = {
    // keep only the containers holding JSON content
    val ce = containers.filter(p => p.containerMeta match {
      // Containers whose metadata could not be read are left out.
      case Success(meta: ContainerMeta) => meta.props.get("mime-type").get == "application/json"
      case _ => false
    })

    // Returns null when no JSON container exists, which includes before any transform.
    if (ce.isEmpty) null
    else {
      // Uses the first entry name of the first JSON container, but extracts that entry from all
      // saved containers and returns the last string found.
      val names = ce.head.containerEntriesNames
      val jsonStrs = ContainersUtils.extract(containers, Seq(names.head))
      jsonStrs.last
    }
  }

  def containers: Seq[Container] = outputContainers
}

/**
 * The companion supplies the default reader and a no-argument constructor.
 */
object SparseDataConverter extends SPSSDefaultReadable[SparseDataConverter] {
  def apply(): SparseDataConverter = new SparseDataConverter()
}
