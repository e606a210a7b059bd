package com.ibm.spss.ml.datapreparation.sampling

import com.ibm.spss.ml.common.{AFTransformer, ContainerStateManager, ImpleTransformer, LocalContainerManager}
import com.ibm.spss.utils.ExecutionUtils
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.datamodel.{DataModel, RecordCounts}
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType

import com.ibm.spss.ml.utils.SPSSDefaultReadable

/**
 * CountAndSample fills in the record counts of the input data model when they are missing
 * and then runs the countAndSample analytic on the input data
 */
case class CountAndSample(override val manager: ContainerStateManager = LocalContainerManager(),
                          override val uid: String = Identifiable.randomUID("countandsample")) extends ImpleTransformer
  with AFTransformer {

  val samplingCount = new IntParam(this, "samplingCount", "")

  val randomSeed = new IntParam(this, "randomSeed", "")

  protected val useRecordCountsIfAvailable = new BooleanParam(this, "useRecordCountsIfAvailable", "")

  // Defaults to true for every new instance.
  set(useRecordCountsIfAvailable, true)

  override protected def afModuleId = "countAndSample"

  override protected def afComponentId = "director"

  /**
   * Creates a CountAndSample carrying this transformer's parameters together with the extra ones
   */
  def copy(extra: ParamMap): CountAndSample = new CountAndSample(manager).setAllParams(extractParamMap(extra))

  /**
   * Target sampling count.
   *
   * @group setParam
   */
  def setSamplingCount(value: Int): CountAndSample = set(this.samplingCount, value)

  /**
   * @group setParam
   */
  def setRandomSeed(value: Int): CountAndSample = set(this.randomSeed, value)

  /**
   * The extra param map is not applied here.
   */
  override def impleTransform(df: DataFrame, param: ParamMap): DataFrame = impleTransform(df)

  override def impleTransform(df: DataFrame): DataFrame = {
    directorRunner
    implicit val ctx = df.sqlContext
    var dm = df.schema.toDataModel
    val recordCount = dm.getRecordCounts
    // count the records ourselves when the data model does not carry them
    if(recordCount==null||recordCount.getUnweightedCounts==null) {
      // This runs a full Spark job over the input, so it only happens when the data model lacks
      // unweighted counts.
      val dfCount: Double = df.count()
      // With no weights known, the weighted count equals the raw row count and nothing is counted
      // as dropped, so 1000 rows give 1000, 1000 and 0.
      dm = new DataModel.Builder(dm).setRecordCounts(
        new RecordCounts.Builder()
          .setUnweightedCounts(dfCount)
          .setWeightedCount(dfCount)
          .setDroppedCount(0.0)
          .build()
      ).build()
    }

    val result = runAF(List(df),dm)
    // An empty execution result has no output frame to return, so it fails the transform instead.
    ExecutionUtils.executionResultsToDataFrame(result) match {
      case Some(out) => out
      case _ => throw new Exception("Cannot get the output data frame")
    }
  }

  /**
   * The schema is passed through unchanged.
   */
  override def transformSchema(df: StructType): StructType = {
    df
  }
}

/**
 * This is the companion object of CountAndSample
 */
object CountAndSample extends SPSSDefaultReadable[CountAndSample] {

  def apply(): CountAndSample = {
    new CountAndSample()
  }
}
