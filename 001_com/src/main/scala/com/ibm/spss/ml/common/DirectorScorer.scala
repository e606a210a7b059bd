/*
 * Runs a model's scoring as an analytic-framework director over a Spark DataFrame. impleTransform
 * builds a DirectorWork from the frame's data model, the model's params, a fresh context directory
 * and the frame itself, and adds any input containers. It then executes the work and returns the
 * DataFrame found among the results. Containers produced by a run replace conSeq and are exposed
 * together with the input containers. The schema of the last successful output is cached for
 * transformSchema.
 */
package com.ibm.spss.ml.common

import java.util.Locale

import scala.collection.JavaConversions.iterableAsScalaIterable

import org.apache.log4j.Logger
import org.apache.spark.ml.Model
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType

import com.ibm.spss.afdirectors.AFController
import com.ibm.spss.dataframe.DataFrameResult
import com.ibm.spss.datamodel.implicits.DataModelImplicits.DataModelImplicitsClass
import com.ibm.spss.exception.TaskException
import com.ibm.spss.ml.utils.SPSSDefaultWritable
import com.ibm.spss.utils.ExecutionUtils.containerChannelToContainers
import com.ibm.spss.utils.ExecutionUtils.containersToContainerChannel
import com.ibm.spss.utils.ExecutionUtils.extractContainerChannel
import com.ibm.spss.utils.ExecutionUtils.executionCleanup
import com.ibm.spss.utils.ParameterUtils
import com.ibm.spss.utils.ParamsSpec
import com.qualara.analyticframework.api.Message
import com.qualara.analyticframework.api.MsgType
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorrunner.DirectorExecutionListener
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.utilities.path.Path
import com.qualara.utilities.strings.StringUtils

private[spss] trait DirectorScorer[T <: Model[T]] extends ImpleSPSSModel[T] with SPSSModel[T] with ParamsSpec with Containers with ContainerCapability
  with SPSSDefaultWritable[DirectorScorer[T]] {
  protected val logger = Logger.getLogger(classOf[DirectorScorer[T]])
  
  protected def afModuleId: String
  protected def afComponentId: String
  
  protected def directorRunner = AFRunner // platform default. see details in AFRunner 
  
  /**
   * Passed with the extracted param map to ParameterUtils.paramsToAF; it is empty by default, and
   * subclasses may override it.
   */
  protected val paramNameMap: Map[String, String] = Map()
  
  override def impleTransform(df: DataFrame): DataFrame = { 
    val runner = directorRunner
    val ctx = df.sqlContext
    // The context root is SERVICE_HOME/tmp when that variable is set, otherwise /tmp. Each run
    // adds a GUID-named subdirectory, e.g. /tmp/<guid>.
    val tempPath = if (System.getenv("SERVICE_HOME") != null) System.getenv("SERVICE_HOME") + "/tmp" else "/tmp"
    val builder: DirectorWork.Builder = new DirectorWork.Builder().setDirector(runner.getPluginProvider().getDirector(afModuleId, afComponentId))
    .setInputDataModel(df.dataModel)
    .setParameters(ParameterUtils.paramsToAF(this.extractParamMap, paramNameMap))
    .setContextPath(new Path(tempPath + "/" + StringUtils.generateGUID))
    .setData(new DirectorExecutionResults(new DataFrameResult(df)))
    .setExecutionListener(new DirectorExecutionListener() { 
      // Logs director messages at the matching log4j level, localized with the default locale.
      override def onMessage(moduleId: String, entityId: String, message: Message) {
        message.getMsgType match {
          case MsgType.TRACE => logger.trace(message.getLocMsg.getLocalizedMessage(Locale.getDefault))
          case MsgType.INFO => logger.info(message.getLocMsg.getLocalizedMessage(Locale.getDefault))
          case MsgType.WARN => logger.warn(message.getLocMsg.getLocalizedMessage(Locale.getDefault))
        }
      }
    })

    val inc = inputContainers
    // Input containers are attached only when at least one container key resolved to a container.
    if (!inc.isEmpty) builder.setInputContainers(containersToContainerChannel(inc))

    val dw: DirectorWork = builder.build
    // Cleanup sits in finally, so the context path is removed even when execution or result
    // handling throws.
    val dfResult = try {
    val result: DirectorExecutionResults = AFController.executeDirector(dw)(runner, ctx)

    preprocessResult(result)
    
    val conChan = extractContainerChannel(result) 
    // Each run replaces conSeq, so containers reflects only the latest execution.
    conSeq = containerChannelToContainers(conChan)

    result.find(_.isInstanceOf[DataFrameResult])
    } finally {
    executionCleanup(dw.getContextPath())(ctx)
    }
    
    // Takes the first DataFrameResult in the results. If there is none, throws a TaskException
    // naming the module and component.
    dfResult match {
      case Some(res) => 
        val df = res.asInstanceOf[DataFrameResult].df
        outputSchema = Some(df.schema)
        df
      case None => throw new TaskException(s"Unable to find data frame results of the executions $afModuleId:$afComponentId")
    }
  }
  
  private var outputSchema: Option[StructType] = None
  
  def transformSchema(schema: StructType): StructType = {
    // Returns the input schema unchanged until a transform has succeeded.
    outputSchema.getOrElse(schema)
  }

  /**
   * No-op hook that runs before the output containers are extracted.
   */
  protected def preprocessResult(result: DirectorExecutionResults): Unit = {}
  
  // Containers 
  private var conSeq: Seq[Container] = Nil
  def containers: Seq[Container] = inputContainers ++ conSeq
  
}
