/*
 * Tests the binning transformer with explicit cut points and with settings that find bins from the
 * data. It also tests hexagonal binning, which combines two fields into one hexagon id and stores
 * its layout in a container. Each test only calls transform and reads the bin column through bins,
 * which maps nulls to None and any numeric type to Long.
 */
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
    // With cut points 0, 5 and 10, the expected bins are 1 for x = 1, 2 for x = 5, and 3 for both
    // 10 and 15, so values past the last cut point share its bin.
    val defs = BinDefinitions(1, false, false, true, List(CutPoint(0, false), CutPoint(5, true), CutPoint(10, true)))
    val out = Binning().setBinRequestsParam(List(BinRequest("x", "xBin", Some(defs), None))).transform(df)
    assertEquals(Seq(Some(1L), Some(2L), Some(3L), Some(3L)), bins(out, "xBin"))
  }

  @Test
  def settingsDiscoverTheBinsOfTheData(): Unit = {
    // Five requests on x, written to b0 to b4. By the expected runs, the first rectangular one
    // gives four bins and the second bins of width 8. Mean binning matches a split one standard
    // deviation either side of the mean: for 1..20 (mean 10.5, sd about 5.9) that puts 4 values in
    // bin -1, 12 in bin 0 and 4 in bin 1.
    val requests = List(FixedWidthBinningSettings(true, 5), TileBinningSettings(4, false), MeanBinningSettings(1),
      RectangularBinningSettings(new SimpleBinDefinition(4, 0, 0, 0)), RectangularBinningSettings(new SimpleBinDefinition(0, 8, 0, 0)))
      .zipWithIndex.map { case (s, i) => BinRequest("x", "b" + i, None, Some(s)) }
    // Transforms x = 1..n with all five requests and returns their bin columns in request order.
    def binned(n: Int) = {
      val out = Binning().setBinRequestsParam(requests).transform((1 to n).map(i => Tuple1(i.toDouble)).toDF("x"))
      requests.map(r => bins(out, r.outField))
    }
    // the bins of x = 1, 2, ..., n: the first bin number, then how many values each bin holds
    def runs(first: Long, sizes: Int*) = sizes.zipWithIndex.flatMap { case (k, i) => Seq.fill(k)(Some(first + i)) }
    // For example, runs(1, 3, 5) is Some(1) three times followed by Some(2) five times.
    assertEquals(List(runs(1, 3, 5, 5, 5, 2), runs(1, 5, 5, 5, 5), runs(-1, 4, 12, 4), runs(1, 5, 5, 5, 5), runs(1, 8, 8, 4)),
      binned(20))
    assertEquals(List(runs(1, 3, 5, 5, 5, 5, 5, 5, 5, 2), runs(1, 10, 10, 10, 10), runs(-1, 8, 24, 8), runs(1, 10, 10, 10, 10),
      runs(1, 8, 8, 8, 8, 8)), binned(40))
  }

  @Test
  def rectangularBinsWithoutCountOrWidthCoverTheData(): Unit = {
    val request = BinRequest("x", "b", None, Some(RectangularBinningSettings(new SimpleBinDefinition(0, 0, 0, 0))))
    val out = Binning().setBinRequestsParam(List(request)).transform((1 to 20).map(i => Tuple1(i.toDouble)).toDF("x"))
    // a nice delta of 5 split in two: bins of width 2.5 from the minimum 1 up to 21
    assertEquals(Seq(1, 1, 1, 2, 2, 3, 3, 3, 4, 4, 5, 5, 5, 6, 6, 7, 7, 7, 8, 8).map(b => Some(b.toLong)), bins(out, "b"))
  }

  @Test
  def hexBinningAddsTheHexagonAndExportsItsConfig(): Unit = {
    // Both settings write the one column hex, x over 0..15 in 3 steps and y over 0..8 in 2.
    val hex = HexBinning().setHexBinRequestsParam(List(
      HexBinningSetting("hex", "x", 3, 0.0, 15.0, 0.0), HexBinningSetting("hex", "y", 2, 0.0, 8.0, 0.0)))
    val out = hex.transform(df)
    // x width 5, y width 4: rows of 4 hexagons, row 1 shifted by 2.5
    assertEquals(Seq(Some(0L), Some(5L), Some(10L), Some(3L)), bins(out, "hex"))
    // The transformer keeps one container whose only entry, hexBinConfig, is JSON holding a bins
    // array of objects.
    assertEquals(Set("hexBinConfig"), hex.containers.head.containerEntriesNames)
    assertTrue(new String(hex.containers.head.containerEntry("hexBinConfig").get.content).contains("\"bins\":[{"))
  }

  @Test
  def hexBinningWithoutRangesTakesThemFromTheData(): Unit = {
    // Bins df with the given minimum and maximum for x and y; NaN leaves a range unset.
    def ids(x: (Double, Double), y: (Double, Double)) = bins(HexBinning().setHexBinRequestsParam(List(
      HexBinningSetting("hex", "x", 3, x._1, x._2, 0.0), HexBinningSetting("hex", "y", 2, y._1, y._2, 0.0))).transform(df), "hex")
    val given = ids((1.0, 15.0), (1.0, 8.0))
    assertTrue(given.forall(_.isDefined))
    // The data's own ranges are x 1..15 and y 1..8, so unset ranges must give the same ids as
    // these explicit ones.
    assertEquals(given, ids((Double.NaN, Double.NaN), (Double.NaN, Double.NaN)))
  }
}
