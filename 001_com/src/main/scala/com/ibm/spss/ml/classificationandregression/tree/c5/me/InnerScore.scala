/*
 * Scores one record against a C5 tree, returning the predicted class as a Double and the node
 * whose id the classifier reports; a null lookup stays null through the cast.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.me

import org.apache.spark.mllib.regression.LabeledPoint
import com.ibm.spss.ml.classificationandregression.tree.c5.C5Model
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Node
import com.ibm.spss.ml.classificationandregression.tree.c5.prune.Classify

object InnerScore {
  def score(model: C5Model, record: LabeledPoint): (Double, Node) = {
    val (prediction, probabilities, probability, confidences, confidence, nodeId) = Classify.treeClassify(model.metadata, record.features, model.rootNode)
    val leaf = model.rootNode.findNodeById(nodeId).asInstanceOf[Node]
    (prediction.toDouble, leaf)
  }
}
