package com.ibm.spss.ml.dp

import org.apache.spark.sql.Row
import org.apache.spark.sql.types.Metadata
import com.qualara.ac.acbase.efbining.EqualFreqBinning
import com.ibm.spss.ml.attribute.AttributeKeys
import com.ibm.spss.ml.dp.TransformRules._
import java.util.ArrayList

/**
 *  Aggregates the data fields' statistics during the execution of transforming process.
 */
sealed trait DataStatistics extends Serializable {
  /**
   * Updates the statistics with a row.
   *
   * @param row  A record from data set.
   * @return     The current data statistics.
   */
  def update(row: Row): this.type

  /**
   * Merges the statistics with another data statistics during distributed computation.
   *
   * @param dataStatistics  Other data stattistics which performs data modification as same as this type.
   * @return                The current data statistics.
   */
  def merge(dataStatistics: DataStatistics): this.type

  /**
   * Saves the final data statistics to the metadata of its responding field, excluding the data 
   * statistics that are generated from modifying metadata of other reference column.
   *
   * @return  The metadata that reserves the data statistics information.
   */
  def toMetadata(): Metadata = toMetadata(Metadata.empty)

  /**
   * Saves the final data statistics to the metadata of its responding field, excluding the data 
   * statistics that are generated from modifying metadata of other reference column.
   *
   * @param input The origin metadata.
   * @return      The derived metadata.
   */
  def toMetadata(input: Metadata): Metadata
}

/**
 * Checks whether the metadata holds what a data statistics needs or produces.
 */
trait DataStatisticsFactory {
  def checkPreRequired(input: Metadata): Boolean

  def checkExist(input: Metadata): Boolean
}

abstract class OneFieldStatistics(val ind: Int) extends DataStatistics

abstract class TwoFieldStatistics(val ind: Int, val relateTo: Int) extends DataStatistics

object CategoricalStatistics extends DataStatisticsFactory with Serializable {
  override def checkPreRequired(input: Metadata): Boolean = true

  override def checkExist(input: Metadata): Boolean = {
    (input.contains(AttributeKeys.NUM_VALUES) ||
      (input.contains(MetadataKeys.CATE_VALUES) && input.getStringArray(MetadataKeys.CATE_VALUES).length > 0)) &&
    input.contains(MetadataKeys.CATE_COUNTS)
  }
}

/**
 * Computes the levels and frequencies of categorical field.
 */
class CategoricalStatistics(
  override val ind: Int,
  weight: (Row => Int) = { _ => 1 }
) extends OneFieldStatistics(ind) {
  val stats: scala.collection.mutable.Map[Any, Long] = scala.collection.mutable.Map.empty
  val nullCount = Array(0L)

  override def update(row: Row): this.type = {
    // Null rows are counted separately and are never written to metadata.
    if (row.isNullAt(ind)) nullCount.update(0, nullCount(0) + weight(row))
    else {
      val count = stats.get(row(ind))
      if (count.isDefined) stats.put(row(ind), count.get + weight(row))
      else stats.put(row(ind), weight(row))
    }
    this
  }

  override def toMetadata(input: Metadata): Metadata = {
    val builder = new org.apache.spark.sql.types.MetadataBuilder()
      .withMetadata(input)
    // Levels are ordered by descending count. Keys stay raw values until toString is applied here.
    val x: Array[(_, Long)] = stats.toArray.sortBy(_._2)
      .reverse

    // When NUM_VALUES is present only counts are written, which checkExist accepts as complete.
    if (!input.contains(AttributeKeys.NUM_VALUES))
      builder.putStringArray(MetadataKeys.CATE_VALUES, x.map(_._1.toString))
    builder.putLongArray(MetadataKeys.CATE_COUNTS, x.map(_._2))

    builder.build()
  }

  override def merge(dataStatistics: DataStatistics): this.type = {
    // A statistics of another type is ignored and this one is returned unchanged.
    if (dataStatistics.isInstanceOf[CategoricalStatistics]) {
      val data = dataStatistics.asInstanceOf[CategoricalStatistics]
      val keys = data.stats.keys
      keys.foreach { key =>
        val count = stats.get(key)
        if (count.isDefined) stats.put(key, data.stats.get(key).get + count.get)
        else stats.put(key, data.stats.get(key).get)
      }
      nullCount.update(0, nullCount(0) + data.nullCount(0))
    }
    this
  }
}

object ContinuousStatistics extends DataStatisticsFactory with Serializable {
  override def checkPreRequired(input: Metadata): Boolean = true
  override def checkExist(input: Metadata): Boolean = {
    input.contains(MetadataKeys.MIN) && input.contains(MetadataKeys.MAX) && input.contains(MetadataKeys.VALID_COUNT) &&
      input.contains(MetadataKeys.AVERAGE) && input.contains(MetadataKeys.VARIANCE)
  }
}

/**
 * Computes the minimum, maxmum, valid count, average and variance of continuous field.
 */
class ContinuousStatistics(
  override val ind: Int,
  weight: (Row => Int) = { _ => 1 }
) extends OneFieldStatistics(ind) {

  val stats = Array.ofDim[Double](3)
  /**
   * Double.MinValue is the most negative double, so the first non-null value sets both ends. With
   * no non-null rows, MIN and MAX are written as these extremes.
   */
  val range: Array[Double] = Array(Double.MaxValue, Double.MinValue)

  override def update(row: Row): this.type = {
    if (!row.isNullAt(ind)) {
      val value = getDouble(row(ind))
      if (range(0) > value) range.update(0, value)
      if (range(1) < value) range.update(1, value)
      // A single value is a group of weight(row) with that value as average and zero variance.
      updateStats(stats, weight(row), value, 0.0D)
    }
    this
  }

  override def toMetadata(input: Metadata): Metadata = {
    val builder = new org.apache.spark.sql.types.MetadataBuilder()
      .withMetadata(input)

    builder.putDouble(MetadataKeys.MIN, range(0))
      .putDouble(MetadataKeys.MAX, range(1))
      .putDouble(MetadataKeys.VALID_COUNT, stats(0))
      .putDouble(MetadataKeys.AVERAGE, stats(1))
      .putDouble(MetadataKeys.VARIANCE, stats(2))
    builder.build()
  }

  override def merge(dataStatistics: DataStatistics): this.type = {
    if (dataStatistics.isInstanceOf[ContinuousStatistics]) {
      val data = dataStatistics.asInstanceOf[ContinuousStatistics]
      if (range(0) > data.range(0)) range.update(0, data.range(0))
      if (range(1) < data.range(1)) range.update(1, data.range(1))
      updateStats(stats, data.stats(0), data.stats(1), data.stats(2))
    }
    this
  }

  // Combines the (count, average, variance) in stat with another group's values.
  private[this] def updateStats(stat: Array[Double], freq: Double, avg: Double, variance: Double): Unit = {
    val w = stat(0) + freq
    if (w == 0) return
    val y = (stat(0) * stat(1) + freq * avg) / w
    // Pooled population variance via a²−y² = (a−y)(a+y): merging (2, 1.0, 0.0) with (1, 4.0, 0.0)
    // gives w=3, y=2.0, v=(2·(−1)·3 + 1·2·6)/3 = 2.0, matching values 1, 1, 4. A group with freq 0
    // leaves stat unchanged.
    val v = (stat(0) * stat(2) + freq * variance + stat(0) * (stat(1) - y) * (stat(1) + y) + freq * (avg - y) * (avg + y)) / w

    stat.update(0, w)
    stat.update(1, y)
    stat.update(2, v)
  }
}

object EqualFrequencyStatistics extends DataStatisticsFactory with Serializable {
  override def checkPreRequired(input: Metadata): Boolean = input.contains(MetadataKeys.MIN) && input.contains(MetadataKeys.MAX) &&
    input.contains(MetadataKeys.VALID_COUNT)

  override def checkExist(input: Metadata): Boolean = input.contains(MetadataKeys.CONT_BINS)
}

/**
 * Computes the equal frequency binning cut points of continuous field.
 */
class EqualFrequencyStatistics(
  override val ind: Int,
  val maxBins: Int,
  val totalFreq: Double,
  val totalMin: Double,
  val totalMax: Double,
  weight: (Row => Int) = { _ => 1 }
) extends OneFieldStatistics(ind) {
  // These match checkPreRequired: the totals come from MIN, MAX and VALID_COUNT computed in an
  // earlier pass.
  require(maxBins >= 2, "To compute equal frequency bining statistics, maxBins must be greater or equal 2.")
  require(totalFreq > 0, "To compute equal frequency bining statistics, totalFreq must be a positive value.")
  require(totalMax >= totalMin, "To compute equal frequency bining statistics, totalMax must greater or equal the totalMin.")

  val binInfo: EqualFreqBinning = new EqualFreqBinning(maxBins)
  override def update(row: Row): this.type = {
    if (!row.isNullAt(ind)) binInfo.update(getDouble(row(ind)), weight(row))
    this
  }

  override def toMetadata(input: Metadata): Metadata = {
    // The reduce-side post step runs before cut points are read. Calling toMetadata again repeats
    // it.
    binInfo.doReducePostOp()
    val builder = new org.apache.spark.sql.types.MetadataBuilder()
      .withMetadata(input)

    builder.putDoubleArray(MetadataKeys.CONT_BINS, binInfo.getEFBiningCutPoints())
    builder.build()
  }

  override def merge(dataStatistics: DataStatistics): this.type = {
    // Both sides run the map-side post step before their bins are merged with the global totals.
    binInfo.doMapPostOp()
    if (dataStatistics.isInstanceOf[EqualFrequencyStatistics]) {
      val data = dataStatistics.asInstanceOf[EqualFrequencyStatistics]
      data.binInfo.doMapPostOp()
      val listRes = new ArrayList[EqualFreqBinning]()
      listRes.add(data.binInfo)
      binInfo.merge(data.binInfo, totalFreq, totalMin, totalMax)
    }
    this
  }
}

object SparsityStatistics extends DataStatisticsFactory with Serializable {
  override def checkPreRequired(input: Metadata): Boolean = true

  override def checkExist(input: Metadata): Boolean = input.contains(MetadataKeys.MISSING_RATE) &&
    input.contains(MetadataKeys.MISSING_COUNTS) && input.contains(MetadataKeys.COUNT)
}

/**
 * Computes the missing count and the total count of a field.
 */
class SparsityStatistics(
  override val ind: Int,
  weight: (Row => Int) = { _ => 1 }
) extends OneFieldStatistics(ind) {

  val counts = Array.ofDim[Long](2) // 0 for couting the missing value, 1 for counting all records    

  override def update(row: Row): this.type = {
    // The total counts every row including nulls, each weighted by weight(row).
    counts.update(1, counts(1) + weight(row))
    if (row.isNullAt(ind)) counts.update(0, counts(0) + weight(row))
    this
  }

  override def toMetadata(input: Metadata): Metadata = {
    val builder = new org.apache.spark.sql.types.MetadataBuilder()
      .withMetadata(input)

    builder.putDouble(MetadataKeys.MISSING_RATE, counts(0) / counts(1).toDouble)
      .putLong(MetadataKeys.MISSING_COUNTS, counts(0))
      .putLong(MetadataKeys.COUNT, counts(1))

    builder.build()
  }

  override def merge(dataStatistics: DataStatistics): this.type = {
    if (dataStatistics.isInstanceOf[SparsityStatistics]) {
      val stat = dataStatistics.asInstanceOf[SparsityStatistics]
      // Counts are combined only for statistics of the same column index.
      if (stat.ind == ind) {
        counts.update(0, stat.counts(0) + counts(0))
        counts.update(1, stat.counts(1) + counts(1))
      }
    }
    this
  }
}
