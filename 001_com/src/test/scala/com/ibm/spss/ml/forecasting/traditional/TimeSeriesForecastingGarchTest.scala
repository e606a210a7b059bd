package com.ibm.spss.ml.forecasting.traditional

import java.nio.file.Files
import java.sql.Date
import java.time.LocalDate

import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.forecasting.TimeSeriesDataPreparation
import com.qualara.ac.accode.ACException

class TimeSeriesForecastingGarchTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // 300 daily returns of mean 0.5 whose variance follows h = 0.1 + 0.15 e^2 + 0.75 h
  private val returns = {
    val random = new java.util.Random(7)
    var h = 1.0
    var e = 0.0
    (0 until 300).map { _ =>
      h = 0.1 + 0.15 * e * e + 0.75 * h
      e = math.sqrt(h) * random.nextGaussian()
      0.5 + e
    }
  }

  private val (tsdp, wide) = {
    val long = returns.zipWithIndex.map { case (r, d) => ("x", Date.valueOf(LocalDate.of(2016, 1, 1).plusDays(d)), r) }
      .toDF("asset", "date", "ret")
    val tsdp = TimeSeriesDataPreparation().setDateTimeField("date").setDimFieldList(Array("asset"))
      .setMetricFieldList(Array("ret"))
    (tsdp, tsdp.transform(long))
  }

  private def garch = TimeSeriesForecastingGarch(tsdp.manager).setInputContainerKeys(List(tsdp.uid))
    .setTargetOrderList(List(GarchTargetOrderList(List(List("", "ret")), 0, 0, 1, 1)))

  private def series(scored: DataFrame): Map[String, Seq[Double]] =
    scored.collect().map(r => r.getString(1) -> r.getSeq[Double](2)).toMap

  @Test
  def fitsTheMeanAndTheVarianceProcessOfASimulatedSeries(): Unit = {
    val out = series(garch.fit(wide).transform(wide))
    val ts = out("$TS-ret")
    val variance = out("$TSVariance-ret")
    assertEquals(303, ts.size)
    ts.drop(300).foreach(f => assertEquals(0.5, f, 0.2))
    assertTrue(variance.forall(_ > 0))
    // the day after the largest shock has a variance above the usual one
    val shock = (1 until 299).maxBy(t => math.abs(returns(t) - 0.5))
    assertTrue(variance(shock + 1) > variance.sorted.apply(variance.size / 2))
  }

  @Test
  def theModelForecastsTheSameAfterSaveAndLoadAndThroughItsPMML(): Unit = {
    val model = garch.setOptSolver("BHHH").fit(wide)
    def text(scored: DataFrame) = series(scored).toSeq.map { case (k, v) => s"$k ${v.mkString(",")}" }.sorted
    val expected = text(model.transform(wide))
    val dir = Files.createTempDirectory("garch")
    model.write.save(dir.resolve("model").toString)
    assertEquals(expected, text(TimeSeriesForecastingGarchModel.load(dir.resolve("model").toString).transform(wide)))
    model.writePMML(SparkTestContext.sc, dir.resolve("pmml").toString)
    assertEquals(expected, text(new TimeSeriesForecastingGarchModel(LocalContainerManager())
      .readPMML(SparkTestContext.sc, dir.resolve("pmml").toString).transform(wide)))
  }

  @Test
  def aFitWithEveryConvergenceCriterionOffIsRefused(): Unit = {
    val off = ConvergenceCriterion(false, true, 1e-6)
    try {
      garch.setParamConvergCriterion(off).fit(wide)
      fail()
    } catch {
      case e: ACException => assertTrue(e.getLocalizedMessage, e.getLocalizedMessage.contains("At least one convergence"))
    }
  }
}
