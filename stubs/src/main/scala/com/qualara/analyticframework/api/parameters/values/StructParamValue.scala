// Stands in for the analytic framework API (outside code): a value made of named parameters.
package com.qualara.analyticframework.api.parameters.values

import java.util.{List => JList}

import scala.collection.JavaConverters._

import javax.xml.stream.XMLStreamWriter

import com.qualara.analyticframework.api.parameters.{ParamValue, Parameter}

/** Callers hand over varargs, arrays or Java lists, so each has a constructor. */
class StructParamValue(params: JList[Parameter]) extends ParamValue {

  private val items: Vector[Parameter] = params.asScala.toVector

  def this(params: Parameter*) = this(params.asJava)

  def this(params: Array[Parameter]) = this(params.toSeq.asJava)

  def getParameters: JList[Parameter] = items.asJava

  /** The member called name (the first, when there are several), or null. */
  def getParameter(name: String): Parameter = items.find(_.getName == name).orNull

  override def writeXml(writer: XMLStreamWriter): Unit = {
    writer.writeStartElement("struct")
    items.foreach(_.writeXml(writer))
    writer.writeEndElement()
  }

  override def equals(o: Any): Boolean = o match {
    case s: StructParamValue => s.items == items
    case _ => false
  }

  override def hashCode: Int = items.hashCode

  override def toString: String = items.mkString("{", ", ", "}")
}
