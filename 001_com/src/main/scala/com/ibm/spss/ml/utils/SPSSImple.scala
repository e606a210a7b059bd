package com.ibm.spss.ml.utils

import org.apache.spark.ml.Model
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.{ Estimator, Transformer }
import org.apache.spark.sql.DataFrame

/**
 * Estimator whose fit delegates to impleFit
 */
trait SPSSEstimator[M <: Model[M]] extends ImpleSPSSEstimator[M] {
  /**
   * The fit overloads that take a ParamMap keep Spark's default behaviour (copy with the params,
   * then call this fit), so they also end in impleFit.
   */
  override def fit(df: DataFrame): M = impleFit(df)
}

/**
 * Customized Estimator for SPSS AF model
 * If the specific model requires its own fit function, this class will be extended.
 * For most cases, the general SPSSEstimator is recommended.
 */
abstract class ImpleSPSSEstimator[M <: Model[M]]() extends Estimator[M] {

  /**
   * Implementation of fitting data frame
   * @param df input data frame
   * @return the fitted model
   */
  def impleFit(df: DataFrame): M

}

/**
 * Transformer whose transforms delegate to impleTransform
 */
trait SPSSTransformer extends ImpleTransformer {
  override def transform(df: DataFrame): DataFrame = impleTransform(df)

  /**
   * Both overloads bypass Spark's default of copying with the params first, so params apply only
   * if impleTransform(df, params) applies them.
   */
  override def transform(df: DataFrame, params: ParamMap): DataFrame = impleTransform(df, params)
}

/**
 * Customized Transformer for SPSS AF model
 * It extends the function from Spark. Two transforms will be implemented
 */
abstract class ImpleTransformer() extends Transformer {
  /**
   * The first implementation of the transform
   */
  def impleTransform(df: DataFrame): DataFrame

  /**
   * The second implementation of the transform
   */
  def impleTransform(df: DataFrame, params: ParamMap): DataFrame
}

/**
 * Model whose transform delegates to impleTransform
 */
trait SPSSModel[M <: Model[M]] extends ImpleSPSSModel[M] {
  /**
   * The ParamMap overload is not overridden; it copies the model with the params and then calls
   * this transform.
   */
  override def transform(df: DataFrame): DataFrame = impleTransform(df)
}

/**
 * Customized Model for SPSS AF model
 * Different model will have its own implementation after trainings.
 */
abstract class ImpleSPSSModel[M <: Model[M]]() extends Model[M] {

  /**
   * The implementation of transform function
   * Most cases will be similar with Transformer.impleTransform
   * But, it is possible to do more than normal transform.
   */
  def impleTransform(df: DataFrame): DataFrame
}
