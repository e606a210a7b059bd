/*
 * Runs an analytic-framework component over a Spark DataFrame as a transformer. impleTransform
 * turns the input's data model into XML once on the driver, then each partition builds its own
 * stream from the params and feeds its rows through ExecutionUtils.executeAFStream.
 * transformSchema builds the same stream to ask for the output data model and falls back to the
 * input schema when none comes back.
 */
package com.ibm.spss.ml.utils

import com.ibm.spss.datamodel.implicits.DataModelImplicits.{DataModelImplicitsClass, SchemaImplicitsClass, StructImplicitsClass}
import com.ibm.spss.ml.common.{ContainerStateManager, Containers, ImpleTransformer, SPSSTransformer}
import com.ibm.spss.utils.ParameterUtils.paramsToAF
import com.ibm.spss.utils.{ExecutionUtils, ParamsSpec}
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.api.stream.StreamComponent
import com.qualara.analyticframework.api.stream.Components
import com.qualara.analyticframework.api.stream.ContainerConnections
import com.qualara.analyticframework.api.stream.DataConnections
import org.apache.spark.ml.param.{ParamMap, BooleanParam}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StructType

case class UpdateDatasetSummaries (
    override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("update-dataset-summaries"))
  extends ImpleTransformer with SPSSTransformer with ParamsSpec with SPSSDefaultParamsWritable with Containers {

  protected def afModuleId: String = "updateDatasetSummaries"
  protected def afComponentId: String = "updateDatasetSummaries"

  /**
   * No default is set here; its value reaches the stream only through the ParamMap given to
   * paramsToAF.
   */
  val updateSummaries = new BooleanParam(this, "IfUpdateAllSummaries", "")

  /** @group setParam */
  def setUpdateSummaries(value: Boolean): UpdateDatasetSummaries = set(this.updateSummaries, value)

  override def copy(extra: ParamMap): UpdateDatasetSummaries = {
    // The uid is not passed on, so the copy gets a new random uid; entries in extra override this
    // instance's params.
    new UpdateDatasetSummaries(this.manager)
      .setAllParams(this.extractParamMap(extra))
  }

  def impleTransform(df:DataFrame): DataFrame = impleTransform(df, this.extractParamMap())

  def impleTransform(df:DataFrame, params: ParamMap): DataFrame = {
    // Computed once on the driver so that executors receive only this string, not the DataFrame.
    val dataModelXml = df.dataModel.toXmlString
    // Because run is curried, run(dataModelXml, params) is already the Iterator[Row] =>
    // Iterator[Row] that mapPartitions expects.
    val rows = df.rdd.mapPartitions(run(dataModelXml, params))
    df.sqlContext.createDataFrame(rows, this.transformSchema(df.schema))
  }

  /**
   * The one component's id doubles as its node id, and both its data and container links go to
   * "application".
   */
  protected def buildStream(params: ParamMap): ExecutionStream = new ExecutionStream.Builder()
    .setComponents(
      new Components(
        new StreamComponent.Builder()
          .setComponentId(this.afComponentId)
          .setModuleId(this.afModuleId)
          .setParameters(paramsToAF(params, Map.empty[String,String]))
          .setId(this.afComponentId)
          .build))
    .setDataConnections(
      new DataConnections()
        .connect(this.afComponentId, "application"))
    .setContainerConnections(
      new ContainerConnections()
          .connect(this.afComponentId, "application"))
    .build

  private def run(dm: String, params: ParamMap)(in: Iterator[Row]): Iterator[Row] = {
    // Built inside each partition on the executor rather than shipped from the driver.
    val stream = this.buildStream(params)

    ExecutionUtils.executeAFStream(
      in,
      this.inputContainers,
      dm,
      stream
    )
  }

  def transformSchema(schema: StructType): StructType = {
    val containers = this.inputContainers
    // An empty container list is passed on as None.
    val ic = if (containers == Nil) None else Some(containers)
    ExecutionUtils.getExecutionDataModel(schema.toDataModel, ic, None, this.buildStream(this.extractParamMap()), true)
      .map(_.toSchema)
      .getOrElse(schema)
  }
}
