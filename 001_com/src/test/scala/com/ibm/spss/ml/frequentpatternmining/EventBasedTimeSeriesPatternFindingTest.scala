/*
 * Fits event pattern finding on seven timed events of three entities with a vertical support
 * threshold of 0.5. It then reads the patterns back out of the PMML pattern document and checks
 * the statistics document.
 */
package com.ibm.spss.ml.frequentpatternmining

import scala.xml.XML

import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext

class EventBasedTimeSeriesPatternFindingTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  @Test
  def thePatternsHeldByHalfTheEntitiesMakeThePatternXML(): Unit = {
    val events = Seq(("e1", "A", 1.0), ("e1", "B", 2.0), ("e2", "A", 1.0), ("e2", "B", 3.0), ("e2", "C", 4.0),
      ("e3", "B", 1.0), ("e3", "A", 2.0)).toDF("entity", "type", "time")
    val model = EventBasedTimeSeriesPatternFinding().setEntityIDField("entity").setEventTypeField("type")
      .setEventTimeField("time").setVerticalSupportThreshold(0.5).fit(events)

    val pmml = XML.loadString(model.patternXML())
    val items = (pmml \\ "Item").map(i => (i \ "@id").text -> (i \ "@value").text).toMap
    // Resolves each Sequence's SetReference ids through the Item map and joins them with '>', so a
    // two-step pattern reads "A>B". Only e1 and e2 hold it, which gives support 2/3.
    val patterns = (pmml \\ "Sequence").map(s =>
      (s \ "SetReference").map(r => items((r \ "@setId").text)).mkString(">") -> (s \ "@support").text.toDouble).toMap
    // C (one entity) and B before A (only e3) fall below the threshold
    assertEquals(Map("A" -> 1.0, "B" -> 1.0, "A>B" -> 2.0 / 3), patterns)
    assertTrue(model.statXML().contains("entities=\"3\""))
  }
}
