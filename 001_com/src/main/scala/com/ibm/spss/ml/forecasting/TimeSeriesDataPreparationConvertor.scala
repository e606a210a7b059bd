/*
 * Holds the params for the "convertor" component of the "tsdp" module and mixes in AFUtility,
 * which supplies set, setAllParams and extractParamMap. The params describe a time range (standard
 * or non-standard start and end, start and end index) and how far to expand it into the future.
 * Two of them are renamed through paramNameMap for the algorithm control. copy keeps the manager
 * but, unlike TimeSeriesDataPreparation, gets a fresh uid.
 */
package com.ibm.spss.ml.forecasting

import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable
import com.ibm.spss.ml.common._

case class TimeSeriesDataPreparationConvertor(override val manager: ContainerStateManager) extends {
  /**
   * Declared early, not in the constructor, so every instance, copies included, gets a new uid
   * before the params are created. Case-class equality ignores it.
   */
  val uid: String = Identifiable.randomUID("tsdp-convertor")
} with AFUtility {

  /**
   * the module ID of AF algorithm control
   */
  protected def afModuleId: String = { "tsdp" }

  /**
   * the component ID of AF algorithm control
   */
  protected def afComponentId: String = { "convertor" }

  /**
   * Only these two params change names; for example, setMaxNumFutureTimes(5) sets
   * maxNumFutureTimes, which the algorithm control sees as maxNumOfFutureTimes.
   */
  override protected val paramNameMap: Map[String, String] = Map(
    "maxNumFutureTimes" -> "maxNumOfFutureTimes",
    "numExpandedTimes" -> "numOfExpandedTimes")

  val apiType: Param[String] = new Param[String](this, "apiType", "")
  def setApiType(value: String): TimeSeriesDataPreparationConvertor = { set(apiType, value) }

  /**
   * The standard start and end times are single Doubles, while the non-standard start and end
   * times below are Int arrays.
   */
  val stdStartTime: DoubleParam = new DoubleParam(this, "stdStartTime", "")
  def setStdStartTime(value: Double): TimeSeriesDataPreparationConvertor = { set(stdStartTime, value) }

  val stdEndTime: DoubleParam = new DoubleParam(this, "stdEndTime", "")
  def setStdEndTime(value: Double): TimeSeriesDataPreparationConvertor = { set(stdEndTime, value) }

  val nonStdStartTime: IntArrayParam = new IntArrayParam(this, "nonStdStartTime", "")
  def setNonStdStartTime(value: Array[Int]): TimeSeriesDataPreparationConvertor = { set(nonStdStartTime, value) }

  val nonStdEndTime: IntArrayParam = new IntArrayParam(this, "nonStdEndTime", "")
  def setNonStdEndTime(value: Array[Int]): TimeSeriesDataPreparationConvertor = { set(nonStdEndTime, value) }

  val startIndex: IntParam = new IntParam(this, "startIndex", "")
  def setStartIndex(value: Int): TimeSeriesDataPreparationConvertor = { set(startIndex, value) }

  val endIndex: IntParam = new IntParam(this, "endIndex", "")
  def setEndIndex(value: Int): TimeSeriesDataPreparationConvertor = { set(endIndex, value) }

  val maxNumFutureTimes: IntParam = new IntParam(this, "maxNumFutureTimes", "")
  def setMaxNumFutureTimes(value: Int): TimeSeriesDataPreparationConvertor = { set(maxNumFutureTimes, value) }

  val expandEndTime: BooleanParam = new BooleanParam(this, "expandEndTime", "")
  def setExpandEndTime(value: Boolean): TimeSeriesDataPreparationConvertor = { set(expandEndTime, value) }

  val numExpandedTimes: IntParam = new IntParam(this, "numExpandedTimes", "")
  def setNumExpandedTimes(value: Int): TimeSeriesDataPreparationConvertor = { set(numExpandedTimes, value) }

  /**
   * The new instance runs its early definition again, so it receives a new uid. The params of this
   * instance, merged with extra, are then applied to it through setAllParams.
   */
  override def copy(extra: ParamMap): TimeSeriesDataPreparationConvertor = {
    new TimeSeriesDataPreparationConvertor(manager).setAllParams(extractParamMap(extra))
  }
}
