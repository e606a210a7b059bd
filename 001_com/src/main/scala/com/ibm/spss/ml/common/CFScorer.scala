/*
 * Turns a Spark model into a scorer whose stream has one component, built from module cf_scoring
 * and component scoring. The model's params are converted with ParameterUtils.paramsToAF and
 * passed to that component, and its output is connected to "application".
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.Model
import org.apache.spark.ml.param.ParamMap
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.ibm.spss.utils.ParameterUtils
import com.qualara.analyticframework.api.stream.StreamComponent
import com.qualara.analyticframework.api.stream.Components
import com.qualara.analyticframework.api.stream.DataConnections

private[spss] trait CFScorer[T <: Scorer[T]] extends Model[T] with Scorer[T] {
  
  val moduleId = "cf_scoring"
  
  val componentId = "scoring"
  
  override protected def scoringStream(params: ParamMap): ExecutionStream = {
    
    new ExecutionStream.Builder()
        .setComponents(
            new Components(new StreamComponent.Builder().setModuleId(moduleId).setComponentId(componentId)
                .setParameters(ParameterUtils.paramsToAF(params)).setId("scoring").build()))
        .setDataConnections(new DataConnections().connect("scoring", "application"))
        .build()
  }
  
}
