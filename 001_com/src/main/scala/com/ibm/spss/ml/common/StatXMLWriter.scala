/*
 * Contract to save StatXML output locally or via a SparkContext path.
 */
package com.ibm.spss.ml.common

import org.apache.spark.SparkContext

trait StatXMLWriter {

  def writeStatXML(localPath: String): Unit

  def writeStatXML(sc: SparkContext, path: String): Unit

}
