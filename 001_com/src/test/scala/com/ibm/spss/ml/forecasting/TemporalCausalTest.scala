/*
 * Tests the temporal causal model and its outlier detection on three short daily series, prepared
 * into one row per series. b follows a with a one-day lag, so a model allowed two lags should
 * forecast b's next value from a's last one. The outlier run then reads the fitted model through
 * tc.manager and tc.uid, gets b with a spike, and must report only that time for b.
 */
package com.ibm.spss.ml.forecasting

import java.sql.Date

import scala.xml.XML

import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.forecasting.params.{ Forecast, MaxLag }
import com.ibm.spss.utils.ContainersUtils

class TemporalCausalTest {

  private implicit val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  private val a = Seq(1.0, 4, 2, 8, 5, 7, 3, 6, 9, 2)
  // b follows a a day later (2a + 1, give or take 0.1); c hardly moves
  private val b = 3.0 +: (1 until a.size).map(t => 2 * a(t - 1) + 1 + (if (t % 2 == 0) 0.1 else -0.1))
  private val c = Seq(5.0, 5, 6, 5, 6, 6, 5, 6, 5, 5)

  private def prepared(b: Seq[Double]) = {
    val long = for ((s, values) <- Seq("a" -> a, "b" -> b, "c" -> c); (v, d) <- values.zipWithIndex)
      yield (s, Date.valueOf(f"2016-01-${d + 1}%02d"), v)
    TimeSeriesDataPreparation().setDateTimeField("date").setDimFieldList(Array("store"))
      .setMetricFieldList(Array("sales")).transform(long.toDF("store", "date", "sales"))
  }

  @Test
  def theModelForecastsBByItsCauseAndOutlierDetectionFindsItsSpike(): Unit = {
    val wide = prepared(b)
    val tc = TemporalCausal().setMaxLag(MaxLag("USER", 2))
    val scored = tc.fit(wide).setForecast(Forecast(forecastSpan = 1)).transform(wide)

    // The test takes the first value of column 3 in b's row as the one-step forecast.
    val forecastOfB = scored.collect().find(_.getString(0) == "b").get.getSeq[Double](3)
    // a.last is 2, so the expected forecast is 2 × 2 + 1 = 5, within 0.3.
    assertEquals(2 * a.last + 1, forecastOfB.head, 0.3)

    // the seventh day of b rises by 20
    val od = TemporalCausalOutlierDetection(prepared(b.updated(6, b(6) + 20)), tc.manager)
      .setInputContainerKeys(Seq(tc.uid)).run
    val outliers = XML.loadString(ContainersUtils.extract(od.containers, Seq("StatXML.xml")).head) \ "Outlier"
    // Times count from 0, so the seventh day is "6".
    assertEquals(Seq("6"), outliers.filter(o => (o \ "@series").text == "b|sales").map(o => (o \ "@time").text))
  }
}
