/*
 * Pass-through model: transforming hands back the input DataFrame and its schema unchanged, and
 * the model's containers are its input containers.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.Model
import com.ibm.spss.ml.utils.SPSSDefaultWritable
import com.ibm.spss.utils.ParamsSpec
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.DataFrame

private[spss] trait IdentityScorer[T <: Model[T]] extends SPSSModel[T] with ContainerCapability with ParamsSpec with Containers with SPSSDefaultWritable[IdentityScorer[T]] {

  def impleTransform(df: DataFrame): DataFrame = {

    df
  }

  def transformSchema(schema: StructType): StructType = schema

  /**
   * Output containers are simply the inputContainers received.
   */
  def containers = inputContainers
}
