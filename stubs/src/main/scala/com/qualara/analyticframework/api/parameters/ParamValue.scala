// Stands in for the analytic framework API (outside code): a parameter value of a stream component or director.
package com.qualara.analyticframework.api.parameters

import javax.xml.stream.{XMLStreamConstants, XMLStreamReader, XMLStreamWriter}

import com.qualara.analyticframework.api.parameters.values._

/**
 * A value that writes itself as one XML element; `ParamValue.readXml` reads any of them back.
 */
abstract class ParamValue extends Serializable {

  def writeXml(writer: XMLStreamWriter): Unit
}

object ParamValue {

  /** Reads the value whose start tag the reader is on; leaves the reader on its end tag. */
  def readXml(reader: XMLStreamReader): ParamValue = reader.getLocalName match {
    case "parameter" => Parameter.readXml(reader)
    case "string" =>
      if (reader.getAttributeValue(null, "null") != null) { reader.nextTag(); new StringParamValue(null) }
      else new StringParamValue(reader.getElementText)
    case "int" => new IntParamValue(reader.getElementText.toLong)
    case "real" => new RealParamValue(reader.getElementText.toDouble)
    case "bool" => new BoolParamValue(reader.getElementText.toBoolean)
    case "list" => new ListParamValue(children(reader)(readXml).toArray)
    case "struct" => new StructParamValue(children(reader)(Parameter.readXml).toArray)
    case other => throw new IllegalArgumentException("Unknown parameter value element: " + other)
  }

  /** Reads each child element of the element the reader is on, up to its end tag. */
  private[parameters] def children[T](reader: XMLStreamReader)(read: XMLStreamReader => T): Seq[T] = {
    val items = Seq.newBuilder[T]
    while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) items += read(reader)
    items.result()
  }

  private[parameters] def writeText(writer: XMLStreamWriter, element: String, text: String): Unit = {
    writer.writeStartElement(element)
    writer.writeCharacters(text)
    writer.writeEndElement()
  }
}
