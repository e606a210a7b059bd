package com.ibm.spss.ml.common

import java.util.Locale

import com.ibm.spss.afdirectors.AFController
import org.apache.spark.sql.DataFrame
import com.ibm.spss.dataframe.DataFrameResult
import com.ibm.spss.datamodel.implicits.DataModelImplicits.DataModelImplicitsClass
import com.ibm.spss.utils.ExecutionUtils
import com.ibm.spss.utils.ParameterUtils
import com.ibm.spss.utils.ParamsSpec
import com.qualara.analyticframework.api.Message
import com.qualara.analyticframework.api.MsgType
import com.qualara.analyticframework.api.pull.ContainerChannel
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorrunner.DirectorExecutionListener
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.utilities.strings.StringUtils
import com.qualara.utilities.path.Path
import org.apache.log4j.Logger
import org.apache.spark.ml.param.Params
import org.apache.spark.sql.SQLContext

/**
  * DirectorUtility calls an analytic framework director, communicating
  * through containers.
  */
private[spss] trait DirectorUtility extends Params with ContainerCapability with ParamsSpec with Containers {

  protected val logger = Logger.getLogger(classOf[DirectorUtility])

  /**
   * Subclasses override this with Some to pass a DataFrame and its data model to the director.
   * With None, only the parameters and input containers are sent.
   */
  protected val inputData: Option[DataFrame] = None
  protected val afModuleId: String
  protected val afComponentId: String
  implicit val ctx: SQLContext

  protected def directorRunner = AFRunner

  /**
    * Run the director passing the parameters and input container
    * @return This DirectorUtility, with output containers
    */
  def run: DirectorUtility = {

    // hook up director
    val dr = directorRunner

    // The context directory is SERVICE_HOME/tmp, or /tmp when SERVICE_HOME is unset. Each run adds
    // a fresh GUID subdirectory, so runs never share a context path.
    var tempPath = System.getenv("SERVICE_HOME")
    if (tempPath == null)
      tempPath = "/tmp"
    else
      tempPath += "/tmp"
    val builder = new DirectorWork.Builder()
      .setDirector(dr.getPluginProvider.getDirector(afModuleId, afComponentId))
      .setParameters(ParameterUtils.paramsToAF(this.extractParamMap(), paramNameMap))
      .setContextPath(new Path(tempPath + "/" + StringUtils.generateGUID()))
      .setInputContainers(ExecutionUtils.containersToContainerChannel(inputContainers))
      .setExecutionListener(new DirectorExecutionListener() {

        /**
          * Log the messages from the director
          * @param moduleId The id of the AF Module
          * @param afmsg A message from the AF Director
          */
        def onMessage(moduleId: String, entityId: String, afmsg: Message): Unit = {
          afmsg.getMsgType match {
            case MsgType.TRACE => logger.trace(afmsg.getLocMsg().getLocalizedMessage(Locale.getDefault()))
            case MsgType.INFO => logger.info(afmsg.getLocMsg().getLocalizedMessage(Locale.getDefault()))
            case MsgType.WARN => logger.warn(afmsg.getLocMsg().getLocalizedMessage(Locale.getDefault()))
          }
        }
      })

    if (inputData.isDefined) {
      val df = inputData.get
      builder.setInputDataModel(df.dataModel)
        .setData(new DirectorExecutionResults(
          new DataFrameResult(df)))
    }

    val dw = builder.build()

    try {
      val result = AFController.executeDirector(dw)(directorRunner, ctx)

      // This must run before executionCleanup, so overrides can still read the result while its
      // context path exists.
      preprocessResult(result)

      val outputContainers: ContainerChannel = ExecutionUtils.extractContainerChannel(result)
      // This is the only place outContainers is set, so containers returns null until run has
      // finished.
      outContainers = ExecutionUtils.containerChannelToContainers(outputContainers)
    } finally {
      ExecutionUtils.executionCleanup(dw.getContextPath)(ctx)
    }

    // Returning this lets callers chain containers after run.
    this
  }

  /**
    * Derived classes may override preprocessResult to do any
    * local processing between obtaining the result and cleanup
    * @param result The director execution result
    */
  protected def preprocessResult(result: DirectorExecutionResults): Unit = {

  }

  /**
   * This stays null until run completes. It is replaced, not appended, on each later run.
   */
  private var outContainers: Seq[Container] = null

  /**
    *
    * @return Returns the processed containers
    */
  def containers: Seq[Container] = outContainers

  /**
   * This is passed with the extracted param map to ParameterUtils.paramsToAF. Subclasses override
   * it to supply name entries. It is empty by default.
   */
  protected val paramNameMap: Map[String, String] = Map.empty[String,String]
}
