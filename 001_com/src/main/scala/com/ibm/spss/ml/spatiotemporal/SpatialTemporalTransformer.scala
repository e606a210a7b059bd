/*
 * Runs an analytic-framework component over Spark DataFrames and rebuilds its data results as one
 * DataFrame. Inputs gathered by addInput are joined by the transform argument and passed to runAF,
 * and the records of DATA results become rows. The SQL context, the inputs and the output data
 * model are mutable state kept across calls.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.ml.Transformer
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.types.StructType

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.ml.common.AFTransformer
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record

import com.ibm.spss.utils.TraversableImplicits._

private [ml] trait SpatialTemporalTransformer extends Transformer
  with AFTransformer {

  private var outputRecordChannel: Option[RecordChannel] = None
  private var inputDFs: List[DataFrame] = Nil
  var outputDM: DataModel = null
  var ctx: SQLContext = null
    
  // Prepends, so inputDFs runs in reverse order of addition; it is never cleared, so each later
  // transform reuses these inputs.
  def addInput(df: DataFrame): Unit = {
    if ((this.ctx == null) && (df != null)) {
      this.ctx = df.sqlContext
    }
    this.inputDFs = df :: this.inputDFs
  }

  def transform(df: DataFrame): DataFrame = {
    directorRunner
    if ((this.ctx == null) && (df != null)) {
      this.ctx = df.sqlContext
    }

    {
      import DirectorExecutionResults.Result.ResultType._
      // The argument becomes the head, whose schema gives the input data model; a null argument
      // with no added inputs makes inputs.head throw.
      var inputs = this.inputDFs
      if (df != null) {
        inputs = df :: inputs
      }
      import scala.collection.JavaConversions._
      implicit val context = this.ctx
      val result = runAF(inputs, inputs.head.schema.toDataModel)
      // keep only data results; the first data model seen becomes the output model
      var runDM: DataModel = null
      val recIter = result.filter(_.getType == DATA).map
      {
        case r =>
          val rc = r.asRecordChannel
          if (runDM == null) {
            runDM = rc.getDataModel
            this.outputDM = runDM
          }
          rc.getRecordIterator.toIterator
      }.iterator.flatten
      buildDF(this.ctx, recIter)
    }
  }

  // One partition, so every result row passes through the driver; the schema comes from outputDM,
  // which is set in transform.
  protected def buildDF(context: SQLContext, results: Iterator[Record]): DataFrame = {
    val rows = results.map { x => DataRecordTranslator.toRow(x) }
    val rowsRDD = context.sparkContext.parallelize(rows.toSeq, 1)
    context.createDataFrame(rowsRDD, this.outputDM.toSchema)
  }

  def transformSchema(schema: StructType): StructType = {
    if (this.outputDM == null) schema; else this.outputDM.toSchema
  }

}
