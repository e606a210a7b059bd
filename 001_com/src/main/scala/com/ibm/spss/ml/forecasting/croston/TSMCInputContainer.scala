/*
 * Builds a TSDPOutput from the TSDPOutput.json entry of the first input container holding it, then
 * exposes its dimension, metric, value, time, encode and split settings through delegating
 * getters.
 */
package com.ibm.spss.ml.forecasting.croston

import java.io.InputStream

import com.ibm.spss.ml.common.{Container, ZipContainer}
import com.ibm.spss.utils.ExecutionUtils
import com.qualara.ac.actimeseries.meta.TSDPOutput

private[croston] case class TSMCInputContainer(inputContainers: Seq[Container], parseDateTimeConvertor: Boolean = false, parseTimeVar: Boolean = false) {

  /**
   * Must stay above tsdpOutput: vals initialise in order, so moving it below would leave it null
   * while toInputStream runs.
   */
  private[TSMCInputContainer] val name: String = "TSDPOutput.json"
  private[TSMCInputContainer] val tsdpOutput: TSDPOutput = new TSDPOutput(toInputStream(inputContainers), parseDateTimeConvertor, parseTimeVar)

  def getTSDPOutput: TSDPOutput = tsdpOutput
  def getDimFieldList = tsdpOutput.getDimFields
  def getMetricField = tsdpOutput.getMetricField
  def getValueField = tsdpOutput.getValueField
  def getTimeVar = tsdpOutput.getTimeVariable
  def getEncodeFlag = tsdpOutput.getEncodeFlag
  def getSplitFieldList = tsdpOutput.getSplitFieldList

  private[TSMCInputContainer] def toInputStream(inputContainers: Seq[Container]): InputStream = {
    // If no container has the entry, get throws; a match that is not a ZipContainer fails the cast
    // below.
    val c = inputContainers.find(_.containerEntry(name).isSuccess).get

    val rc = ExecutionUtils.rawToReadableContainer(c.asInstanceOf[ZipContainer].content)
    rc.open()
    val inputStream = rc.getEntry(name).getData
    rc.close()

    inputStream
  }
}
