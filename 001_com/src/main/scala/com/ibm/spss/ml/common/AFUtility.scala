/*
 * Runs one AF component as a single-component execution stream and keeps what it returns for later
 * reading. The component's "application" port is wired to input containers and to the collected
 * rows of inputData, each only when present. Parameters come from the Spark param map, renamed
 * through paramNameMap. run must be called first; before that, outputData and outputDataModel give
 * Failure and containers gives an empty list.
 */
package com.ibm.spss.ml.common

import scala.util.Failure
import scala.util.Success
import scala.util.Try

import org.apache.spark.ml.param.Params
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.Row

import com.ibm.spss.utils.ParameterUtils
import com.ibm.spss.utils.ParamsSpec
import com.qualara.analyticframework.api.parameters.Parameters
import com.qualara.analyticframework.api.stream.Components
import com.qualara.analyticframework.api.stream.ContainerConnections
import com.qualara.analyticframework.api.stream.DataConnections
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.api.stream.StreamComponent
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.datamodel.DataModel

import com.ibm.spss.utils.ExecutionUtils

/**
 * Utility class to run AF against data frame and generate data frame
 */
private[ibm] trait AFUtility extends Params with ContainerCapability with ParamsSpec with Containers {
  /** ModuleId of the AF director */
  protected def afModuleId: String

  /** ComponentId of the AF director */
  protected def afComponentId: String

  /** input DataFrame */
  protected val inputData: Option[DataFrame] = None

  /**
   * Set by run from the stream result; None until run is called.
   */
  private var outData: Option[Array[Row]] = None

  private var outDataModel: Option[DataModel] = None

  /**
   * Assigned only when the stream returns a container channel, so a run without one leaves the
   * previous value in place.
   */
  private var outContainers: Option[Seq[Container]] = None

  /** Run the utility */
  def run = {
    val builder = new ExecutionStream.Builder()
      .setComponents(new Components(new StreamComponent.Builder()
        .setComponentId(afComponentId)
        .setModuleId(afModuleId)
        .setParameters(afParams)
        .setId(afComponentId)
        .build()))
    if (!inputContainers.isEmpty) {
      builder.setContainerConnections(new ContainerConnections()
        .connect(afComponentId, "application"))
    }

    // Both stay None when there is no input frame, which executeAFStream receives as "no data".
    var data: Option[Iterator[Row]] = None
    var dm: Option[String] = None
    if (!inputData.isEmpty) {
      builder.setDataConnections(new DataConnections()
        .connect(afComponentId, "application"))
      // collect() brings every row to the driver, so the whole input must fit in driver memory.
      data = Some(inputData.get.collect().iterator)
      dm = Some(inputData.get.dataModel.toXmlString)
    }
    val ic = inputContainers
    // The result tuple holds an optional container channel, then the data model, then the rows.
    val streamResult = ExecutionUtils.executeAFStream(data, if (ic.isEmpty) None else Some(ic), dm, builder.build())
    if (!streamResult._1.isEmpty) {
      outContainers = Some(ExecutionUtils.containerChannelToContainers(streamResult._1.get))
    }
    // Overwritten on every run, even with None.
    outDataModel = streamResult._2
    outData = streamResult._3

    // Returns this, so calls can chain, e.g. run.outputData.
    this
  }

  /** Maps spark parameter names to AF parameter names */
  protected val paramNameMap: Map[String, String] = Map.empty

  /** Parameters to the transformer */
  protected def afParams: Parameters = ParameterUtils.paramsToAF(extractParamMap, paramNameMap)

  /** Output data model */
  def outputDataModel: Try[DataModel] = if (outDataModel.isDefined) Success(outDataModel.get) else Failure(DataModelNotFound(""))

  /** Equivalent to the output data frame of the transformer */
  def outputData: Try[Iterator[Row]] = if (outData.isDefined) Success(outData.get.toIterator) else Failure(DataNotFound(""))

  override def containers = if (outContainers.isDefined) outContainers.get else List.empty
}
