package com.ibm.spss.ml.common

import java.util.Locale

import scala.collection.JavaConverters.seqAsJavaListConverter

import org.apache.log4j.Logger
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.SQLContext

import com.ibm.spss.ml.utils.SPSSDefaultWritable
import com.ibm.spss.utils.ParameterUtils
import com.ibm.spss.utils.ParamsSpec
import com.qualara.analyticframework.api.MsgType
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorrunner.DirectorExecutionListener
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.utilities.path.Path
import com.qualara.utilities.strings.StringUtils

import com.ibm.spss.afdirectors.AFController
import com.ibm.spss.dataframe.DataFrameResult
import com.qualara.datamodel.DataModel
import com.ibm.spss.utils.ExecutionUtils

/**
 * An implementation for transformers that run AF directors
 */
private[spss] trait AFTransformer extends ImpleTransformer with SPSSTransformer with ParamsSpec with Containers
  with SPSSDefaultWritable[AFTransformer] {
  protected val logger = Logger.getLogger(classOf[AFTransformer])

  /** ModuleId of the AF director */
  protected def afModuleId: String

  /** ComponentId of the AF director */
  protected def afComponentId: String

  /** Runner for the AF director */
  protected def directorRunner = AFRunner
  /**
   * Convert spark parameter name to AF parameter name
   * Subclass that wraps an AF director should override it.
   */
  protected val paramNameMap: Map[String, String] = Map.empty

  /**
   * Run the AF director
   * @param df Data frame for the input port
   * @param dm data model for the input port
   * @return 
   * 		Result of the director execution, including output data frames and models
   */
  protected def runAF(df: Seq[DataFrame], dm: DataModel)(implicit ctx: SQLContext): DirectorExecutionResults = {
    val dr = directorRunner
    val director = dr.getPluginProvider.getDirector(afModuleId, afComponentId);
    if (director == null) {
      logger.error("Unknown director " + afModuleId+":"+afComponentId);
      throw new IllegalArgumentException("Unknown director " + afModuleId + ":" + afComponentId)
    }
    log.info(s"Input data model ${dm.toXmlString}")
    // The context path goes under SERVICE_HOME/tmp when that variable is set, else under /tmp. A
    // fresh GUID subdirectory per run keeps runs apart, e.g. /opt/svc/tmp/<guid> when SERVICE_HOME
    // is /opt/svc.
    var tempPath = System.getenv("SERVICE_HOME");
    if (tempPath == null)
      tempPath = "/tmp"
    else
      tempPath = tempPath + "/tmp";
    // Each input frame becomes one DataFrameResult in input order. Spark parameter names are
    // renamed through paramNameMap before reaching the director.
    val builder = new DirectorWork.Builder()
      .setDirector(director)
      .setInputDataModel(dm)
      .setParameters(ParameterUtils.paramsToAF(afParams, paramNameMap))
      .setContextPath(new Path(tempPath + "/" + StringUtils.generateGUID()))
      .setData(new DirectorExecutionResults(df.map(new DataFrameResult(_)).asJava))
      .setExecutionListener(new DirectorExecutionListener {
        // Director messages are forwarded to log4j at the matching level, localized with the JVM
        // default locale.
        override def onMessage(moduleId: String, entityId: String, message: com.qualara.analyticframework.api.Message) {
          message.getMsgType() match {
            case MsgType.TRACE => logger.trace(message.getLocMsg().getLocalizedMessage(Locale.getDefault()))
            case MsgType.INFO => logger.info(message.getLocMsg().getLocalizedMessage(Locale.getDefault()))
            case MsgType.WARN => logger.warn(message.getLocMsg().getLocalizedMessage(Locale.getDefault()))
          }
        }
      });
    // The input container channel is attached only when this transformer has input containers.
    val inc = inputContainers
    if (!inc.isEmpty) {
      builder.setInputContainers(ExecutionUtils.containersToContainerChannel(inc))
    }
    val dw = builder.build()
    try {
      val res = AFController.executeDirector(dw)(dr, ctx)
      // The key filter accepts every key, so all output containers are kept. They are exported under
      // this transformer's uid, which is the key later stages import them by.
      val cons = ExecutionUtils.extractContainerChannel(res)
      val outCons = ExecutionUtils.containerChannelToContainers(cons, (key: String) => true)
      if (!outCons.isEmpty) {
        manager.exportContainers(uid, outCons)
      }
      res
    } finally {
      // Removes the per-run context directory built above, whether or not execution and
      // container extraction succeeded.
      ExecutionUtils.executionCleanup(dw.getContextPath())(ctx) // clean up the execution context path
    }
  }

  /**
   * Get the AF parameters from the extracted param map of this instance
   */
  protected def afParams: ParamMap = {
    // This includes default values as well as explicitly set ones.
    extractParamMap()
  }
}
