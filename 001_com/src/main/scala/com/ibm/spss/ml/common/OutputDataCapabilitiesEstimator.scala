package com.ibm.spss.ml.common

import com.ibm.spss.utils.ExecutionUtils
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import org.apache.spark.ml.Model
import org.apache.spark.sql.DataFrame

/**
  * Estimators that produce output data should derive from this trait
  * @tparam M The model specific to the estimator
  */
private[spss] trait OutputDataCapabilitiesEstimator[M <: Model[M]] extends AFEstimator[M]
  with OutputDataCapability {
  /**
   * This is None until run has called preprocessResult.
   */
  private var out: Option[DataFrame] = None

  def outputData = out

  /**
   * The output DataFrame is captured here because run calls this before executionCleanup removes
   * the context path.
   */
  override protected def preprocessResult(result: DirectorExecutionResults): Unit = {
    out = ExecutionUtils.executionResultsToDataFrame(result)
  }
}
