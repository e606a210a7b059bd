/*
 * Runs an analytic-framework sampling stream as a Spark transformer. SamplingModel turns its
 * params into a one-component stream and sends the data model XML and the param map to each
 * partition. Each partition's rows go through the stream via ExecutionUtils.executeAFStream, and
 * the returned rows become a DataFrame with the input schema. SequentialSampling reuses this whole
 * path and changes only the component id that the stream names. The companion objects supply
 * no-argument constructors and param-based reading.
 */
package com.ibm.spss.ml.datapreparation.sampling

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.utils.{SPSSDefaultParamsReadable, SPSSDefaultParamsWritable}
import com.ibm.spss.utils.{ExecutionUtils, ParameterUtils, ParamsSpec}
import com.qualara.analyticframework.api.stream.{Components, DataConnections, ExecutionStream, StreamComponent}
import com.qualara.analyticframework.api.stream.ExecutionStream.Builder
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql._
import org.apache.spark.sql.types._

import com.ibm.spss.datamodel.implicits.DataModelImplicits.DataModelImplicitsClass

object SequentialSampling extends SPSSDefaultParamsReadable[SequentialSampling] with Serializable {
  def apply(): SequentialSampling = new SequentialSampling()
}

object SamplingModel extends SPSSDefaultParamsReadable[SamplingModel] with Serializable {
  def apply(): SamplingModel = new SamplingModel()
}

class SequentialSampling(override val uid: String = Identifiable.randomUID("sequentialSampling"))
  extends SamplingModel {

  override protected def afModuleId: String = "samplingComponent"

  override protected def afComponentId: String = "sequentialSampling"

  /**
   * Builds a SequentialSampling rather than a plain SamplingModel, so the copy still names the
   * sequential component; extra overrides the copied params.
   */
  override def copy(extra: ParamMap): SamplingModel = SequentialSampling().setAllParams(extractParamMap(extra))
}

class SamplingModel(override val uid: String = Identifiable.randomUID("samplingModel"))
  extends ImpleTransformer with SPSSTransformer with ParamsSpec with SPSSDefaultParamsWritable {

  protected def afModuleId: String = "samplingComponent"

  protected def afComponentId: String = "samplingModel"

  /**
   * Copies are always built as a new instance of the same class with a fresh uid; extra
   * overrides the copied params.
   */
  def copy(extra: ParamMap): SamplingModel = SamplingModel().setAllParams(extractParamMap(extra))

  def impleTransform(df: DataFrame, param: ParamMap): DataFrame = {
    impleTransform(df)
  }

  def impleTransform(df: DataFrame): DataFrame = {
    // The XML string and param map are computed on the driver, so each partition's closure carries
    // only plain values and not the DataFrame.
    val dataModelXml = df.dataModel.toXmlString
    val paramMap = extractParamMap()
    // Each partition is sampled by its own stream run, so a size or step, which counts over the
    // whole frame, runs on one partition
    val source = if (paramMap.contains(samplingSize) || paramMap.contains(samplingStep)) df.rdd.coalesce(1) else df.rdd
    // Each partition builds and runs its own stream inside sampleIt.
    val rows = source.mapPartitions(in => sampleIt(dataModelXml, paramMap)(in))

    // The output rows keep the input schema, since transformSchema returns it unchanged.
    df.sqlContext.createDataFrame(rows, transformSchema(df.schema))
  }

  /**
   *  Random sampling ratio.
   */
  def setSamplingRatio(value:Double):SamplingModel = set(this.samplingRatio, value)
  val samplingRatio = new DoubleParam(this, "samplingRatio", "")

  /**
   *  The sampling size.
   */
  def setSamplingSize(value:Int):SamplingModel = set(this.samplingSize, value)
  val samplingSize = new IntParam(this, "samplingSize", "")

  /**
   *  The sampling step.
   */
  def setSamplingStep(value:Int):SamplingModel = set(this.samplingStep, value)
  val samplingStep = new IntParam(this, "samplingStep", "")

  /**
   *  The seed used by the pseudorandom number generator.
   */
  def setRandomSeed(value:Int):SamplingModel = set(this.randomSeed, value)
  val randomSeed = new IntParam(this, "randomSeed", "")

  /**
   * Set if the selected rows should be discarded or not.
   */
  def setDiscard(value: Boolean):SamplingModel = set(this.discard, value)
  val discard = new BooleanParam(this, "discard", "")

  /**
   * Builds a stream with one component, with id "sampling", wired to "application". Module and
   * component ids come from the overridable afModuleId and afComponentId, which is how
   * SequentialSampling switches component. Only entries in the given map become component
   * parameters.
   */
  protected def samplingStream(params: ParamMap): ExecutionStream = {
    new Builder()
      .setComponents(new Components(
        new StreamComponent.Builder()
          .setComponentId(afComponentId)
          .setModuleId(afModuleId)
          .setParameters(ParameterUtils.paramsToAF(params, Map.empty[String, String]))
          .setId("sampling")
          .build()))
      .setDataConnections(new DataConnections()
        .connect("sampling", "application"))
      .build()
  }

  /**
   * Runs once per partition and builds a fresh stream each call; the partition's rows are the only
   * data input, since the extra input list is Nil.
   */
  private def sampleIt(dm: String, params: ParamMap)(in: Iterator[Row]): Iterator[Row] = {
    val stream = samplingStream(params)
    ExecutionUtils.executeAFStream(in, Nil, dm, stream)
  }

  /**
   * Passes the schema through unchanged; impleTransform builds its output frame with it.
   */
  def transformSchema(df: StructType): StructType = df
}
