/*
 * Writes JSON either to a local path or through a SparkContext.
 */
package com.ibm.spss.ml.common

import org.apache.spark.SparkContext

trait JSONWriter {
  def writeJson(localPath: String): Unit
  def writeJson(sc: SparkContext, path: String): Unit
}
