// Stands in for the analytic framework API (outside code): a list of parameter values.
package com.qualara.analyticframework.api.parameters.values

import java.util.{List => JList}

import scala.collection.JavaConverters._

import javax.xml.stream.XMLStreamWriter

import com.qualara.analyticframework.api.parameters.ParamValue

/** Callers hand over varargs, arrays (of any value type) or Java lists, so each has a constructor. */
class ListParamValue(values: JList[_ <: ParamValue]) extends ParamValue {

  private val items: Vector[ParamValue] = values.asScala.toVector

  def this(values: ParamValue*) = this(values.asJava)

  def this(values: Array[_ <: ParamValue]) = this(values.toSeq.asJava)

  def getValues: JList[ParamValue] = items.asJava

  override def writeXml(writer: XMLStreamWriter): Unit = {
    writer.writeStartElement("list")
    items.foreach(_.writeXml(writer))
    writer.writeEndElement()
  }

  override def equals(o: Any): Boolean = o match {
    case l: ListParamValue => l.items == items
    case _ => false
  }

  override def hashCode: Int = items.hashCode

  override def toString: String = items.mkString("[", ", ", "]")
}
