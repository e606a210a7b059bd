/*
 * Provides a Spark ML estimator that produces a tree model: fit creates a fresh CARTModel, points
 * it back at this estimator and copies param values onto it without reading the dataset. Each CART
 * or CARTModel instance gets its own random uid.
 */
package com.ibm.spss.ml.classificationandregression.tree

import org.apache.spark.ml.util.Identifiable
import org.apache.spark.ml.Estimator
import org.apache.spark.sql.DataFrame
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.sql.types._
import org.apache.spark.Logging
import org.apache.spark.ml.Model
import com.ibm.spss.ml.common.PMMLWriter
import org.apache.spark.SparkContext
import com.ibm.spss.ml.common.StatXMLWriter

// uid is an early definition so that it is set before the params are created
case class CART() extends {
  override val uid: String = Identifiable.randomUID("ClassificationAndRegressionTree")
} with Estimator[CARTModel] with CARTParams with Logging {

  override def fit(dataset: DataFrame): CARTModel = {
    // Set values on the model from the estimator
    val model: CARTModel = new CARTModel()
    // setParent links the model back to this estimator, and copyValues then copies onto it the
    // values of any params the model also defines, returning the model.
    copyValues(model.setParent(this))

  }

  override def copy(extra: ParamMap): CART = {
    // copyValues applies the extra ParamMap on top of this estimator's values, so a copy keeps
    // current settings with overrides but gets a new uid.
    copyValues(new CART(), extra)
  }

  override def transformSchema(schema: StructType): StructType = {
    schema
  }

}

case class CARTModel() extends {
  override val uid: String = Identifiable.randomUID("ClassificationAndRegressionTreeModel")
} with Model[CARTModel] with PMMLWriter with StatXMLWriter {

  override def transform(dataset: DataFrame): DataFrame = {
    dataset
  }

  override def transformSchema(schema: StructType): StructType = {
    schema
  }

  override def copy(extra: ParamMap): CARTModel = {
    copyValues(new CARTModel(), extra)
  }

  override def writePMML(localPath: String): Unit = {}

  override def writePMML(sc: SparkContext, path: String): Unit = {}

  override def writeStatXML(localPath: String): Unit = {}

  override def writeStatXML(sc: SparkContext, path: String): Unit = {}

}
