package com.ibm.spss.ml.common

import org.apache.spark.ml.Estimator
import org.apache.spark.ml.Model
import org.apache.spark.ml.Transformer
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.sql.DataFrame

/**
 * All Estimator extensions will mix in SPSSEstimator by default,
 * i.e., no implementation (Imple) derivation, and have their fit method call impleFit.
 */
private[spss] trait SPSSEstimator[M <: Model[M]] extends ImpleSPSSEstimator[M] {

  /**
   * fit always forwards to impleFit. A class that needs its own fit extends ImpleSPSSEstimator
   * directly.
   */
  override def fit(df: DataFrame): M = {
    impleFit(df)
  }
}

/**
 * Allow default SPSSEstimator behavior of calling impleFit to be overridden,
 */
private[spss] trait ImpleSPSSEstimator[M <: Model[M]] extends Estimator[M] {

  def impleFit(df: DataFrame): M
}

/**
 * All Transformer extensions will mix in SPSSTransformer by default,
 * i.e., an implementation (Imple) derivation, and have their transform methods call impleTransform.
 */
private[spss] trait SPSSTransformer extends ImpleTransformer {

  override def transform(df: DataFrame): DataFrame = {
    impleTransform(df)
  }

  /**
   * The ParamMap overload is redirected too, so every implementation must handle both
   * impleTransform forms.
   */
  override def transform(df: DataFrame, params: ParamMap): DataFrame = {
    impleTransform(df, params)
  }
}

/**
 * Allow default SPSSTransformer behavior of calling impleTransform to be overridden,
 */
private[spss] trait ImpleTransformer extends Transformer {

  def impleTransform(df: DataFrame): DataFrame

  def impleTransform(df: DataFrame, params: ParamMap): DataFrame
}

/**
 * All Model extensions will mix in SPSSModel by default,
 * i.e., an implementation (Imple) derivation, and have their transform methods call impleTransform.
 */
private[spss] trait SPSSModel[M <: Model[M]] extends ImpleSPSSModel[M] {

  /**
   * Only the single-argument transform is redirected. transform with a ParamMap keeps the
   * inherited Transformer behaviour.
   */
  override def transform(df: DataFrame): DataFrame = {
    impleTransform(df)
  }
}

/**
 * Allow default SPSSModel behavior of calling impleTransform to be overridden,
 */
private[spss] trait ImpleSPSSModel[M <: Model[M]] extends Model[M] {

  def impleTransform(df: DataFrame): DataFrame
}
