/*
 * Fits a one-stage pipeline around a TwoStep clustering estimator built from two field lists and
 * three switches, and keeps those settings beside the fitted pipeline so they can be saved and
 * reloaded. The writer stores the settings as one JSON line under rMetadata and the pipeline under
 * pipeline, and the reader parses both back. The constructor is private, so instances come only
 * from fit, fitWithFormula or the reader.
 */
package com.ibm.spss.ml.r

import org.apache.spark.sql._
import org.apache.spark.ml._
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.apache.hadoop.fs.Path

import com.ibm.spss.ml.clustering._

// R wrapper of TwoStep
class TwoStepWrapper private (val pipeline : PipelineModel, 
    val inputFieldList : Array[String], val standardizeFieldList : Array[String],
    val autoClustering : Boolean = true, val featureSelection : Boolean = true, val outlierHandling : Boolean = true,
    val paramMap : ParamMap) extends MLWritable {
  
  override def write : MLWriter = new TwoStepWrapper.TwoStepWrapperWriter(this)
  
  def transform(df : DataFrame) : DataFrame = {
	pipeline.transform(df)
  }
  
}

object TwoStepWrapper extends MLReadable[TwoStepWrapper]{
  
  class TwoStepWrapperWriter(instance : TwoStepWrapper) extends MLWriter {
    override def saveImpl(path : String) : Unit = {
      val rMetadataPath = new Path(path, "rMetadata").toString
      val pipelinePath = new Path(path, "pipeline").toString

      val rMetadata = ("class" -> instance.getClass.getName) ~
                        ("inputFieldList" -> instance.inputFieldList.toSeq) ~
                        ("standardizeFieldList" -> instance.standardizeFieldList.toSeq) ~
                        ("autoClustering" -> instance.autoClustering) ~
                        ("featureSelection" -> instance.featureSelection) ~
                        ("outlierHandling" -> instance.outlierHandling)
      // Field lists are written as JSON arrays and the switches as booleans; paramMap is not
      // written, so the reader passes null for it.
      sc.parallelize(Seq(compact(render(rMetadata))), 1).saveAsTextFile(rMetadataPath)

      instance.pipeline.save(pipelinePath)
    }
  }
  
  class TwoStepWrapperReader extends MLReader [TwoStepWrapper] {
      
    override def load(path : String) : TwoStepWrapper = {
      implicit val format = DefaultFormats

      val rMetadata = parse(sc.textFile(new Path(path, "rMetadata").toString, 1).first())
      val pipeline = PipelineModel.load(new Path(path, "pipeline").toString)

      // Arguments are positional, so the three switches must follow the field lists in the
      // constructor's order.
      new TwoStepWrapper(pipeline, (rMetadata \ "inputFieldList").extract[Array[String]],
          (rMetadata \ "standardizeFieldList").extract[Array[String]], (rMetadata \ "autoClustering").extract[Boolean],
          (rMetadata \ "featureSelection").extract[Boolean], (rMetadata \ "outlierHandling").extract[Boolean], null)
    }
  }
  
  override def read : MLReader[TwoStepWrapper] = new TwoStepWrapperReader

  def fit(df : DataFrame, inputFieldList : Array[String], standardizeFieldList : Array[String], autoClustering : Boolean, featureSelection : Boolean, outlierHandling : Boolean) : TwoStepWrapper = {
    // Each setter returns the estimator, so the chain configures one TwoStep instance before it
    // becomes the only pipeline stage.
    val twoStep = TwoStep().setInputFieldList(inputFieldList).setStandardizeFieldList(standardizeFieldList).setAutoClustering(autoClustering).setFeatureSelection(featureSelection).setOutlierHandling(outlierHandling)
    val pipeline = new Pipeline().setStages(Array(twoStep)).fit(df)
    new TwoStepWrapper(pipeline, inputFieldList, standardizeFieldList, autoClustering, featureSelection, outlierHandling, null)
  }
  
  // Fits with placeholder field lists
  def fitWithFormula(df : DataFrame) : TwoStepWrapper = {
    // Both field lists become the single name "test", and all three switches are turned on.
    fit(df, Array("test"), Array("test"), true, true, true)
  }
  
}
