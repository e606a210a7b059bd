// Stands in for the analytic framework API (outside code): a text parameter value.
package com.qualara.analyticframework.api.parameters.values

import javax.xml.stream.XMLStreamWriter

import com.qualara.analyticframework.api.parameters.ParamValue

case class StringParamValue(value: String) extends ParamValue {

  def getValue: String = value

  override def writeXml(writer: XMLStreamWriter): Unit =
    if (value == null) {
      writer.writeEmptyElement("string")
      writer.writeAttribute("null", "true")
    } else ParamValue.writeText(writer, "string", value)
}
