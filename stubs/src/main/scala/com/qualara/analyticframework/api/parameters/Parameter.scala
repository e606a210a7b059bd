// Stands in for the analytic framework API (outside code): a named parameter, itself usable as a value.
package com.qualara.analyticframework.api.parameters

import javax.xml.stream.{XMLStreamReader, XMLStreamWriter}

import com.qualara.analyticframework.api.parameters.values._

class Parameter(name: String, value: ParamValue) extends ParamValue {

  def getName: String = name

  def getValue: ParamValue = value

  override def writeXml(writer: XMLStreamWriter): Unit = {
    writer.writeStartElement("parameter")
    writer.writeAttribute("name", name)
    value.writeXml(writer)
    writer.writeEndElement()
  }

  override def equals(o: Any): Boolean = o match {
    case p: Parameter => p.getName == name && p.getValue == value
    case _ => false
  }

  override def hashCode: Int = (name, value).hashCode

  override def toString: String = name + "=" + value
}

object Parameter {

  def makeStringParam(name: String, value: String): Parameter = new Parameter(name, new StringParamValue(value))

  def makeIntParam(name: String, value: Long): Parameter = new Parameter(name, new IntParamValue(value))

  def makeRealParam(name: String, value: Double): Parameter = new Parameter(name, new RealParamValue(value))

  def makeBoolParam(name: String, value: Boolean): Parameter = new Parameter(name, new BoolParamValue(value))

  /** Reads the parameter whose start tag the reader is on; leaves the reader on its end tag. */
  def readXml(reader: XMLStreamReader): Parameter = {
    val name = reader.getAttributeValue(null, "name")
    reader.nextTag()
    val value = ParamValue.readXml(reader)
    reader.nextTag()
    new Parameter(name, value)
  }
}
