// Stands in for the analytic framework API (outside code): a true/false parameter value.
package com.qualara.analyticframework.api.parameters.values

import javax.xml.stream.XMLStreamWriter

import com.qualara.analyticframework.api.parameters.ParamValue

case class BoolParamValue(value: Boolean) extends ParamValue {

  def getValue: Boolean = value

  override def writeXml(writer: XMLStreamWriter): Unit = ParamValue.writeText(writer, "bool", value.toString)
}
