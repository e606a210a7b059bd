package com.ibm.spss.ml.forecasting.traditional

import java.sql.Date

import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.forecasting.TimeSeriesDataPreparation
import com.ibm.spss.ml.forecasting.params.ForecastEs

class TimeSeriesForecastingTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  @Test
  def exponentialSmoothingForecastsEachPreparedSeries(): Unit = {
    // store a is flat at 5, store b alternates 0 and 10, store c misses its third day
    val long = (for (d <- 1 to 6; s <- Seq("a", "b", "c") if !(s == "c" && d == 3))
      yield (s, Date.valueOf(s"2016-01-0$d"), if (s == "a") 5.0 else if (s == "b") 10.0 * (d % 2) else d.toDouble))
      .toDF("store", "date", "sales")
    val tsdp = TimeSeriesDataPreparation().setDateTimeField("date").setDimFieldList(Array("store"))
      .setMetricFieldList(Array("sales"))
    val wide = tsdp.transform(long)

    val model = TimeSeriesForecastingExponentialSmoothing(tsdp.manager).setInputContainerKeys(Seq(tsdp.uid)).fit(wide)
    val scored = model.setForecast(ForecastEs(forecastSpan = 2)).setCILevel(0.9).transform(wide)

    assertEquals(Seq("store", "metric", "values", "$TS-values", "$TSLCI-values", "$TSUCI-values"), scored.columns.toSeq)
    val forecasts = scored.collect().map(r => r.getString(0) -> (1 to 3).map(i => r.getSeq[Double](2 + i))).toMap
    // a flat series forecasts its value with no spread
    assertEquals(Seq(Seq(5.0, 5.0), Seq(5.0, 5.0), Seq(5.0, 5.0)), forecasts("a"))
    // alternating values smooth best with a small alpha, so b stays near its mean, with a wide interval
    val Seq(b, lower, upper) = forecasts("b")
    assertEquals(2, b.size)
    assertTrue(b.head > 2 && b.head < 8 && lower.head < b.head - 5 && upper(1) > upper.head)
    // the missing day is left out: 1, 2, 4, 5, 6 rise steadily, so c follows them closely
    assertTrue(forecasts("c").head.head > 5)
  }
}
