// Stands in for the analytic framework API (outside code): the parameters handed to a director or stream component.
package com.qualara.analyticframework.api.parameters

import java.util.{List => JList}

import scala.collection.JavaConverters._

import javax.xml.stream.{XMLStreamReader, XMLStreamWriter}

class Parameters(params: JList[Parameter]) extends Serializable {

  private val items: Vector[Parameter] = params.asScala.toVector

  def this(params: Parameter*) = this(params.asJava)

  def this(params: Array[Parameter]) = this(params.toSeq.asJava)

  def getParameters: JList[Parameter] = items.asJava

  /** The parameter called name (the first, when there are several), or null. */
  def getParameter(name: String): Parameter = items.find(_.getName == name).orNull

  def writeXml(writer: XMLStreamWriter): Unit = {
    writer.writeStartElement("parameters")
    items.foreach(_.writeXml(writer))
    writer.writeEndElement()
  }

  override def equals(o: Any): Boolean = o match {
    case p: Parameters => p.items == items
    case _ => false
  }

  override def hashCode: Int = items.hashCode

  override def toString: String = items.mkString("Parameters(", ", ", ")")
}

object Parameters {

  /** Reads the parameters whose start tag the reader is on; leaves the reader on their end tag. */
  def readXml(reader: XMLStreamReader): Parameters =
    new Parameters(ParamValue.children(reader)(Parameter.readXml).toArray)
}
