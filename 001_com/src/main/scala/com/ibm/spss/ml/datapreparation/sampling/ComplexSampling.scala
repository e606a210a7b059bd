/*
 * Runs the analytic module keyed by the "complexSampling" module id and "director" component id on
 * one DataFrame, whose schema is converted to a data model, and returns the DataFrame that run
 * produces. Stratification, random seed, repeatability and frequency field are held as Spark ML
 * params, and the schema is passed through unchanged.
 */
package com.ibm.spss.ml.datapreparation.sampling

import com.ibm.spss.ml.common.{AFTransformer, ContainerStateManager, ImpleTransformer, LocalContainerManager}
import com.ibm.spss.ml.datapreparation.params.{Stratification, StratificationParam}
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.utils.ExecutionUtils
import org.apache.spark.ml.param.{BooleanParam, IntParam, Param, ParamMap}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType

case class ComplexSampling(override val manager: ContainerStateManager = LocalContainerManager(),
                           override val uid: String = Identifiable.randomUID("complexsampling"))
  extends ImpleTransformer with AFTransformer {
  override protected def afModuleId: String = "complexSampling"
  override protected def afComponentId: String = "director"
  /**
   * The copy keeps this manager but gets a new uid; the param values carry over.
   */
  override def copy(extra: ParamMap): ComplexSampling = new ComplexSampling(manager).setAllParams(extractParamMap(extra))
  val stratification = new StratificationParam(this, "stratification",  "")
  def setStratification(value: Stratification): ComplexSampling = set(stratification, value)

  val randomSeed = new IntParam(this, "randomSeed", "")
  def setRandomSeed(value: Int): ComplexSampling = set(randomSeed, value)

  val repeatable = new BooleanParam(this, "repeatable", "")
  def setRepeatable(value: Boolean): ComplexSampling = set(repeatable, value)

  val frequencyField = new Param[String](this, "frequencyField", "")
  def setFrequencyField(value: String): ComplexSampling = set(frequencyField, value)

  /**
   * The extra ParamMap is ignored, so the run uses only the params already set on this instance.
   */
  override def impleTransform(df: DataFrame, param: ParamMap): DataFrame = impleTransform(df)

  def impleTransform(df: DataFrame): DataFrame = {
    directorRunner // touch the director runner before running
    val ctx = df.sqlContext
    val result = runAF(List(df), df.schema.toDataModel)(ctx)
    // When the execution results yield no DataFrame, an exception is thrown instead of returning
    // the input.
    ExecutionUtils.executionResultsToDataFrame(result) match {
      case Some(out) => out
      case _ => throw new Exception("Cannot get the output data frame")
    }
  }

  /**
   * The input schema is returned as is, so pipeline schema checks assume the output has the same
   * columns as the input.
   */
  def transformSchema(df: StructType):StructType = df
}

object ComplexSampling extends SPSSDefaultReadable[ComplexSampling] {
  /**
   * Builds an instance with a new LocalContainerManager and a random "complexsampling" uid.
   */
  def apply() = new ComplexSampling()
}
