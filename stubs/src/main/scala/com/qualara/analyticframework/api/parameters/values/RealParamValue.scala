// Stands in for the analytic framework API (outside code): a real-number parameter value.
package com.qualara.analyticframework.api.parameters.values

import javax.xml.stream.XMLStreamWriter

import com.qualara.analyticframework.api.parameters.ParamValue

case class RealParamValue(value: Double) extends ParamValue {

  def getValue: Double = value

  override def writeXml(writer: XMLStreamWriter): Unit = ParamValue.writeText(writer, "real", value.toString)
}
