/*
 * Holds the settings for a Spark ML spatio-temporal data preparation step. All transform and
 * schema logic comes from SpatialTemporalTransformer; this class only fixes its module and
 * component identifiers and declares its settings. Each setting is a Spark Param paired with a
 * setter that stores the value through set. Because set returns this instance, calls can be
 * chained before transform runs. No defaults are declared here, and every Param has an empty doc
 * string.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.ml.Transformer

import com.ibm.spss.ml.common.params._

case class SpatialTemporalDataPreparationWithGeoData() extends Transformer
  with SpatialTemporalTransformer {
  
  /**
   * Identifiable.randomUID appends an underscore and a random hexadecimal suffix to the prefix, so
   * each instance gets a distinct uid beginning stemdp:dp_. The prefix joins the module and
   * component ids declared just below.
   */
  val uid = Identifiable.randomUID("stemdp:dp")
  /**
   * Identifiers handed to the inherited analytic-framework code; they must stay in step with the
   * uid prefix above.
   */
  override protected 
    def afModuleId = "stemdp"
  override protected
    def afComponentId = "dp"

  /**
   * Builds a fresh instance rather than cloning, so the copy gets its own new uid. extractParamMap
   * merges this instance's defaults, its set values and extra, with extra winning any clash, and
   * the merged map is passed to setAllParams on the new instance.
   */
  override def copy(extra: ParamMap): SpatialTemporalDataPreparationWithGeoData = {
    new SpatialTemporalDataPreparationWithGeoData().setAllParams(extractParamMap(extra))
  }

  
  /**
   * Free-form string; this class accepts any value without checking it.
   */
  val dataBundleType :Param[String] = new Param(this, "dataBundleType", "")
  def setDataBundleType(value: String): SpatialTemporalDataPreparationWithGeoData = set(dataBundleType, value)
  
  val hasLayoutForRegDataBundle :BooleanParam = new BooleanParam(this, "hasLayoutForRegDataBundle", "")
  def setHasLayoutForRegDataBundle(value :Boolean): SpatialTemporalDataPreparationWithGeoData = set(hasLayoutForRegDataBundle, value)
  
  /**
   * Regular data, point occurrence, layout and new-field settings use Param subclasses from the
   * common params package rather than Spark's built-in types, so their handling is defined there.
   */
  val regularData: RegularDataParam = new RegularDataParam(this, "regularData", "")
  def setRegularData(value: RegularData): SpatialTemporalDataPreparationWithGeoData = set(regularData, value)
  
  val pointOccData: PointOccurrenceParam = new PointOccurrenceParam(this, "pointOccData", "")
  def setPointOccData(value: PointOccurrence): SpatialTemporalDataPreparationWithGeoData = set(pointOccData, value)
  
  val layoutData :LayoutDataParam = new LayoutDataParam(this, "layoutData", "")
  def setLayoutData(value :LayoutData): SpatialTemporalDataPreparationWithGeoData = set(layoutData, value)
  
  val newFields = new NewFieldsParam(this, "newFields", "")
  def setNewFields(value :NewFields): SpatialTemporalDataPreparationWithGeoData = set(newFields, value)
  
  val autoCheckTimeRange :BooleanParam = new BooleanParam(this, "autoCheckTimeRange", "")
  def setAutoCheckTimeRange(value :Boolean): SpatialTemporalDataPreparationWithGeoData = set(autoCheckTimeRange, value)
  
  val inputInterval: Param[String] = new Param(this, "inputInterval", "")
  def setInputInterval(value: String): SpatialTemporalDataPreparationWithGeoData = set(inputInterval, value)
  
  /**
   * Start and end are doubles here, unlike the integer actStartTime and actEndTime further down;
   * no ordering between start and end is enforced in this class.
   */
  val startTime :DoubleParam = new DoubleParam(this, "startTime", "")
  def setStartTime(value :Double): SpatialTemporalDataPreparationWithGeoData = set(startTime, value)
 
  val endTime :DoubleParam = new DoubleParam(this, "endTime", "")
  def setEndTime(value :Double): SpatialTemporalDataPreparationWithGeoData = set(endTime, value)
  
  val numOfDaysPerWeek :IntParam = new IntParam(this, "numOfDaysPerWeek", "")
  def setNumOfDaysPerWeek(value :Int): SpatialTemporalDataPreparationWithGeoData = set(numOfDaysPerWeek, value)
  
  val startDayOfWeek: Param[String] = new Param(this, "startDayOfWeek", "")
  def setStartDayOfWeek(value: String): SpatialTemporalDataPreparationWithGeoData = set(startDayOfWeek, value)
  
  val numOfHoursPerDay :IntParam = new IntParam(this, "numOfHoursPerDay", "")
  def setNumOfHoursPerDay(value :Int): SpatialTemporalDataPreparationWithGeoData = set(numOfHoursPerDay, value)
  
  val numOfValidPointsPerDay :IntParam = new IntParam(this, "numOfValidPointsPerDay", "")
  def setNumOfValidPointsPerDay(value :Int): SpatialTemporalDataPreparationWithGeoData = set(numOfValidPointsPerDay, value)
  
  val startHourOfDay :IntParam = new IntParam(this, "startHourOfDay", "")
  def setStartHourOfDay(value :Int): SpatialTemporalDataPreparationWithGeoData = set(startHourOfDay, value)  
  
  /**
   * Lengths are not checked here: nonStdStartTime and nonStdEndTime, or cycPeriodList and
   * cycOffsetList, may be set to arrays of different sizes.
   */
  val nonStdStartTime = new IntArrayParam(this, "nonStdStartTime", "")
  def setNonStdStartTime(value :Array[Int]): SpatialTemporalDataPreparationWithGeoData = set(nonStdStartTime, value)
  
  val nonStdEndTime = new IntArrayParam(this, "nonStdEndTime", "")
  def setNonStdEndTime(value :Array[Int]): SpatialTemporalDataPreparationWithGeoData = set(nonStdEndTime, value)
  
  val cycPeriodList = new IntArrayParam(this, "cycPeriodList", "")
  def setCycPeriodList(value :Array[Int]): SpatialTemporalDataPreparationWithGeoData = set(cycPeriodList, value)
  
  val cycOffsetList: StringArrayParam = new StringArrayParam(this, "cycOffsetList", "")
  def setCycOffsetList(value: Array[String]): SpatialTemporalDataPreparationWithGeoData = set(cycOffsetList, value)
  
  val timeIncrement: IntParam = new IntParam(this, "timeIncrement", "")
  def setTimeIncrement(value: Int): SpatialTemporalDataPreparationWithGeoData = set(timeIncrement, value)
  
  val checkInputFieldsRange: BooleanParam = new BooleanParam(this, "checkInputFieldsRange", "")
  def setCheckInputFieldsRange(value: Boolean): SpatialTemporalDataPreparationWithGeoData = set(checkInputFieldsRange, value)
  
  val coordinateType: Param[String] = new Param(this, "coordinateType", "")
  def setCoordinateType(value: String): SpatialTemporalDataPreparationWithGeoData = set(coordinateType, value)
  
  val isHandleMissRecs = new BooleanParam(this, "isHandleMissRecs", "")
  def setIsHandleMissRecs(value: Boolean): SpatialTemporalDataPreparationWithGeoData = set(isHandleMissRecs, value)
  
  /**
   * Integer counterparts of startTime and endTime; the two pairs are set independently and nothing
   * here keeps them consistent.
   */
  val actStartTime = new IntParam(this, "actStartTime", "")
  def setActStartTime(value: Int): SpatialTemporalDataPreparationWithGeoData = set(actStartTime, value)
  
  val actEndTime = new IntParam(this, "actEndTime", "")
  def setActEndTime(value: Int): SpatialTemporalDataPreparationWithGeoData = set(actEndTime, value)
  
}
