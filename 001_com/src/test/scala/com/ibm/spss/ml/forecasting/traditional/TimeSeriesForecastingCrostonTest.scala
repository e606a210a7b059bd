/*
 * Tests Croston forecasting for series with sales on only some days. prepared builds 24 daily rows
 * per store, with zero on days without a sale, and prepares them into one row per store and
 * metric. croston builds the estimator on that preparation's manager and uid, targeting sales for
 * every store. The tests check forecast length, flatness and bounds; that save and load and both
 * PMML routes reproduce the scores; that column order does not matter; and that a series sold
 * every day logs a warning.
 */
package com.ibm.spss.ml.forecasting.traditional

import java.nio.file.Files
import java.sql.Date
import java.time.LocalDate

import org.apache.log4j.{AppenderSkeleton, Level, Logger}
import org.apache.log4j.spi.LoggingEvent
import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.forecasting.TimeSeriesDataPreparation
import com.ibm.spss.ml.forecasting.params.{ForecastEs, Predictor}

class TimeSeriesForecastingCrostonTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // two stores selling on a few of 24 days
  private val demand = Map("a" -> Map(2 -> 4.0, 5 -> 6.0, 9 -> 5.0, 12 -> 3.0, 16 -> 6.0, 19 -> 4.0, 23 -> 5.0),
    "b" -> Map(1 -> 2.0, 7 -> 3.0, 8 -> 1.0, 14 -> 2.0, 20 -> 4.0))

  private def prepared(sales: Map[String, Map[Int, Double]]) = {
    val long = (for ((store, days) <- sales.toSeq; d <- 0 until 24)
      yield (store, Date.valueOf(LocalDate.of(2016, 1, 1).plusDays(d)), days.getOrElse(d, 0.0)))
      .toDF("store", "date", "sales")
    val tsdp = TimeSeriesDataPreparation().setDateTimeField("date").setDimFieldList(Array("store"))
      .setMetricFieldList(Array("sales"))
    (tsdp, tsdp.transform(long))
  }

  /**
   * The empty first entry leaves the store open, so both stores are modelled.
   */
  private def croston(tsdp: TimeSeriesDataPreparation) = TimeSeriesForecastingCroston(tsdp.manager)
    .setInputContainerKeys(List(tsdp.uid)).setTargetList(List(Predictor(List(List("", "sales")))))

  private def series(scored: DataFrame): Map[(String, String), Seq[Double]] =
    scored.collect().map(r => (r.getString(0), r.getString(1)) -> r.getSeq[Double](2)).toMap

  /**
   * Scores become sorted text lines because Seq equality treats NaN as unequal to itself, while
   * the text form of two identical runs matches.
   */
  private def text(scored: DataFrame) = series(scored).toSeq.map { case (k, v) => s"$k ${v.mkString(",")}" }.sorted

  @Test
  def forecastsTheDemandRateOfEachIntermittentSeries(): Unit = {
    val (tsdp, wide) = prepared(demand)
    val estimator = croston(tsdp).setForecastMethod("SBA")
    val model = estimator.fit(wide)
    // the fit scores the data with the model's own settings: fit and forecast, no intervals
    assertEquals(Set("$TS-sales"), series(estimator.outputData.get).keys.map(_._2).toSet)
    model.setForecast(ForecastEs(true, 3, true))
    val out = series(model.transform(wide))
    for (store <- Seq("a", "b")) {
      val ts = out((store, "$TS-sales"))
      // 24 fitted days plus 3 forecast days.
      assertEquals(27, ts.size)
      // the fit starts after the first sale; the forecast is one flat rate per day, below the sizes
      assertTrue(ts(0).isNaN)
      // Index 24 is the first day after the data.
      val rate = ts(24)
      assertEquals(Seq(rate, rate, rate), ts.drop(24))
      // The forecast is a demand rate, sale size spread over the gaps between sales, so it lies
      // above zero and below the smallest single sale.
      assertTrue(rate > 0 && rate < demand(store).values.min)
      // Index 25 is the second forecast day. The plain bounds must straddle the rate; the TWO pair
      // needs only a lower bound at or above zero and an upper bound above the rate.
      assertTrue(out((store, "$TSLCI-sales"))(25) < rate && out((store, "$TSUCI-sales"))(25) > rate)
      assertTrue(out((store, "$TSLCITWO-sales"))(25) >= 0 && out((store, "$TSUCITWO-sales"))(25) > rate)
    }

    // ACCURATE writes the same bounds that BOTH writes under those names
    val accurate = series(model.setPredictionInterval("ACCURATE").transform(wide))
    // With ACCURATE, only the TWO pair appears beside the forecast.
    assertEquals(Set("$TS-sales", "$TSLCITWO-sales", "$TSUCITWO-sales"), accurate.keys.map(_._2).toSet)
    // Compared as text so that NaN values in the fitted part match.
    assertEquals(out(("a", "$TSUCITWO-sales")).mkString(","), accurate(("a", "$TSUCITWO-sales")).mkString(","))
  }

  @Test
  def theModelForecastsTheSameAfterSaveAndLoadAndThroughItsPMML(): Unit = {
    val (tsdp, wide) = prepared(demand)
    val model = croston(tsdp).setObjFunction("MAE").setSameSmoothingParam(true).fit(wide)
    val expected = text(model.transform(wide))
    val dir = Files.createTempDirectory("croston")

    // One route writes the PMML to a local directory; the other goes through the Spark context.
    // Each is read back into a fresh model on a local container manager.
    val local = Files.createDirectory(dir.resolve("pmml")).toString
    model.writePMML(local)
    assertEquals(expected, text(new TimeSeriesForecastingCrostonModel(LocalContainerManager()).readPMML(local)
      .transform(wide)))

    val viaSpark = dir.resolve("spark").toString
    model.writePMML(SparkTestContext.sc, viaSpark)
    assertEquals(expected, text(new TimeSeriesForecastingCrostonModel(LocalContainerManager())
      .readPMML(SparkTestContext.sc, viaSpark).transform(wide)))

    // the saved model keeps its score settings: 30 days ahead with 90% bounds
    model.setForecast(ForecastEs(true, 30, true)).setCILevel(0.9)
    val settled = text(model.transform(wide))
    model.write.save(dir.resolve("model").toString)
    assertEquals(settled, text(TimeSeriesForecastingCrostonModel.load(dir.resolve("model").toString).transform(wide)))
  }

  @Test
  def theSeriesColumnMayComeBeforeTheSeriesNames(): Unit = {
    val (plain, plainWide) = prepared(demand)
    val expected = text(croston(plain).fit(plainWide).transform(plainWide))
    val (tsdp, wide) = prepared(demand)
    // The same prepared data with the values column moved first; the output is put back in the
    // original order before the comparison.
    val turned = wide.select("values", "store", "metric")
    val model = croston(tsdp).fit(turned)
    assertEquals(expected, text(model.transform(turned).select("store", "metric", "values")))
  }

  @Test
  def aSeriesWithDemandEveryDayIsReportedNotIntermittent(): Unit = {
    val warnings = new java.util.concurrent.ConcurrentLinkedQueue[String]
    // Collects each rendered log message; no layout is needed because only the raw message is
    // read.
    val appender = new AppenderSkeleton {
      override def append(event: LoggingEvent): Unit = warnings.add(event.getRenderedMessage)
      override def close(): Unit = {}
      override def requiresLayout(): Boolean = false
    }
    val logger = Logger.getLogger(classOf[TimeSeriesForecastingCroston])
    // Sets WARN so the expected warning reaches the appender whatever level was configured.
    logger.setLevel(Level.WARN)
    logger.addAppender(appender)
    try {
      // Sales of 2 every day, so the series has no gaps.
      val (tsdp, wide) = prepared(Map("c" -> (0 until 24).map(_ -> 2.0).toMap))
      croston(tsdp).fit(wide)
    } finally logger.removeAppender(appender)
    assertTrue(warnings.toString, warnings.toArray.exists(_.toString.contains("is not intermittent")))
  }
}
