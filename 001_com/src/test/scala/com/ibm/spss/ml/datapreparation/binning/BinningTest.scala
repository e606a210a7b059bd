package com.ibm.spss.ml.datapreparation.binning

import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext

class BinningTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  private def df: DataFrame = Seq((1.0, 2.0), (5.0, 3.0), (10.0, 8.0), (15.0, 1.0)).toDF("x", "y")

  private def bins(out: DataFrame, field: String) =
    out.select(field).collect().map(r => if (r.isNullAt(0)) None else Some(r.getAs[Number](0).longValue)).toSeq

  @Test
  def explicitDefinitionsAddTheBinNumbers(): Unit = {
    val defs = BinDefinitions(1, false, false, true, List(CutPoint(0, false), CutPoint(5, true), CutPoint(10, true)))
    val out = Binning().setBinRequestsParam(List(BinRequest("x", "xBin", Some(defs), None))).transform(df)
    assertEquals(Seq(Some(1L), Some(2L), Some(3L), Some(3L)), bins(out, "xBin"))
  }

  @Test
  def withoutDefinitionsDescriptivesRunFirst(): Unit = {
    val out = Binning().setBinRequestsParam(List(BinRequest("x", "xBin", None, None))).transform(df)
    assertEquals(Seq(None, None, None, None), bins(out, "xBin"))
  }

  @Test
  def hexBinningAddsTheHexagonAndExportsItsConfig(): Unit = {
    val hex = HexBinning().setHexBinRequestsParam(List(
      HexBinningSetting("hex", "x", 3, 0.0, 15.0, 0.0), HexBinningSetting("hex", "y", 2, 0.0, 8.0, 0.0)))
    val out = hex.transform(df)
    // x width 5, y width 4: rows of 4 hexagons, row 1 shifted by 2.5
    assertEquals(Seq(Some(0L), Some(5L), Some(10L), Some(3L)), bins(out, "hex"))
    assertEquals(Set("hexBinConfig"), hex.containers.head.containerEntriesNames)
    assertTrue(new String(hex.containers.head.containerEntry("hexBinConfig").get.content).contains("\"bins\":[{"))
  }
}
