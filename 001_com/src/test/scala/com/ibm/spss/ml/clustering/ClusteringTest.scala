/*
 * Checks the two-step clustering estimator and the cluster evaluation on a four-row frame of two
 * well-separated pairs of points. Each test fits on that frame, scores it and reads the
 * "$X-cluster" column. The first test then saves and reloads both the fitted model and an unfitted
 * estimator, checking that scores and parameters survive. The second test feeds the scored frame
 * to the evaluation.
 */
package com.ibm.spss.ml.clustering

import java.nio.file.Files

import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext

class ClusteringTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  /**
   * A def, so each call builds a fresh frame. Rows 1–2 and rows 3–4 lie close together, which is
   * why the expected labels pair them.
   */
  private def df: DataFrame = Seq((1.0, 10.0), (2.0, 11.0), (9.0, 30.0), (10.0, 31.0)).toDF("x1", "x2")

  private def clusters(scored: DataFrame): Seq[Any] = scored.select("$X-cluster").collect().map(_.get(0)).toSeq

  @Test
  def twoStepScoresClusterMembershipAndRoundTrips(): Unit = {
    val model = TwoStep().setInputFieldList(Array("x1", "x2")).fit(df)
    val expected = Seq("cluster-1", "cluster-1", "cluster-2", "cluster-2")
    assertEquals(expected, clusters(model.transform(df)))

    val dir = Files.createTempDirectory("twostep")
    model.write.save(dir.resolve("model").toString)
    assertEquals(expected, clusters(TwoStepModel.load(dir.resolve("model").toString).transform(df)))
    TwoStep().setInputFieldList(Array("x2")).setMaxClusterNum(3).write.save(dir.resolve("estimator").toString)
    val loaded = TwoStep.load(dir.resolve("estimator").toString)
    assertEquals(Seq("x2"), loaded.getInputFieldList.toSeq)
    assertEquals(3, loaded.getOrDefault(loaded.maxClusterNum))
  }

  @Test
  def clusterModelEvaluationGivesStatXMLAndPassesTheDataThrough(): Unit = {
    val scored = TwoStep().setInputFieldList(Array("x1", "x2")).fit(df).transform(df)
    val model = ClusterModelEvaluation().setEvaluationFieldList(Array("x1", "x2")).fit(scored)
    // The XML itself is the failure message, so a failed check prints it. records="4" matches the
    // four input rows.
    assertTrue(model.statXML(), model.statXML().contains("records=\"4\""))
    assertEquals(scored.columns.toSeq, model.transform(scored).columns.toSeq)
  }
}
