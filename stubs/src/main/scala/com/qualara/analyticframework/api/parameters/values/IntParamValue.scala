// Stands in for the analytic framework API (outside code): a whole-number parameter value.
package com.qualara.analyticframework.api.parameters.values

import javax.xml.stream.XMLStreamWriter

import com.qualara.analyticframework.api.parameters.ParamValue

case class IntParamValue(value: Long) extends ParamValue {

  def this(value: Int) = this(value.toLong)

  def getValue: Long = value

  override def writeXml(writer: XMLStreamWriter): Unit = ParamValue.writeText(writer, "int", value.toString)
}
