package com.ibm.spss.ml.r

import org.apache.spark.sql._
import org.apache.spark.ml._
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._

import com.ibm.spss.ml.clustering._

// R wrapper of TwoStep
class TwoStepWrapper private (val pipeline : PipelineModel, 
    val inputFieldList : Array[String], val standardizeFieldList : Array[String],
    val autoClustering : Boolean = true, val featureSelection : Boolean = true, val outlierHandling : Boolean = true,
    val paramMap : ParamMap) extends MLWritable {
  
  override def write : MLWriter = new TwoStepWrapper.TwoStepWrapperWriter(this)
  
  /**
   * Scoring uses only the fitted pipeline; the stored field lists and flags are not consulted
   * here.
   */
  def transform(df : DataFrame) : DataFrame = {
	pipeline.transform(df)
  }
  
}

object TwoStepWrapper extends MLReadable[TwoStepWrapper]{
  
  class TwoStepWrapperWriter(instance : TwoStepWrapper) extends MLWriter {
    override def saveImpl(path : String) : Unit = {
      
    }
  }
  
  class TwoStepWrapperReader extends MLReader [TwoStepWrapper] {
      
    override def load(path : String) : TwoStepWrapper = {      
      new TwoStepWrapper(null, null, null, paramMap = null)
    }
  }
  
  override def read : MLReader[TwoStepWrapper] = new TwoStepWrapperReader

  def fit(df : DataFrame, inputFieldList : Array[String], standardizeFieldList : Array[String], autoClustering : Boolean, featureSelection : Boolean, outlierHandling : Boolean) : TwoStepWrapper = {
    // Each argument goes to the matching TwoStep setter, and the pipeline holds only this single
    // stage.
    val twoStep = TwoStep().setInputFieldList(inputFieldList).setStandardizeFieldList(standardizeFieldList).setAutoClustering(autoClustering).setFeatureSelection(featureSelection).setOutlierHandling(outlierHandling)
    val pipeline = new Pipeline().setStages(Array(twoStep)).fit(df)
    // The field lists and flags are kept on the wrapper as given, while paramMap stays null.
    new TwoStepWrapper(pipeline, inputFieldList, standardizeFieldList, autoClustering, featureSelection, outlierHandling, null)
  }
  
  // Fits with placeholder field lists
  def fitWithFormula(df : DataFrame) : TwoStepWrapper = {
    fit(df, Array("test"), Array("test"), true, true, true)
  }
  
}
