/*
 * Wraps a fitted Spark pipeline, optionally preceded by a fitted R formula, so that fitting,
 * scoring, summarising and saving go through one object. fitWithRFormula fits the formula on the
 * data and then fits the pipeline on the formula's output, while fit uses the raw data and stores
 * no formula. The writer puts metadata, the pipeline and any formula model under one directory,
 * and the reader rebuilds them from the same three subpaths.
 */
package com.ibm.spss.ml.r

import org.apache.spark.sql._
import org.apache.spark.ml._
import org.apache.spark.ml.feature._
import org.apache.spark.ml.util._
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._
import org.apache.hadoop.fs.Path

import com.ibm.spss.ml
import com.ibm.spss.ml.common._

class RWrapper(val formula : String, val pipeline : PipelineModel, val rFormulaModel : RFormulaModel = null) extends MLWritable {
  
  /**
   * Computed on first access and cached; the last pipeline stage must be able to export PMML,
   * otherwise this throws.
   */
  lazy val pmml = {
    if(!pipeline.stages.last.isInstanceOf[org.apache.spark.mllib.pmml.PMMLExportable])
      throw new UnsupportedOperationException("Not a valid SPSS Scorer instance")
    pipeline.stages.last.asInstanceOf[org.apache.spark.mllib.pmml.PMMLExportable].toPMML
  }
  
  /**
   * The last stage is cast to Scorer without a check, so any other stage type fails here on first
   * access.
   */
  lazy val statxml = {
    pipeline.stages.last.asInstanceOf[Scorer[_]].statXML
  }
  
  override def write : org.apache.spark.ml.util.MLWriter = new RWrapper.RWrapperWriter(this)
  
  /**
   * A null or empty formula means the wrapper came from fit, so the data goes straight through the
   * pipeline.
   */
  def transform(df : DataFrame) : DataFrame =  {
    if(formula != null && formula != ""){
      // The formula fitted on the training data is applied, so string columns get the training's
      // category indices and the features column is the one that the pipeline was trained on.
      val rFormula = new RFormula().setFormula(formula).setFeaturesCol("features")
      RWrapperUtils.checkDataColumns(rFormula, df)
      pipeline.transform(rFormulaModel.transform(df)).drop("features")
    }
    else
      pipeline.transform(df)
  }
  
  def summary() : Summary = {
    // Only a TwoStep model as the last stage gets a real summary; any other stage yields a summary
    // whose get throws.
    if(pipeline.stages.last.isInstanceOf[ml.clustering.TwoStepModel])
      new TwoStepSummary(pmml, statxml)
    else {
      print("unmatch instance")
      new OtherSummary()
    }
  }
}

object RWrapper extends MLReadable[RWrapper]{
  
  class RWrapperWriter(instance: RWrapper) extends MLWriter {

    override def saveImpl(path: String): Unit = {

      val rMetadataPath = new Path(path, "rMetadata").toString
      val pipelinePath = new Path(path, "pipeline").toString

      val rMetadata = ("class" -> instance.getClass.getName) ~
                        ("formula" -> instance.formula )
      val rMetadataJson = compact(render(rMetadata))

      // One partition makes the metadata a single part file, which the reader takes back with
      // first().
      sc.parallelize(Seq(rMetadataJson), 1).saveAsTextFile(rMetadataPath)

      instance.pipeline.save(pipelinePath)
      // The fitted formula has no writer of its own, so it is kept as a one-element object file.
      if (instance.rFormulaModel != null)
        sc.parallelize(Seq(instance.rFormulaModel), 1).saveAsObjectFile(new Path(path, "rFormulaModel").toString)
    }
  }
  
  class RWrapperReader extends MLReader[RWrapper] {
    
    override def load(path: String): RWrapper = {
      implicit val format = DefaultFormats
      
      val rMetadataPath = new Path(path, "rMetadata").toString
      val pipelinePath = new Path(path, "pipeline").toString
      
      val rMetadataStr = sc.textFile(rMetadataPath, 1).first()
      val rMetadata = parse(rMetadataStr)
      
      val formula = (rMetadata \ "formula").extract[String]
      
      val pipeline = PipelineModel.load(pipelinePath)
      // The formula model is read only when a non-empty formula was saved, which holds for
      // wrappers built by fitWithRFormula.
      val rFormulaModel = if (formula != null && formula != "")
        sc.objectFile[RFormulaModel](new Path(path, "rFormulaModel").toString, 1).first() else null
      
      new RWrapper(formula, pipeline, rFormulaModel)
    }
  }
  
  override def read: MLReader[RWrapper] = new RWrapperReader
  
  def fitWithRFormula(jObj : PipelineStage, formula : String, df : DataFrame) : RWrapper = {
    val rFormula = new RFormula().setFormula(formula).setFeaturesCol("features")
    RWrapperUtils.checkDataColumns(rFormula, df)
    val rFormulaModel = rFormula.fit(df)
    // The pipeline is fitted on the formula's output, so its stage sees the features column built
    // from the formula.
    val pipeline = new Pipeline().setStages(Array(jObj)).fit(rFormulaModel.transform(df))
    new RWrapper(formula, pipeline, rFormulaModel)
  }
  
  def fit(jObj : PipelineStage, df : DataFrame) : RWrapper = {
    val pipeline = new Pipeline().setStages(Array(jObj)).fit(df)
    new RWrapper(null, pipeline)
  }

}
