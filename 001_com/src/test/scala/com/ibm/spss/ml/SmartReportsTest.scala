/*
 * Tests that fitting SmartReports on a small frame keeps two report containers with a StatXML
 * naming the target y, and that the fitted model's transform returns the input rows unchanged.
 */
package com.ibm.spss.ml

import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext

class SmartReportsTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  @Test
  def fitKeepsTheReportContainersAndScoringPassesTheDataThrough(): Unit = {
    val df = Seq((1.0, 3.0), (2.0, 5.0), (3.0, 10.0)).toDF("x1", "y")
    val model = SmartReports().setTargetField("y").setInputFieldList(Array("x1")).fit(df)

    assertEquals(2, model.containers.size)
    // 6.0 is the mean of y, (3 + 5 + 10) / 3. The StatXML itself is the failure message, so a
    // failure shows its content.
    assertTrue(model.statXML(), model.statXML().contains("target=\"y\" value=\"6.0\""))
    assertEquals(df.collect().toSeq, model.transform(df).collect().toSeq)
  }
}
