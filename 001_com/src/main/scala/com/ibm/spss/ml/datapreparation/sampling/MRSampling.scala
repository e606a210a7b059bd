package com.ibm.spss.ml.datapreparation.sampling

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql._
import org.apache.spark.sql.types._
import com.ibm.spss.utils._
import com.ibm.spss.datamodel.implicits.DataModelImplicits.StructImplicitsClass

object MRSampling extends SPSSDefaultReadable[MRSampling] {
  def apply(): MRSampling = new MRSampling()
}

case class MRSampling(override val manager: ContainerStateManager = LocalContainerManager(), override val uid: String = Identifiable.randomUID("mrsampling"))
  extends ImpleTransformer with AFTransformer {

  /**
   * The copy keeps this manager but gets a fresh uid; the params carry over, with extra taking
   * precedence.
   */
  def copy(extra: ParamMap): MRSampling = new MRSampling(manager).setAllParams(extractParamMap(extra))

  protected def afModuleId: String = "mrsampling"

  protected def afComponentId: String = "director"

  /**
   *  Random sampling ratio.
   */
  def setSamplingRatio(value:Double):MRSampling = set(this.samplingRatio, value)
  val samplingRatio = new DoubleParam(this, "samplingRatio", "")

  /**
   *  The seed used by the pseudorandom number generator.
   */
  def setRandomSeed(value:Int):MRSampling = set(this.randomSeed, value)
  val randomSeed = new IntParam(this, "randomSeed", "")

  /**
   *  The maximum number of samples to select.
   */
  def setMaximumSample(value:Int):MRSampling = set(this.maximumSample, value)
  val maximumSample = new IntParam(this, "maximumSample", "")

  /**
   * Set if the selected rows should be discarded or not.
   */
  def setDiscard(value: Boolean):MRSampling = set(this.discard, value)
  val discard = new BooleanParam(this, "discard", "")

  def impleTransform(df: DataFrame, param: ParamMap): DataFrame = {
    impleTransform(df)
  }

  def impleTransform(df: DataFrame): DataFrame = {
    directorRunner
    val ctx = df.sqlContext
    val result = runAF(List(df), df.schema.toDataModel)(ctx)

    // If the run yields no output frame, a generic Exception is thrown rather than returning an
    // empty frame.
    ExecutionUtils.executionResultsToDataFrame(result) match {
      case Some(out) =>
        out
      case None =>
        throw new Exception("Cannot get the output data frame")
    }

  }

  /**
   * Output columns are declared identical to the input, so sampling may only drop rows.
   */
  def transformSchema(df: StructType): StructType = {
    df
  }

}
