/*
 * Wraps an AF component with module and component id "rtsdp" as a Spark transformer.
 * impleTransform sends the input DataFrame and the data model built from its schema to runAF, then
 * turns the execution result back into a DataFrame. Two public boolean params reach AF under the
 * setting names given in paramNameMap. transformSchema returns the schema unchanged, so pipeline
 * schema checks see no added columns. The companion's apply builds an instance on a
 * LocalContainerManager.
 */
package com.ibm.spss.ml.forecasting

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import com.ibm.spss.ml.utils.SPSSDefaultReadable

import com.ibm.spss.ml.common._
import com.ibm.spss.datamodel.implicits.DataModelImplicits.StructImplicitsClass
import com.ibm.spss.utils.ExecutionUtils

case class ReverseTimeSeriesDataPreparation (
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("rtsdp")
) extends AFTransformer {
  /**
   * The copy keeps this instance's container manager and uid; params carry over.
   */
  def copy(extra: ParamMap): ReverseTimeSeriesDataPreparation = {
    // extractParamMap(extra) layers the defaults, then this instance's set values, then extra, so
    // extra wins on any conflict.
    new ReverseTimeSeriesDataPreparation(manager, uid).setAllParams(extractParamMap(extra))
  }

  protected def afModuleId: String = "rtsdp"

  protected def afComponentId: String = "rtsdp"

  // params
  val deriveFutureIndicatorField: BooleanParam = new BooleanParam(
    this, "deriveFutureIndicatorField", ""
  )
  def setDeriveFutureIndicatorField(value: Boolean) : ReverseTimeSeriesDataPreparation = set(deriveFutureIndicatorField, value)

  private val numOfValuesPerEmit: IntParam = new IntParam(
    this, "numOfValuesPerEmit", ""
  )
  private def setNumOfValuesPerEmit(value: Int) : ReverseTimeSeriesDataPreparation = set(numOfValuesPerEmit, value)

  private val numSeriesPerReducer: IntArrayParam = new IntArrayParam(
    this, "numSeriesPerReducer", ""
  )
  private def setNumSeriesPerReducer(value: Array[Int]) : ReverseTimeSeriesDataPreparation = set(numSeriesPerReducer, value)

  val derivePartOfTimeField: BooleanParam = new BooleanParam(
    this, "derivePartOfTimeField", ""
  )
  def setDerivePartOfTimeField(value: Boolean) : ReverseTimeSeriesDataPreparation = set(derivePartOfTimeField, value)

  // alias: param name (left) to AF setting name (right)
  override protected val paramNameMap: Map[String, String] = Map(
    "deriveFutureIndicatorField" -> "exportFutureFlag",
    "derivePartOfTimeField" -> "isDeriveTimeField"
  )

  /**
   * The ParamMap argument is ignored; only params already set on this instance take effect.
   */
  def impleTransform(df: DataFrame, param: ParamMap): DataFrame = {
    impleTransform(df)
  }

  def impleTransform(df: DataFrame): DataFrame = {
    // Evaluated only for its effect before runAF; its value is discarded.
    directorRunner

    val ctx = df.sqlContext
    // The input goes in as a one-element list, and the SQLContext is passed in the second argument
    // list.
    val result = runAF(List(df), df.schema.toDataModel)(ctx)
    ExecutionUtils.extractContainerChannel(result)
    ExecutionUtils.executionResultsToDataFrame(result) match {
      case Some(out) => out
      // If the result holds no DataFrame, this throws rather than returning null or an empty
      // frame.
      case _ => throw new Exception("Cannot get the output data frame")
    }
  }

  // do not change schema here
  def transformSchema(df: StructType): StructType = {
    df
  }
}

object ReverseTimeSeriesDataPreparation extends SPSSDefaultReadable[ReverseTimeSeriesDataPreparation] {
  def apply(): ReverseTimeSeriesDataPreparation = new ReverseTimeSeriesDataPreparation(LocalContainerManager())
}
