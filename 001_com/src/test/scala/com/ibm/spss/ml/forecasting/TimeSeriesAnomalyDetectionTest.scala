/*
 * Tests anomaly detection on one prepared daily series with a planted spike and a planted level
 * shift. detection prepares the long table into one row per series and builds the detector on the
 * preparation's container manager and uid, which it needs to read the preparation's output. The
 * first test checks the JSON and StatXML written by the fitted model and that a saved and reloaded
 * model writes identical JSON. The second test checks that excluding the only series fails with
 * the no-valid-target code.
 */
package com.ibm.spss.ml.forecasting

import java.io.File
import java.nio.file.Files

import scala.io.Source

import org.json4s._
import org.json4s.jackson.JsonMethods.parse
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.forecasting.params.AnomalyDetectTargetList
import com.qualara.ac.accode.ACException
import com.qualara.ac.tsc.i18n.Messages

class TimeSeriesAnomalyDetectionTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // 40 days of a series around 10 with a spike of 20 on day 10 and a level 10 higher from day 25 on
  private val long = (0 until 40).map { t =>
    ("s1", java.sql.Date.valueOf(java.time.LocalDate.of(2016, 1, 1).plusDays(t)), 10 + 0.5 * math.sin(1.7 * t) + (if (t == 10) 20 else 0) + (if (t >= 25) 10 else 0))
  }.toDF("store", "date", "sales")

  private def read(dir: File, name: String): String = Source.fromFile(new File(dir, name)).mkString

  private def detection(targets: AnomalyDetectTargetList) = {
    val tsdp = TimeSeriesDataPreparation().setDateTimeField("date").setDimFieldList(Array("store"))
      .setMetricFieldList(Array("sales"))
    val wide = tsdp.transform(long)
    (TimeSeriesAnomalyDetection(tsdp.manager).setInputContainerKeys(List(tsdp.uid)).setTargetList(List(targets)), wide)
  }

  @Test
  def theSpikeAndTheLevelShiftAreFoundAndSurviveSaveAndLoad(): Unit = {
    val (tsad, wide) = detection(AnomalyDetectTargetList())
    val model = tsad.setLevelShift(true).setVarianceChange(true).fit(wide)

    val out = Files.createTempDirectory("tsad").toFile
    model.writeJson(out.getPath)
    // the one series is store code 0, metric code 0
    val json = parse(read(out, "0-0.json")) \ "anomalyDetection"
    // Time indices count from 0 at the first day, matching t in the data, so the spike sits at 10
    // and the shift starts at 25.
    assertEquals(JArray(List(JInt(10))), json \ "additiveOutlier" \ "timeIndex")
    assertEquals(JArray(List(JInt(25))), json \ "levelShift" \ "timeIndex")
    // One variance value is expected for each of the 40 days.
    assertEquals(40, (json \ "variationChange" \ "variance").children.size)
    model.writeStatXML(out.getPath)
    assertTrue(read(out, "statXML.xml").contains("<StatXML"))

    model.write.save(new File(out, "model").getPath)
    val loaded = TimeSeriesAnomalyDetectionModel.load(new File(out, "model").getPath)
    val again = Files.createTempDirectory("tsad").toFile
    loaded.writeJson(again.getPath)
    // Comparing the written files rather than the objects checks that loading restores everything
    // writeJson uses.
    assertEquals(read(out, "0-0.json"), read(again, "0-0.json"))
  }

  @Test
  def excludingTheOnlySeriesLeavesNoValidTarget(): Unit = {
    val (tsad, wide) = detection(AnomalyDetectTargetList(targetExcludeList = Some(List(List("s1", "sales")))))
    // fail throws an AssertionError, which the ACException case does not catch, so a fit that
    // succeeds still fails the test.
    try {
      tsad.fit(wide)
      fail("fitted without a target")
    } catch {
      case e: ACException => assertEquals(Messages.NO_VALID_TARGET.getCode, e.getLocMsg.getCode)
    }
  }
}
