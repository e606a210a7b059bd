/*
 * Checks that TwoStepWrapper fits, clusters and keeps its settings and labels across a save and
 * load, and that RWrapper over a TwoStep reports model statistics as text.
 */
package com.ibm.spss.ml.r

import java.nio.file.Files

import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.clustering.TwoStep

class TwoStepWrapperTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  /**
   * The first two rows lie close together and the third far away, so the tests expect two clusters
   * with the third row alone.
   */
  private val df = Seq((1.0, 10.0), (2.0, 11.0), (9.0, 30.0)).toDF("x1", "x2")

  private def clusters(scored: DataFrame) = scored.select("$X-cluster").collect().map(_.get(0)).toSeq

  @Test
  def fitScoresClustersAndSurvivesSaveAndLoad(): Unit = {
    val wrapper = TwoStepWrapper.fit(df, Array("x1", "x2"), Array("x2"), true, false, true)
    assertEquals(Seq("cluster-1", "cluster-1", "cluster-2"), clusters(wrapper.transform(df)))

    val path = Files.createTempDirectory("twostepwrapper").resolve("model").toString
    wrapper.write.save(path)
    val loaded = TwoStepWrapper.read.load(path)
    // The wrapper's settings must survive the save and load, not only the cluster labels.
    assertEquals(Seq("x2"), loaded.standardizeFieldList.toSeq)
    assertFalse(loaded.featureSelection)
    assertEquals(clusters(wrapper.transform(df)), clusters(loaded.transform(df)))
  }

  @Test
  def aTwoStepSummaryReadsTheModelStatistics(): Unit = {
    val summary = RWrapper.fit(TwoStep().setInputFieldList(Array("x1", "x2")), df).summary()
    assertEquals("2", summary.get("Number of clusters"))
    assertEquals("1", summary.get("Size of cluster-2"))
  }
}
