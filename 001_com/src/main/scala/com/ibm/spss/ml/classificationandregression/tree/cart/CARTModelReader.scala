/*
 * Rebuilds a CARTModel from the single-line JSON that CARTModelWriter saves under the cartmodel
 * subdirectory. The tree, evaluation results, metadata, standard error and uid are decoded first.
 * The model is then constructed with that uid, and each saved param is set back by name.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

import com.ibm.spss.ml.classificationandregression.tree.cart.me.EvaluationResult
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata.TreeMetaData
import org.apache.spark.ml.util._
import org.apache.hadoop.fs.Path
import org.json4s._
import org.json4s.jackson.JsonMethods._

private[spss] class CARTModelReader extends MLReader[CARTModel] {

  override def load(path: String): CARTModel = {

    loadCARTModel(path)
  }

  def loadCARTModel(path: String): CARTModel = {

    val cartModelPath = new Path(path, "cartmodel").toString
    // Only the first line is read, since the writer puts the whole model on one line.
    val cartModelStr = sc.textFile(cartModelPath, 1).first()
    var cartModelJValue = parse(cartModelStr)

    implicit val format = DefaultFormats

    val rootNodeJValue = cartModelJValue \ "rootNode"
    val rootNode = Node.jValueDecode(rootNodeJValue)

    val modelEvaluationResultsArray = cartModelJValue \ "modelEvaluationResults" match {
      case JArray(modelEvaluationResultArr) => modelEvaluationResultArr.map(w => EvaluationResult.jValueDecode(w)).toArray
      // Any shape other than a JSON array throws NotImplementedError.
      case _ => ???
    }

    val treeMetaDataJValue = cartModelJValue \ "treeMetaData"
    val treeMetaData = TreeMetaData.jValueDecode(treeMetaDataJValue)
    val riskEstimationStdErr = (cartModelJValue \ "riskEstimationStdErr").extract[Double]
    val uid = (cartModelJValue \ "uid").extract[String]

    val instance = new CARTModel(rootNode, modelEvaluationResultsArray,
      treeMetaData, riskEstimationStdErr, uid)

    cartModelJValue \ "cartAllParams" match {
      case JObject(pairs) => {
        pairs.foreach {
          case (paramName, jsonValue) =>
            // getParam throws for a name the model does not define, so saved param names must
            // match the model's params.
            val param = instance.getParam(paramName)
            val value = param.jsonDecode(compact(render(jsonValue)))
            instance.set(param, value)
        }
      }
      // A missing or non-object cartAllParams fails the load, and the error message quotes the
      // whole JSON.
      case _ =>
        throw new IllegalArgumentException(s"Cannot recognize CARTModel Json: $cartModelStr.")
    }

    instance
  }
}
