/*
 * Two Spark transformers configure spatio-temporal data preparation through params and share one
 * run path in SpatioTemporalTransformer. Extra frames are registered with addInput before
 * impleTransform, which passes them and the call's own frame to runAF. The records of every DATA
 * result are then gathered into a single-partition DataFrame. The trait keeps mutable state
 * between calls: the SQL context, the output data model, and the containers imported under the
 * uid. Until a run has happened, transformSchema returns its input schema unchanged and containers
 * is empty.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.ml.param._
import org.apache.spark.sql._
import org.apache.spark.sql.types.StructType
import org.apache.spark.ml.util.Identifiable
import scala.collection.JavaConversions._
import com.qualara.datamodel.DataModel
import com.ibm.spss.ml.common.AFTransformer
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.qualara.datarecord.Record
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.common.ImpleTransformer
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.common.ContainerCapability
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.Container
import com.ibm.spss.utils.TraversableImplicits._
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.api.pull.RecordChannel
import com.ibm.spss.ml.spatiotemporal.params._

/**
 * Spatio-temporal Data Preparation Transformer
 */
case class SpatioTemporalDataPreparation(override val manager: ContainerStateManager = LocalContainerManager(), override val uid: String = Identifiable.randomUID("stemdp-regular")) extends ImpleTransformer with SpatioTemporalTransformer {

  /**
   * The two variants differ in this component id ("regular" vs "dp"), in the uid prefix and in the
   * element type of cycOffsetList; everything else is declared the same way.
   */
  override protected def afModuleId = "stemdp"
  override protected def afComponentId = "regular"

  /**
   * The copy keeps this manager and uid, and the params carry over.
   * Containers imported under the uid are looked up by the copy.
   */
  def copy(extra: ParamMap): SpatioTemporalDataPreparation = new SpatioTemporalDataPreparation(manager, uid).setAllParams(extractParamMap(extra))

  /**
   * All params carry an empty doc string, and none gets a default in this class, so each is unset
   * until its setter is called.
   */
  val dataBundleType = new Param[String](this, "dataBundleType", "")
  val hasLayoutForRegDataBundle = new BooleanParam(this, "hasLayoutForRegDataBundle", "")
  val regularData = new RegularDataParam(this, "regularData", "")
  val pointOccData = new PointOccurrenceParam(this, "pointOccData", "")
  val layoutData = new LayoutDataParam(this, "layoutData", "")
  val newFields = new NewFieldsParam(this, "newFields", "")
  val autoCheckTimeRange = new BooleanParam(this, "autoCheckTimeRange", "")
  val inputInterval = new Param[String](this, "inputInterval", "")
  val startTime = new DoubleParam(this, "startTime", "")
  val endTime = new DoubleParam(this, "endTime", "")
  val numOfDaysPerWeek = new IntParam(this, "numOfDaysPerWeek", "")
  val startDayOfWeek = new Param[String](this, "startDayOfWeek", "")
  val numOfHoursPerDay = new IntParam(this, "numOfHoursPerDay", "")
  val numOfValidPointsPerDay = new IntParam(this, "numOfValidPointsPerDay", "")
  val startHourOfDay = new IntParam(this, "startHourOfDay", "")
  val nonStdStartTime = new IntArrayParam(this, "nonStdStartTime", "")
  val nonStdEndTime = new IntArrayParam(this, "nonStdEndTime", "")
  val cycPeriodList = new IntArrayParam(this, "cycPeriodList", "")
  val cycOffsetList = new IntArrayParam(this, "cycOffsetList", "")
  val timeIncrement = new IntParam(this, "timeIncrement", "")
  val coordinateType = new Param[String](this, "coordinateType", "")
  val isHandleMissRecs = new BooleanParam(this, "isHandleMissRecs", "")

  ///////////////////////
  // Setters
  //////////////////////
  def setDataBundleType(value: String): SpatioTemporalDataPreparation = set(dataBundleType, value)
  /**
   * Each setter stores the value in this instance's param map and returns the same instance, so
   * calls can be chained.
   */
  def setHasLayoutForRegDataBundle(value: Boolean): SpatioTemporalDataPreparation = set(hasLayoutForRegDataBundle, value)
  def setRegularData(value: RegularData): SpatioTemporalDataPreparation = set(regularData, value)
  def setPointOccData(value: PointOccurrence): SpatioTemporalDataPreparation = set(pointOccData, value)
  def setLayoutData(value: LayoutData): SpatioTemporalDataPreparation = set(layoutData, value)
  def setNewFields(value: NewFields): SpatioTemporalDataPreparation = set(newFields, value)
  def setAutoCheckTimeRange(value: Boolean): SpatioTemporalDataPreparation = set(autoCheckTimeRange, value)
  def setInputInterval(value: String): SpatioTemporalDataPreparation = set(inputInterval, value)
  def setStartTime(value: Double): SpatioTemporalDataPreparation = set(startTime, value)
  def setEndTime(value: Double): SpatioTemporalDataPreparation = set(endTime, value)
  def setNumOfDaysPerWeek(value: Int): SpatioTemporalDataPreparation = set(numOfDaysPerWeek, value)
  def setStartDayOfWeek(value: String): SpatioTemporalDataPreparation = set(startDayOfWeek, value)
  def setNumOfHoursPerDay(value: Int): SpatioTemporalDataPreparation = set(numOfHoursPerDay, value)
  def setNumOfValidPointsPerDay(value: Int): SpatioTemporalDataPreparation = set(numOfValidPointsPerDay, value)
  def setStartHourOfDay(value: Int): SpatioTemporalDataPreparation = set(startHourOfDay, value)
  def setNonStdStartTime(value: Array[Int]): SpatioTemporalDataPreparation = set(nonStdStartTime, value)
  def setNonStdEndTime(value: Array[Int]): SpatioTemporalDataPreparation = set(nonStdEndTime, value)
  def setCycPeriodList(value: Array[Int]): SpatioTemporalDataPreparation = set(cycPeriodList, value)
  def setCycOffsetList(value: Array[Int]): SpatioTemporalDataPreparation = set(cycOffsetList, value)
  def setTimeIncrement(value: Int): SpatioTemporalDataPreparation = set(timeIncrement, value)
  def setCoordinateType(value: String): SpatioTemporalDataPreparation = set(coordinateType, value)
  def setIsHandleMissRecs(value: Boolean): SpatioTemporalDataPreparation = set(isHandleMissRecs, value)

  /**
   * super resolves through trait linearization to SpatioTemporalTransformer.containers, so this
   * returns the containers imported by the last impleTransform, or an empty Seq before any run.
   */
  override def containers: Seq[Container] = super.containers

}

/**
 * apply() builds an instance with the constructor defaults: a new LocalContainerManager and a
 * random uid prefixed "stemdp-regular".
 */
object SpatioTemporalDataPreparation extends SPSSDefaultReadable[SpatioTemporalDataPreparation] {
  def apply(): SpatioTemporalDataPreparation = new SpatioTemporalDataPreparation()
}

/**
 * Spatio-temporal Data Preparation Transformer with Geospatial Data
 */
case class SpatioTemporalDataPreparationWithGeoData(override val manager: ContainerStateManager = LocalContainerManager(), override val uid: String = Identifiable.randomUID("stemdp-dp")) extends ImpleTransformer with SpatioTemporalTransformer {

  /**
   * Same module id as the regular variant, with component "dp".
   */
  override protected def afModuleId = "stemdp"
  override protected def afComponentId = "dp"

  /**
   * Same as the regular variant: the copy keeps this manager and uid, and the params carry
   * over.
   */
  def copy(extra: ParamMap): SpatioTemporalDataPreparationWithGeoData = new SpatioTemporalDataPreparationWithGeoData(manager, uid).setAllParams(extractParamMap(extra))

  val dataBundleType = new Param[String](this, "dataBundleType", "")
  val hasLayoutForRegDataBundle = new BooleanParam(this, "hasLayoutForRegDataBundle", "")
  val regularData = new RegularDataParam(this, "regularData", "")
  val pointOccData = new PointOccurrenceParam(this, "pointOccData", "")
  val layoutData = new LayoutDataParam(this, "layoutData", "")
  val newFields = new NewFieldsParam(this, "newFields", "")
  val autoCheckTimeRange = new BooleanParam(this, "autoCheckTimeRange", "")
  val inputInterval = new Param[String](this, "inputInterval", "")
  val startTime = new DoubleParam(this, "startTime", "")
  val endTime = new DoubleParam(this, "endTime", "")
  val numOfDaysPerWeek = new IntParam(this, "numOfDaysPerWeek", "")
  val startDayOfWeek = new Param[String](this, "startDayOfWeek", "")
  val numOfHoursPerDay = new IntParam(this, "numOfHoursPerDay", "")
  val numOfValidPointsPerDay = new IntParam(this, "numOfValidPointsPerDay", "")
  val startHourOfDay = new IntParam(this, "startHourOfDay", "")
  val nonStdStartTime = new IntArrayParam(this, "nonStdStartTime", "")
  val nonStdEndTime = new IntArrayParam(this, "nonStdEndTime", "")
  val cycPeriodList = new IntArrayParam(this, "cycPeriodList", "")
  /**
   * Unlike the regular variant, offsets here are strings, so setCycOffsetList takes Array[String].
   */
  val cycOffsetList = new StringArrayParam(this, "cycOffsetList", "")
  val timeIncrement = new IntParam(this, "timeIncrement", "")
  val coordinateType = new Param[String](this, "coordinateType", "")
  val isHandleMissRecs = new BooleanParam(this, "isHandleMissRecs", "")

  ///////////////////////
  // Setters
  //////////////////////
  def setDataBundleType(value: String): SpatioTemporalDataPreparationWithGeoData = set(dataBundleType, value)
  def setHasLayoutForRegDataBundle(value: Boolean): SpatioTemporalDataPreparationWithGeoData = set(hasLayoutForRegDataBundle, value)
  def setRegularData(value: RegularData): SpatioTemporalDataPreparationWithGeoData = set(regularData, value)
  def setPointOccData(value: PointOccurrence): SpatioTemporalDataPreparationWithGeoData = set(pointOccData, value)
  def setLayoutData(value: LayoutData): SpatioTemporalDataPreparationWithGeoData = set(layoutData, value)
  def setNewFields(value: NewFields): SpatioTemporalDataPreparationWithGeoData = set(newFields, value)
  def setAutoCheckTimeRange(value: Boolean): SpatioTemporalDataPreparationWithGeoData = set(autoCheckTimeRange, value)
  def setInputInterval(value: String): SpatioTemporalDataPreparationWithGeoData = set(inputInterval, value)
  def setStartTime(value: Double): SpatioTemporalDataPreparationWithGeoData = set(startTime, value)
  def setEndTime(value: Double): SpatioTemporalDataPreparationWithGeoData = set(endTime, value)
  def setNumOfDaysPerWeek(value: Int): SpatioTemporalDataPreparationWithGeoData = set(numOfDaysPerWeek, value)
  def setStartDayOfWeek(value: String): SpatioTemporalDataPreparationWithGeoData = set(startDayOfWeek, value)
  def setNumOfHoursPerDay(value: Int): SpatioTemporalDataPreparationWithGeoData = set(numOfHoursPerDay, value)
  def setNumOfValidPointsPerDay(value: Int): SpatioTemporalDataPreparationWithGeoData = set(numOfValidPointsPerDay, value)
  def setStartHourOfDay(value: Int): SpatioTemporalDataPreparationWithGeoData = set(startHourOfDay, value)
  def setNonStdStartTime(value: Array[Int]): SpatioTemporalDataPreparationWithGeoData = set(nonStdStartTime, value)
  def setNonStdEndTime(value: Array[Int]): SpatioTemporalDataPreparationWithGeoData = set(nonStdEndTime, value)
  def setCycPeriodList(value: Array[Int]): SpatioTemporalDataPreparationWithGeoData = set(cycPeriodList, value)
  def setCycOffsetList(value: Array[String]): SpatioTemporalDataPreparationWithGeoData = set(cycOffsetList, value)
  def setTimeIncrement(value: Int): SpatioTemporalDataPreparationWithGeoData = set(timeIncrement, value)
  def setCoordinateType(value: String): SpatioTemporalDataPreparationWithGeoData = set(coordinateType, value)
  def setIsHandleMissRecs(value: Boolean): SpatioTemporalDataPreparationWithGeoData = set(isHandleMissRecs, value)

  /**
   * As in the regular variant, this resolves to the trait's outputContainers.
   */
  override def containers: Seq[Container] = super.containers
}
/**
 * apply() uses the constructor defaults, with a random uid prefixed "stemdp-dp".
 */
object SpatioTemporalDataPreparationWithGeoData extends SPSSDefaultReadable[SpatioTemporalDataPreparationWithGeoData] {
  def apply(): SpatioTemporalDataPreparationWithGeoData = new SpatioTemporalDataPreparationWithGeoData()
}

/**
 * Shared run logic for both variants; its state lives in each instance, so one instance carries
 * addInput frames, ctx and outputDM from one call to the next.
 */
private[ml] trait SpatioTemporalTransformer extends ImpleTransformer
    with AFTransformer with ContainerCapability {
  // input DataFrames
  private var inputDFs: List[DataFrame] = List()
  // output disposition
  private var outputRecordChannel: Option[RecordChannel] = None
  /**
   * Set by impleTransform from the first DATA channel; buildDF and transformSchema both read it,
   * so its value follows the most recent run.
   */
  var outputDM: DataModel = null
  // application context
  var ctx: SQLContext = null
  // output containers
  private var outputContainers: Seq[Container] = Seq()

  /**
   * Frames are prepended, so the latest addInput frame comes first in the list. ctx is taken only
   * from the first non-null frame seen, and later frames never replace it.
   */
  def addInput(df: DataFrame): Unit = {
    if (ctx == null && df != null) ctx = df.sqlContext
    inputDFs = df :: inputDFs
  }

  /**
   * The ParamMap argument is not applied; the run uses the params already set on this instance.
   */
  def impleTransform(df: DataFrame, param: ParamMap): DataFrame = impleTransform(df)

  /**
   * Builds the input list, runs the framework, refreshes the imported containers, and turns the
   * DATA records into one DataFrame. With two addInput frames A then B and a call frame C, inputs
   * is C, B, A, and the data model comes from C.
   */
  def impleTransform(df: DataFrame): DataFrame = {
    directorRunner
    if (ctx == null && df != null) ctx = df.sqlContext
    // inputDFs holds the frames given by addInput, which every run gets again; df joins them for
    // this run only, so a later run does not see it.
    val inputs = if (df != null) df :: inputDFs else inputDFs
    // inputs.head is the most recently added frame, because inputs are prepended. So the data
    // model passed to runAF comes from df, or from the last addInput frame when df is null. With
    // no inputs at all, head throws NoSuchElementException.
    val result = runAF(inputs, inputs.head.schema.toDataModel)(ctx)
    // A missing import under this uid yields an empty Seq rather than keeping the previous run's
    // containers.
    outputContainers = manager.importContainers(uid).getOrElse(Seq())
    var firstDM = true
    // Only DATA results contribute records; every other result type is dropped. Each channel's
    // record iterator is chained after the previous one, so rows keep the channel order.
    val recIter = result.
      filter(_.getType == DirectorExecutionResults.Result.ResultType.DATA).
      map(x => {
        val rc = x.asRecordChannel()
        // outputDM is taken from the first DATA result channel of this call. Later channels in
        // the same call keep that data model for their schema.
        if (firstDM) { outputDM = rc.getDataModel; firstDM = false }
        rc.getRecordIterator.toIterator()
      }).iterator.flatten
    buildDF(ctx, recIter)
  }

  /**
   * Construct a DataFrame from the result Records.
   * The DataFrame schema will be derived from the current data model.
   *
   * @param context - Spark SQL context to hold DataFrame
   * @param results - result record iterator
   *
   * @return DataFrame
   */
  protected def buildDF(context: SQLContext, results: Iterator[Record]): DataFrame = {
    // Each framework Record is converted to a Spark Row, one for one.
    val rows = results.map(rec => DataRecordTranslator.toRow(rec))
    // The rows are materialised on the driver and placed in a single partition, so output size is
    // bounded by driver memory.
    val rowsRDD = context.sparkContext.parallelize(rows.toSeq, 1)
    // The schema comes from outputDM, not from the records. If the run produced no DATA result,
    // outputDM keeps its value from an earlier call, or is still null on the first call.
    context.createDataFrame(rowsRDD, outputDM.toSchema())
  }

  /**
   * Once any run has set outputDM, the given schema is ignored and the last output model's schema
   * is returned, even for a different input schema.
   */
  def transformSchema(schema: StructType): StructType = if (outputDM == null) schema else outputDM.toSchema

  /**
   * Holds the containers from the most recent impleTransform; it is replaced on every run.
   */
  def containers: Seq[Container] = outputContainers

}
