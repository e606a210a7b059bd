package com.ibm.spss.ml.datapreparation.binning

import com.ibm.spss.ml.common.Container
import com.ibm.spss.ml.common.ContainerCapability
import com.ibm.spss.ml.common.ContainerEntry
import com.ibm.spss.ml.common.ContainerMeta
import com.ibm.spss.ml.common.SPSSTransformer
import com.ibm.spss.ml.datapreparation.Descriptives
import com.ibm.spss.utils.ParamsSpec
import com.qualara.datamodel.DataModel
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.analyticframework.api.parameters.Parameters
import com.qualara.json.JsonWriter
import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.DataFrame

import scala.util.Success
import scala.util.Try

case class Binning() extends SPSSTransformer
  with ContainerCapability with ParamsSpec {

  override val uid = Identifiable.randomUID("binning")

  private var outContainers: Seq[Container] = List.empty

  val binRequestsParam: BinRequestsParam = new BinRequestsParam(this, "binRequestsParam", "")

  val binDataParam: BooleanParam = new BooleanParam(this, "binDataParam", "")

  def setBinRequestsParam(value: List[BinRequest]): Binning = set(binRequestsParam, value)

  def setBinDataParam(value: Boolean): Binning = set(binDataParam, value)

  /**
   * Creates a new Binning carrying this instance's params merged with the given extra params.
   */
  def copy(extra: ParamMap): Binning = {
    new Binning().setAllParams(extractParamMap(extra))
  }

  /**
   * If binData param is set to true, bin transformation is applied on input DataFrame and binned data is returned.
   * Otherwise original input DataFrame is returned.
   */
  private def binData: Boolean = this.extractParamMap().get(binDataParam).getOrElse(true)

  /**
   * Stat xml is required only when the definitions of at least one bin is missing.
   */
  private def isStatXmlRequired(bins: List[BinRequest]): Boolean = !bins.find(_.binDefinitions.isEmpty).isEmpty

  override def impleTransform(df: DataFrame, param: ParamMap): DataFrame = impleTransform(df)

  override def impleTransform(in: DataFrame): DataFrame = {
    // An unset param yields no requests, so no descriptives run and the container holds an empty
    // JSON array.
    val binFields: List[BinRequest] = this.extractParamMap().get(binRequestsParam).getOrElse(List())
    var dm: DataModel = in.schema.toDataModel()
    // Descriptives are fitted only when some request lacks bin definitions. The data model is then
    // their detailed one, whose field summaries (with percentiles) the settings discover the bins from.
    if (isStatXmlRequired(binFields)) {
      val inputFields = binFields.map(br => br.inField)
      // Percentiles are requested only when at least one request uses TileBinningSettings.
      val computePercentiles = !binFields.find(rb => rb.settings match {
        case Some(custom: TileBinningSettings) => true
        case _ => false
      }).isEmpty

      val parmGenerator = new DEParamsGenerator(inputFields, computePercentiles)
      val de = Descriptives()
      val fullDE = de.copy(parmGenerator.paramMap(de))
      dm = fullDE.fit(in).detailDM.get
    }
    val inContainer = binAssignmentContainer(binFields.map(br => if (br.binDefinitions.isDefined) br
      else br.copy(binDefinitions = BinRequest.discover(br, dm.getDataSummaries.getFieldSummaries.getFieldSummary(br.inField)))))
    // Only a transform fills the containers, so containers returns an empty list before the first
    // call.
    outContainers = Seq(inContainer)

    // An unset value defaults to true, so binning is applied unless it is explicitly disabled.
    val hasBinData = this.get(binDataParam).getOrElse(true)

    if (hasBinData) {
      /*
      * Bin assignment
      */
      implicit val context = in.sqlContext
      val afComponent = ("binFields", "binAssignment")
      val inputDm = dm.toXmlString()
      val outputRDD = in.rdd.mapPartitions { inputPartitionData =>
        // A failed Try from Assignment throws here and fails the Spark task for that partition.
        Assignment.run(inputPartitionData, new Parameters, inputDm, inContainer)(afComponent, context).get
      }
      // The output schema is built from the same data model and container as the partition rows.
      val oDataModel = Assignment.makeDM(new Parameters, inputDm, inContainer)(afComponent, context)
      context.createDataFrame(outputRDD, oDataModel.get.toSchema)
    } else {
      in
    }
  }

  override def transformSchema(in: StructType): StructType = {
    /*
    * No schema change is reported
    */
    in
  }

  override def containers: Seq[Container] = this.outContainers

  def binAssignmentContainer(binParams: List[BinRequest]): Container = {
    var json = new JsonWriter(false).openArray()
    binParams.map { req => json = json.value(req.toJson) }
    json.closeArray()

    // getBytes with no argument encodes with the platform default charset.
    val containerBytes = json.toString.getBytes
    val inputContainersKey = "binFieldConfig"
    new Container {

      override def containerEntriesNames: Set[String] = Set(inputContainersKey)

      override def containerEntry(name: String): Try[ContainerEntry] =
        // Any requested name returns the same single entry.
        Success(ContainerEntry(inputContainersKey, null, containerBytes))

      override def containerMeta(): Success[ContainerMeta] = Success(ContainerMeta(Map("name" -> inputContainersKey)))
    }
  }
}
