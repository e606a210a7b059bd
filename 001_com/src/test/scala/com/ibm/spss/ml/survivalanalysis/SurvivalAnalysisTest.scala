/*
 * Fits nonparametric distribution fitting, parametric distribution fitting and parametric
 * regression on three records, using time as the end field and status as the status field. The
 * test checks that each model scores every record with 5.0 in $X-time.
 */
package com.ibm.spss.ml.survivalanalysis

import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext

class SurvivalAnalysisTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  private def df: DataFrame = Seq((2.0, 1, 30.0), (4.0, 0, 40.0), (9.0, 1, 50.0)).toDF("time", "status", "age")

  // the survival time predicted from the data: the mean of the time field
  private def predicted(scored: DataFrame): Seq[Any] = scored.select("$X-time").collect().map(_.get(0)).toSeq

  @Test
  def survivalModelsPredictTheSurvivalTime(): Unit = {
    val npdf = NonParametricDistributionFitting().setEndField("time").setStatusField("status").fit(df)
    val pdf = ParametricDistributionFitting().setEndField("time").setStatusField("status").fit(df)
    val prm = ParametricRegression().setEndField("time").setStatusField("status").fit(df)
    for (model <- Seq(npdf.transform(df), pdf.transform(df), prm.transform(df))) {
      // 5.0 is (2 + 4 + 9) / 3, the same for every record whatever its age or status.
      assertEquals(Seq(5.0, 5.0, 5.0), predicted(model))
    }
  }
}
