/*
 * Fits the spatio-temporal models and checks their output. Association rules are checked through
 * PMML and through scoring of records. Clustering is checked through its clusters.json container
 * entry. Point process modelling and prediction are both fitted on a small linear series and
 * checked on forecasts two steps beyond it.
 */
package com.ibm.spss.ml.spatiotemporal

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.Row
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.utils.ContainersUtils

class SpatioTemporalModelsTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // three locations over four time steps: a rises by 1, b by 2, c stays at 10
  private def series: DataFrame = (for (t <- 1 to 4; (loc, y) <- Seq(("a", t.toDouble), ("b", 2.0 * t), ("c", 10.0)))
    yield (loc, t, y, 1.0)).toDF("loc", "t", "y", "area")

  /**
   * Returns the last of the contents that ContainersUtils extracts for the entry named name from
   * the given containers.
   */
  private def entry(containers: Seq[com.ibm.spss.ml.common.Container], name: String): String =
    ContainersUtils.extract(containers, Seq(name)).last

  @Test
  def associationRuleFitsTheRulesOfTheDataAndTransforms(): Unit = {
    val df = Seq(("wet", "slow"), ("wet", "slow"), ("wet", "slow"), ("dry", "fast"), ("dry", "slow")).toDF("road", "traffic")
    val model = GeneralizedSpatialAssociationRule().setInputFields(Array("road")).setOutputFields(Array("traffic"))
      .setMinSupport(0.3).setMinConfidence(0.9).fit(df)
    val pmml = model.toPMML()
    // road=wet => traffic=slow holds in 3 of 5 records, always; road=dry => either holds once
    assertTrue(pmml, pmml.contains("<Item id=\"1\" value=\"road=wet\"") && pmml.contains("numberOfRules=\"1\""))
    // wet => slow holds in 3 of 5 records for support 0.6 and in 3 of 3 wet records for confidence
    // 1.0. The dry rules reach only 0.2 support, below the 0.3 minimum, which leaves one rule.
    assertTrue(pmml, pmml.contains("antecedent=\"1\" consequent=\"2\" support=\"0.6\" confidence=\"1.0\""))
    // Transform keeps all five records.
    assertEquals(5, model.transform(df).count())
  }

  @Test
  def associationRuleModelPredictsTheConsequentsOfTheRulesARecordMeets(): Unit = {
    def fit(rows: (String, String)*) = GeneralizedSpatialAssociationRule().setInputFields(Array("road"))
      .setOutputFields(Array("traffic")).setMinSupport(0.2).setMinConfidence(0.3).fit(rows.toDF("road", "traffic"))
    val fresh = Seq(Tuple1("wet"), Tuple1("dry"), Tuple1("icy")).toDF("road")
    // wet => slow (2/3), wet => fast (1/3), dry => fast (1)
    val model = fit(("wet", "slow"), ("wet", "slow"), ("wet", "fast"), ("dry", "fast"), ("dry", "fast"))
    val scored = model.transform(fresh)
    assertEquals(Seq("road", "$X-traffic", "$XC-traffic"), scored.columns.toSeq)
    // The $X- column holds the best consequent and $XC- its confidence. icy meets no rule, so both
    // columns are null.
    assertEquals(Seq(Row("wet", "slow", 2.0 / 3), Row("dry", "fast", 1.0), Row("icy", null, null)), scored.collect().toSeq)
    // With setMaxPredictions(2) a second prediction and confidence pair follows. For wet that is
    // fast at 1/3, whose support 1/5 just meets the 0.2 minimum.
    assertEquals(Row("wet", "slow", 2.0 / 3, "fast", 1.0 / 3), model.setMaxPredictions(2).transform(fresh).collect()(0))
    // other rules, other predictions: wet => fast (1), dry => slow (1)
    val other = fit(("wet", "fast"), ("wet", "fast"), ("dry", "slow"))
    // The refitted model predicts from its own rules only, so wet now gives fast and dry gives
    // slow.
    assertEquals(Seq("fast", "slow", null), other.transform(fresh).collect().map(_.get(1)).toSeq)
  }

  @Test
  def clusterPutsLocationsOfCloseMeansTogether(): Unit = {
    val model = SpatioTemporalCluster().setTargetField("y").setLocationFieldList(Array("loc"))
      .setTimeField(Array("t")).setNumClusters(2).fit(series)
    val json = entry(model.containers, "clusters.json")
    // means: a 2.5, b 5, c 10 → {a, b} and {c}
    val clusters = "\"location\" : \\[ \"(\\w)\" \\],\\s*\"mean\" : [\\d.]+,\\s*\"cluster\" : (\\d)".r
      .findAllMatchIn(json).map(m => m.group(1) -> m.group(2)).toMap
    assertEquals(Map("a" -> "1", "b" -> "1", "c" -> "2"), clusters)
  }

  private def forecasts(scored: DataFrame): Map[(String, Int), Double] =
    // The time index comes back as a long and is keyed as an Int beside the location.
    scored.select("loc", "t", "$X-y").collect().map(r => (r.getString(0), r.getLong(1).toInt) -> r.getDouble(2)).toMap

  @Test
  def pointProcessAndPredictionForecastTwoStepsAhead(): Unit = {
    val ppm = SpatioTemporalPointProcessModeling().setTargetField("y").setLocationFieldList(Array("loc"))
      .setAreaSizeField("area").setTimeIndexField("t").fit(series)
    val stp = SpatioTemporalPrediction().setTargetField("y").setLocationFieldList(Array("loc"))
      .setTimeIndexField("t").fit(series)
    // Each location's trend is continued: a rises by 1 from 4 at t=4 to 5 and 6, b by 2 from 8 to
    // 10 and 12, and c stays at 10.
    val expected = Map(("a", 5) -> 5.0, ("a", 6) -> 6.0, ("b", 5) -> 10.0, ("b", 6) -> 12.0, ("c", 5) -> 10.0, ("c", 6) -> 10.0)
    // Both fitted models are scored two steps ahead and held to the same expected values to within
    // 1e-9.
    for (scored <- Seq(ppm.setFutureTimeSteps(2).transform(series), stp.setFutureTimeSteps(2).transform(series))) {
      assertEquals(Seq("loc", "t", "$X-y", "$XL-y", "$XU-y"), scored.columns.toSeq)
      val f = forecasts(scored)
      assertEquals(expected.keySet, f.keySet)
      expected.foreach { case (k, v) => assertEquals(v, f(k), 1e-9) }
    }
  }
}
