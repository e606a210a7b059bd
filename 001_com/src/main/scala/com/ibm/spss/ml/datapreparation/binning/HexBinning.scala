/*
 * A Spark transformer that assigns hex bins from a list of binning settings. impleTransform reads
 * the first two settings into a HexBinConfig. If that config is not fully defined, it first fits
 * Descriptives over the input fields so that later steps use the resulting data model. The built
 * bin list is serialized into a container, kept in outContainers for containers. Unless
 * binDataParam is false, each partition then goes through Assignment to produce the binned
 * DataFrame with a matching schema.
 */
package com.ibm.spss.ml.datapreparation.binning

import com.qualara.analyticframework.api.parameters.Parameters
import com.ibm.spss.binning.HexBinConfig
import com.ibm.spss.ml.common._
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.datapreparation.Descriptives
import com.ibm.spss.utils.ParamsSpec

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType

import scala.util.{Success, Try}

/**
 * Typed Param holding the binning settings; the default validator accepts any list.
 */
protected class HexBinRequestsParam(parent: Identifiable, name: String, doc: String,
                          isValid: List[HexBinningSetting] => Boolean = (in: List[HexBinningSetting]) => true)
  extends Param[List[HexBinningSetting]](parent, name, doc, isValid)

case class HexBinning() extends SPSSTransformer with ContainerCapability with ParamsSpec {

  override val uid: String = Identifiable.randomUID("binning")

  override def copy(extra: ParamMap): HexBinning =  new HexBinning().setAllParams(this.extractParamMap(extra))

  override def transformSchema(in: StructType): StructType = in

  private def binData: Any = extractParamMap().get(hexBinRequestsParam).getOrElse(true)

  private def isStatXmlRequired(hexBinConfig: HexBinConfig) = !hexBinConfig.isFullyDefined

  override def impleTransform(df: DataFrame, param: ParamMap): DataFrame = impleTransform(df)

  override def impleTransform(in: DataFrame): DataFrame = {
    val hexBinFields = extractParamMap().get(hexBinRequestsParam).getOrElse(List.empty)
    var dm = in.schema.toDataModel
    // Only the first two settings are read, so the list must hold at least two entries or the
    // indexing throws.
    var hexBinConfig:HexBinConfig = new HexBinConfig(hexBinFields(0).toHexBinSpec, hexBinFields(1).toHexBinSpec, null)
    if (isStatXmlRequired(hexBinConfig)) {

      // compute binning meta using DE
      val inputFields = hexBinFields.map(br => br.inField)
      val computePercentiles = true
      val parmGenerator = new DEParamsGenerator(inputFields, computePercentiles)
      val de = Descriptives()
      val fullDE = de.copy(parmGenerator.paramMap(de))
      // Replaces the data model with the one taken from the Descriptives output schema, so the
      // later steps use that schema instead of the raw input's.
      dm = fullDE.fit(in).transform(in).schema.toDataModel
    }
    hexBinConfig = hexBinConfig.buildHexBinList()
    val inContainer = binContainer(hexBinConfig)
    // Recorded as a side effect, so containers returns this config only after a transform has run.
    outContainers = Seq(inContainer)

    // Binning is applied unless binDataParam has been set to false.
    val hasBinData: Boolean = get(binDataParam).getOrElse(true)
    if (hasBinData) {
      val context = in.sqlContext
      val afComponent = ("hexBinFields", "hexBinFields")
      val inputDm = dm.toXmlString
      val compParams = new Parameters(hexBinConfig.toAFParameter)
      val outputRDD = in.rdd.mapPartitions { inputPartitionData =>
        // .get rethrows any failure from Assignment inside the Spark task.
        Assignment.run(inputPartitionData, compParams, inputDm, inContainer)(afComponent, context).get
      }
      val oDataModel = Assignment.makeDM(compParams, inputDm, inContainer)(afComponent, context)
      // The output schema comes from makeDM, called with the same parameters, data model and
      // container used for the rows.
      context.createDataFrame(outputRDD, oDataModel.get.toSchema)
    } else {
      in // no bin assignment
    }
  }

  private var outContainers: Seq[Container] = List.empty[Container]

  val hexBinRequestsParam: HexBinRequestsParam = new HexBinRequestsParam(this, "hexBinRequestsParam", "")
  def setHexBinRequestsParam(value: List[HexBinningSetting]): HexBinning = set(hexBinRequestsParam, value)

  val binDataParam = new BooleanParam(this, "binDataParam", "")
  def setBinDataParam(value: Boolean): HexBinning = set(binDataParam, value)

  def binContainer(binConfig: HexBinConfig): Container = {
    val containerBytes = binConfig.toJsonString(false).getBytes
    val inputContainersKey = "hexBinConfig"
    new Container {
      override def containerEntriesNames: Set[String] = Set(inputContainersKey)

      // Every requested name returns the same entry, which holds the JSON bytes.
      override def containerEntry(name: String): Try[ContainerEntry] = Success(new ContainerEntry(inputContainersKey, null, containerBytes))

      override def containerMeta: Success[ContainerMeta] = Success(new ContainerMeta(Map("name" -> inputContainersKey)))
    }
  }

  override def containers: Seq[Container] = outContainers

}
