/*
 * Tests the sampling transformers on a 60-row frame. They cover count-capped random sampling,
 * ratio sampling with its discard complement, every-nth sequential sampling with a size cap, and
 * stratified sampling with per-stratum counts or ratios. Each test transforms the frame and checks
 * the ids or per-stratum counts that come out.
 */
package com.ibm.spss.ml.datapreparation.sampling

import org.apache.spark.ml.param.ParamMap
import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.datapreparation.params.{StringStrata, Strata, Stratification}

class SamplingTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // 60 rows: id 0..59 (long, the framework's integer storage), stratum "a", "b" or "c" by id mod 3
  private def df: DataFrame = (0L until 60L).map(i => (i, Seq("a", "b", "c")((i % 3).toInt))).toDF("id", "s")

  private def ids(out: DataFrame): Seq[Long] = out.select("id").collect().map(_.getLong(0)).toSeq

  @Test
  def countAndSampleGivesAtMostTheCount(): Unit = {
    val out = ids(CountAndSample().setSamplingCount(10).setRandomSeed(3).transform(df))
    assertTrue(out.toString, out.nonEmpty && out.size <= 10 && out.distinct.size == out.size)
    // A count above the 60 rows returns every row.
    assertEquals(60, ids(CountAndSample().setSamplingCount(100).transform(df)).size)
  }

  @Test
  def aCopyOfCountAndSampleIsACountAndSample(): Unit = {
    // copy must build the same class and carry over the parameters set before it.
    val copy = CountAndSample().setSamplingCount(10).copy(ParamMap.empty)
    assertEquals(classOf[CountAndSample], copy.getClass)
    assertEquals(10, copy.getOrDefault(copy.samplingCount))
  }

  @Test
  def mrSamplingKeepsTheRatioOrWithDiscardTheRest(): Unit = {
    // Same ratio and seed in both runs, so the discard run must return exactly the rows the first
    // run drops: together they give all 60 ids, none twice. A 0.3 ratio keeps fewer than half.
    val kept = ids(MRSampling().setSamplingRatio(0.3).setRandomSeed(5).transform(df))
    val rest = ids(MRSampling().setSamplingRatio(0.3).setRandomSeed(5).setDiscard(true).transform(df))
    assertEquals((0L until 60L).toSeq, (kept ++ rest).sorted)
    assertTrue(kept.size + " of 60", kept.nonEmpty && kept.size < rest.size)
  }

  @Test
  def sequentialSamplingKeepsEverySecondRow(): Unit = {
    // coalesce(1) puts all rows in one partition in id order, so a step of 2 keeps ids 0, 2, ...,
    // 58.
    val out = new SequentialSampling().setSamplingStep(2).transform(df.coalesce(1))
    assertEquals((0L until 60L by 2).toSeq, ids(out))
  }

  @Test
  def samplingSizeCapsTheWholeFrameNotEachPartition(): Unit = {
    // Three partitions, yet the total must be 10 rather than 10 per partition.
    assertEquals(10, ids(new SequentialSampling().setSamplingSize(10).transform(df.repartition(3))).size)
  }

  @Test
  def complexSamplingDrawsFromEveryStratum(): Unit = {
    // Stratum a asks for a count of 2 and b for half of its 20 rows. c has no entry and is
    // expected to be kept whole, at 20.
    val strata = List(Strata(List(StringStrata("a")), samplingCount = Some(2)),
      Strata(List(StringStrata("b")), samplingRatio = Some(0.5)))
    val out = ComplexSampling().setStratification(Stratification(List("s"), Some(strata))).setRandomSeed(1).transform(df)
    val counts = out.groupBy("s").count().collect().map(r => r.getString(0) -> r.getLong(1)).toMap
    assertEquals(Map("a" -> 2L, "b" -> 10L, "c" -> 20L), counts)
  }
}
