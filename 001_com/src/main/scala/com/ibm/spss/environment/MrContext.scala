package com.ibm.spss.environment

import com.ibm.spss.dataframe.Constants
import org.apache.spark.sql.SQLContext

/**
 * The map and reduce task slots of the cluster behind a SQL context: executors times cores when
 * both are configured, else Spark's default parallelism (at least 1).
 */
case class MrContext(context: SQLContext) {

  private val conf = context.sparkContext.getConf

  private val slots = (conf.getOption(Constants.SPARK_EXECUTORS_NO), conf.getOption(Constants.SPARK_EXECUTOR_CORES_NO)) match {
    case (Some(executors), Some(cores)) => executors.toInt * cores.toInt
    case _ => context.sparkContext.defaultParallelism
  }

  val mappersNo: Int = math.max(1, slots)

  val reducersNo: Int = math.max(1, slots)
}
