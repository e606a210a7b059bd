/*
 * Parses PMML and StatXML strings into XML and collects name and value attribute pairs from them.
 * TwoStepSummary answers get from the model diagnostic statistics, while the base Summary throws
 * for every key.
 */
package com.ibm.spss.ml.r

import scala.xml._

// XML loader that does not resolve external entities or DTDs
private[r] object SecureXML {
  def loadString(string : String) : Elem = {
    val factory = javax.xml.parsers.SAXParserFactory.newInstance()
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    XML.withSAXParser(factory.newSAXParser()).loadString(string)
  }
}

trait PMMLSummary {
  val pmml : String
  
  def parserPMML = { SecureXML.loadString(pmml) }
}

trait StatXMLSummary {
  val statxml : String
  
  def parserStatXML  = { SecureXML.loadString(statxml) }
  
  /**
   * Each Statistic element under ModelDiagnostics becomes name -> value; a repeated name keeps the
   * last value, and a missing attribute gives an empty string.
   */
  lazy val modelStatsStatXML : Map[String,String] = { 
    (parserStatXML \\ "StatXML" \\ "PMMLModel" \\ "ModelDiagnostics" \ "Statistic") map { x => ((x \ "@name").text -> (x \ "@value").text) } toMap
  }
  
  lazy val modelParameter : Map[String,String] = { 
    (parserStatXML \\ "StatXML" \\ "BuildSettings" \ "Parameter") map { x => ((x \ "@name").text -> (x \ "@value").text) } toMap
  }
  
}

abstract class Summary {
  def get(key:String) : String ={
    throw new Exception("unsupport function call")
  }
}

class TwoStepSummary(override val pmml : String, override val statxml : String) extends Summary with PMMLSummary with StatXMLSummary{

  override def get(key:String) : String ={
    // A key that is absent gives the four-letter string "null", not a Scala null.
    modelStatsStatXML.getOrElse(key, "null")
  }

}

class OtherSummary() extends Summary{
  
}
