/*
 * Tests time-series data preparation, which turns a long table of store, date and sales into one
 * row per series with its values in date order. It also tests the steps that read that output
 * through the preparation's container manager and uid: reverse preparation, exploration and the
 * convertor. The long table has a missing day and a duplicate day so the tests can observe gaps
 * and aggregation.
 */
package com.ibm.spss.ml.forecasting

import java.sql.Date

import org.json4s._
import org.json4s.jackson.JsonMethods.parse
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.forecasting.params.AggregationType
import com.ibm.spss.utils.ContainersUtils

class TimeSeriesDataPreparationTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // three stores over four days; store b has no sale on the third day, store c sells twice on the first
  private val long = (for (d <- 1 to 4; s <- Seq("a", "b", "c") if !(s == "b" && d == 3))
    yield (s, Date.valueOf(s"2016-01-0$d"), d * (s.head - 'a' + 1).toDouble)).toDF("store", "date", "sales")
    .unionAll(Seq(("c", Date.valueOf("2016-01-01"), 7.0)).toDF("store", "date", "sales"))

  private def prepare = TimeSeriesDataPreparation().setDateTimeField("date").setDimFieldList(Array("store"))
    .setMetricFieldList(Array("sales"))

  @Test
  def eachSeriesBecomesOneRowAndTheContainerDescribesThem(): Unit = {
    val tsdp = prepare
    val wide = tsdp.transform(long)
    assertEquals(Seq("store", "metric", "values"), wide.columns.toSeq)
    // Rows keyed by store, each holding the metric name and the value sequence.
    val rows = wide.collect().map(r => r.getString(0) -> (r.getString(1), r.getSeq[Double](2))).toMap
    assertEquals(Seq(1.0, 2.0, 3.0, 4.0), rows("a")._2)
    assertEquals("sales", rows("a")._1)
    // b has no row for its third day, so that slot is NaN.
    assertTrue(rows("b")._2(2).isNaN)
    // With no aggregation set, c's first day is 3 + 7 = 10, so duplicate days are summed.
    assertEquals(Seq(10.0, 6.0, 9.0, 12.0), rows("c")._2)
    // The data model of values records the series length of four days.
    assertEquals(4, wide.dataModel.getFields.getField("values").getElementCount.intValue)

    val json = parse(ContainersUtils.extract(tsdp.containers, Seq("TSDPOutput.json")).head)
    assertEquals(JArray(List(JString("store"))), json \ "dimensionFields")
    assertEquals(JString("values"), json \ "valueField")
    // The first day in whole days, from getTime in milliseconds divided by the milliseconds in a
    // day. The time variable must then step by one per day.
    val day = Date.valueOf("2016-01-01").getTime / 86400000.0
    assertEquals((0 to 3).map(day + _).toList, (json \ "timeVariable" \ "values").children.map { case JDouble(d) => d })
  }

  @Test
  def reversePreparationGivesTheLongTableBack(): Unit = {
    // MEAN makes c's first day (3 + 7) / 2 = 5 instead of the sum.
    val tsdp = prepare.setAggreType(AggregationType(List("sales" -> "MEAN")))
    val wide = tsdp.transform(long)
    val back = ReverseTimeSeriesDataPreparation(tsdp.manager).setInputContainerKeys(List(tsdp.uid)).transform(wide)
    assertEquals(Seq("store", "date", "sales"), back.columns.toSeq)
    // the two sales of store c on the first day are averaged; the missing day of store b comes back empty
    val expected = long.collect().map(r => (r.getString(0), r.getDate(1).toString) -> r.getDouble(2)).toMap
      .updated(("c", "2016-01-01"), 5.0)
    val got = back.collect().map(r => (r.getString(0), r.getDate(1).toString) -> r.get(2)).toMap
    // The missing day comes back as a row with null sales.
    assertEquals(expected + (("b", "2016-01-03") -> null), got)
  }

  @Test
  def explorationDescribesEachPreparedSeries(): Unit = {
    val tsdp = prepare
    val wide = tsdp.transform(long)
    val model = TimeSeriesExploration(tsdp.manager).setInputContainerKeys(List(tsdp.uid)).setMaxACFLag(1).fit(wide)
    // One scored row per series: a, b and c.
    assertEquals(3, model.transform(wide).count())
    val statXML = ContainersUtils.extract(model.containers, Seq("StatXML.xml")).head
    // series a is 1, 2, 3, 4: mean 2.5, lag-1 autocorrelation (0.75 - 0.25 + 0.75) / 5 = 0.25
    assertTrue(statXML, statXML.contains("<Series name=\"a-sales\" count=\"4\" mean=\"2.5\""))
    assertTrue(statXML, statXML.contains("<ACF lag=\"1\" value=\"0.25\"/>"))
  }

  @Test
  def convertorRunsOnThePreparedSeriesContainer(): Unit = {
    val tsdp = prepare
    tsdp.transform(long)
    // The convertor is run rather than transformed and is checked only through the single
    // TSDPOutput.json entry it leaves.
    val convertor = TimeSeriesDataPreparationConvertor(tsdp.manager).setInputContainerKeys(List(tsdp.uid))
      .setMaxNumFutureTimes(2).run
    assertEquals(1, ContainersUtils.extract(convertor.containers, Seq("TSDPOutput.json")).size)
  }
}
