package com.ibm.spss.ml.forecasting

import java.sql.Date

import org.json4s._
import org.json4s.jackson.JsonMethods.parse
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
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
    val rows = wide.collect().map(r => r.getString(0) -> (r.getString(1), r.getSeq[Double](2))).toMap
    assertEquals(Seq(1.0, 2.0, 3.0, 4.0), rows("a")._2)
    assertEquals("sales", rows("a")._1)
    assertTrue(rows("b")._2(2).isNaN)
    assertEquals(Seq(10.0, 6.0, 9.0, 12.0), rows("c")._2)
    assertEquals(4, wide.dataModel.getFields.getField("values").getElementCount.intValue)

    val json = parse(ContainersUtils.extract(tsdp.containers, Seq("TSDPOutput.json")).head)
    assertEquals(JArray(List(JString("store"))), json \ "dimensionFields")
    assertEquals(JString("values"), json \ "valueField")
    val day = Date.valueOf("2016-01-01").getTime / 86400000.0
    assertEquals((0 to 3).map(day + _).toList, (json \ "timeVariable" \ "values").children.map { case JDouble(d) => d })
  }
}
