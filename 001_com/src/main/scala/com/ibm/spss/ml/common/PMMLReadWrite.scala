/*
 * Load (as T) or save PMML, at a local path or via a SparkContext path.
 */
package com.ibm.spss.ml.common

import org.apache.spark.SparkContext

trait PMMLReader[T] {

  def readPMML(localPath: String): T

  def readPMML(sc: SparkContext, path: String): T
}

trait PMMLWriter {

  def writePMML(localPath: String): Unit

  def writePMML(sc: SparkContext, path: String): Unit

}
