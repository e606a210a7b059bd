/*
 * Tests GARCH forecasting on simulated series, prepared into one row per asset. returns has a
 * constant mean of 0.5 with GARCH(1,1) variance, and ar1 adds an AR(1) mean around 1. garch builds
 * the estimator on the preparation's manager and uid with the given AR order and fixed 0, 1, 1 for
 * the other orders. The tests cover forecasts and variances, save, load and PMML round trips, an
 * empty target list, two solvers, and how warnings and a rejected convergence setting surface.
 */
package com.ibm.spss.ml.forecasting.traditional

import java.nio.file.Files
import java.sql.Date
import java.time.LocalDate

import org.apache.log4j.{Level, Logger}
import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.forecasting.TimeSeriesDataPreparation
import com.ibm.spss.ml.forecasting.params.ForecastEs
import com.qualara.ac.accode.ACException

class TimeSeriesForecastingGarchTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // 300 daily returns of mean 0.5 whose variance follows h = 0.1 + 0.15 e^2 + 0.75 h
  private val returns = {
    // A fixed seed makes the data, and the model fitted to it, the same on each run.
    val random = new java.util.Random(7)
    var h = 1.0
    var e = 0.0
    (0 until 300).map { _ =>
      // h is updated before e is drawn, so each shock's variance depends on the shock before it.
      h = 0.1 + 0.15 * e * e + 0.75 * h
      e = math.sqrt(h) * random.nextGaussian()
      0.5 + e
    }
  }

  // 500 points of y = 1 + 0.6 (y[-1] - 1) + e, e following the variance h = 0.1 + 0.15 e^2 + 0.75 h
  private val ar1 = {
    val random = new java.util.Random(2)
    // y starts at 0 as the deviation from the mean of 1.
    var (h, e, y) = (1.0, 0.0, 0.0)
    (0 until 500).map { _ =>
      h = 0.1 + 0.15 * e * e + 0.75 * h
      e = math.sqrt(h) * random.nextGaussian()
      y = 0.6 * y + e
      1 + y
    }
  }

  private def prepared(values: Seq[Double]) = {
    val long = values.zipWithIndex.map { case (r, d) => ("x", Date.valueOf(LocalDate.of(2016, 1, 1).plusDays(d)), r) }
      .toDF("asset", "date", "ret")
    val tsdp = TimeSeriesDataPreparation().setDateTimeField("date").setDimFieldList(Array("asset"))
      .setMetricFieldList(Array("ret"))
    (tsdp, tsdp.transform(long))
  }

  /**
   * JUnit creates a new instance for each test, so this preparation runs once per test.
   */
  private val (tsdp, wide) = prepared(returns)
  /**
   * Lazy, so only the tests that use ar1 pay for preparing it.
   */
  private lazy val (ar1Tsdp, ar1Wide) = prepared(ar1)

  /**
   * AR order 0: the mean is modelled as a constant.
   */
  private def garch: TimeSeriesForecastingGarch = garch(tsdp, 0)

  private def garch(tsdp: TimeSeriesDataPreparation, arOrder: Int) = TimeSeriesForecastingGarch(tsdp.manager)
    .setInputContainerKeys(List(tsdp.uid)).setTargetOrderList(List(GarchTargetOrderList(List(List("", "ret")), arOrder, 0, 1, 1)))

  private def series(scored: DataFrame): Map[String, Seq[Double]] =
    // Keyed by the metric column alone, since there is only one asset.
    scored.collect().map(r => r.getString(1) -> r.getSeq[Double](2)).toMap

  @Test
  def fitsTheMeanAndTheVarianceProcessOfASimulatedSeries(): Unit = {
    val out = series(garch.fit(wide).transform(wide))
    val ts = out("$TS-ret")
    val variance = out("$TSVariance-ret")
    // 300 days of data plus 3 forecast days.
    assertEquals(303, ts.size)
    // Each forecast must lie within 0.2 of the true mean 0.5.
    ts.drop(300).foreach(f => assertEquals(0.5, f, 0.2))
    assertTrue(variance.forall(_ > 0))
    // the day after the largest shock has a variance above the usual one
    val shock = (1 until 299).maxBy(t => math.abs(returns(t) - 0.5))
    // variance.sorted at index size / 2 is the median variance.
    assertTrue(variance(shock + 1) > variance.sorted.apply(variance.size / 2))
  }

  @Test
  def theModelForecastsTheSameAfterSaveAndLoadAndThroughItsPMML(): Unit = {
    val model = garch.setOptSolver("BHHH").fit(wide)
    def text(scored: DataFrame) = series(scored).toSeq.map { case (k, v) => s"$k ${v.mkString(",")}" }.sorted
    val expected = text(model.transform(wide))
    val dir = Files.createTempDirectory("garch")
    model.writePMML(SparkTestContext.sc, dir.resolve("pmml").toString)
    assertEquals(expected, text(new TimeSeriesForecastingGarchModel(LocalContainerManager())
      .readPMML(SparkTestContext.sc, dir.resolve("pmml").toString).transform(wide)))

    // the saved model keeps its score settings: 30 days ahead with 90% bounds
    model.setForecast(ForecastEs(true, 30, true)).setCILevel(0.9)
    val settled = text(model.transform(wide))
    model.write.save(dir.resolve("model").toString)
    assertEquals(settled, text(TimeSeriesForecastingGarchModel.load(dir.resolve("model").toString).transform(wide)))
  }

  @Test
  def anEmptyTargetListModelsEverySeries(): Unit = {
    val model = TimeSeriesForecastingGarch(tsdp.manager).setInputContainerKeys(List(tsdp.uid))
      .setTargetOrderList(Nil).setAutoOrderSelection(true).fit(wide)
    assertEquals(1, model.models.size)
    assertEquals(303, series(model.transform(wide))("$TS-ret").size)
  }

  @Test
  def newtonAndASMReachTheARCoefficientTheOtherSolversFind(): Unit = {
    for (solver <- Seq("Newton", "ASM")) {
      val fitted = garch(ar1Tsdp, 1).setOptSolver(solver).fit(ar1Wide).models.values.head
      // ar(0) is the first AR coefficient, simulated as 0.6. The solver name is the failure
      // message.
      assertEquals(solver, 0.6, fitted.getOutputStats.getEstimates.get("ar")(0), 0.05)
      assertTrue(solver, fitted.getWarnings.isEmpty)
    }
  }

  /**
   * The fit must finish within 120,000 ms.
   */
  @Test(timeout = 120000)
  def aFitWhoseModelWarnsReturnsWithWarningsOff(): Unit = {
    val logger = Logger.getLogger(classOf[TimeSeriesForecastingGarch])
    val level = logger.getLevel
    // ERROR hides the warnings this fit logs; the old level is restored in the finally.
    logger.setLevel(Level.ERROR)
    // one iteration leaves the model not converged, which it carries as a warning
    val model = try garch(ar1Tsdp, 1).setMaxNumIteration(1).fit(ar1Wide) finally logger.setLevel(level)
    assertFalse(model.models.values.head.getWarnings.isEmpty)
  }

  @Test
  def aFitWithEveryConvergenceCriterionOffIsRefused(): Unit = {
    val off = ConvergenceCriterion(false, true, 1e-6)
    try {
      // The fit is expected to throw an ACException whose message starts the convergence
      // complaint.
      garch.setParamConvergCriterion(off).fit(wide)
      // fail() throws an AssertionError, which is not caught below, so a fit that succeeds fails
      // the test.
      fail()
    } catch {
      case e: ACException => assertTrue(e.getLocalizedMessage, e.getLocalizedMessage.contains("At least one convergence"))
    }
  }
}
