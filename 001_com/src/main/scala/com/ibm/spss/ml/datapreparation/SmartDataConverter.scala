package com.ibm.spss.ml.datapreparation

import com.ibm.spss.ml.common._
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.utils.ExecutionUtils
import org.apache.spark.ml.Transformer
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql._
import org.apache.spark.sql.types._

case class SmartDataConverter(override val manager: ContainerStateManager) extends Transformer
  with AFTransformer with ContainerCapability {

  override val uid = Identifiable.randomUID("sdc")

  override protected def afModuleId = "sdc"

  override protected def afComponentId = "sdc"

  override def copy(extra: ParamMap): SmartDataConverter =
    // The copy keeps this instance's manager but gets a new random uid, and starts with no output
    // containers.
    new SmartDataConverter(manager).setAllParams(extractParamMap(extra)).asInstanceOf[SmartDataConverter]

  // Output container of this transformer (will be filled after transforming)
  private var outputContainers: Seq[Container] = Seq()

  private val mrJobType: Param[String] = new Param(
    this, "mrJobType", "")

  private def setMrJobType(value: String): SmartDataConverter = set(mrJobType, value)

  private val numOfRecordsPerReducer: IntParam = new IntParam(
    this, "numOfRecordsPerReducer", "")

  private def setNumOfRecordsPerReducer(value: Int): SmartDataConverter = set(numOfRecordsPerReducer, value)

  val inputFieldList: StringArrayParam = new StringArrayParam(
    this, "inputFieldList", "")

  def setInputFieldList(value: Array[String]): SmartDataConverter = set(inputFieldList, value)

  /**
    * Transform a data frame.
    *
    * @param df The data frame is used for transforming.
    * @return The dataset that comes after transforming.
    */
  def transform(df: DataFrame): DataFrame = {
    directorRunner()

    val ctx = df.sqlContext
    val result = runAF(Seq(df), df.schema.toDataModel, ctx)
    // Keep the output containers so they are available after transforming
    val cons = ExecutionUtils.extractContainerChannel(result)
    // The always-true filter keeps every container in the channel. Each call replaces the previous
    // list, so containers reflects only the latest transform, and it is set before the data frame
    // check below can throw.
    outputContainers = ExecutionUtils.containerChannelToContainers(cons, out => true)
    // Get data frame
    ExecutionUtils.executionResultsToDataFrame(result) match {
      case Some(out) => out
      // Reached when the results hold no data frame; by then outputContainers has already been
      // replaced.
      case _ => throw new Exception("Cannot get the output data frame")
    }
  }

  /**
    * :: DeveloperApi ::
    *
    * Derive the output schema from the input schema.
    *
    * @param df The input schema to this [[Transformer]].
    * @return The output schema for this [[Transformer]].
    */
  def transformSchema(df: StructType): StructType =
    // The schema is passed through unchanged.
    df

  /**
    * Returns a sequence of container(s) of the data frame that
    * come through the transforming process.
    *
    * @return a sequence of container(s)
    */
  override def containers: Seq[Container] = outputContainers
}

object SmartDataConverter {
  def apply() = new SmartDataConverter(LocalContainerManager())
}
