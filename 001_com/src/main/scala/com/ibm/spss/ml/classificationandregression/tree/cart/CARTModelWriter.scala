/*
 * Saves a CARTModel as one compact JSON line in a text file under path/cartmodel. The line holds
 * the uid, encoded tree, evaluation results, metadata, risk standard error and params, and
 * CARTModelReader reads back these exact keys.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

import com.ibm.spss.ml.classificationandregression.tree.cart.me.EvaluationResult
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import org.apache.spark.ml.util._
import org.apache.spark.ml.param._
import org.apache.hadoop.fs.Path
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

private[spss] class CARTModelWriter(instance: CARTModel) extends MLWriter {

  override protected def saveImpl(path: String): Unit = {

    // extractParamMap includes defaults as well as explicitly set values, so every param is
    // written and later restored.
    val cartAllParams = instance.extractParamMap.toSeq
    val jsonCartAllParams = render(cartAllParams.map { case ParamPair(p, v) => p.name -> parse(p.jsonEncode(v)) }.toList)

    val cartModeJson = (
      ("uid" -> instance.uid) ~
      ("rootNode" -> Node.jValueEncode(instance.rootNode)) ~
      ("modelEvaluationResults" -> instance.modelEvaluationResults.toSeq.map(w => EvaluationResult.jValueEncode(w))) ~
      ("treeMetaData" -> TreeMetaData.jValueEncode(instance.treeMetaData)) ~
      ("riskEstimationStdErr" -> instance.riskEstimationStdErr) ~
      ("cartAllParams" -> jsonCartAllParams))

    val cartModelPath = new Path(path, "cartmodel").toString
    val cartModelJsonStr = compact(render(cartModeJson))
    // A single partition yields one part file whose first line is the whole model.
    sc.parallelize(Seq(cartModelJsonStr), 1).saveAsTextFile(cartModelPath)

  }
}
