package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import scala.collection.mutable

import com.ibm.spss.ml.attribute.AttributeKeys
import com.qualara.ac.acbase.efbining.EqualFreqBinning

import org.apache.spark.sql.types.DataType
import org.apache.spark.sql.types.Metadata
import org.apache.spark.sql.types.MetadataBuilder
import org.apache.spark.sql.Row

import com.ibm.spss.ml.classificationandregression.tree.cart.dp.MetadataKeys._

/**
 * A per-field accumulator: update adds one row, merge folds in a partial result of the same kind,
 * and toMetadata writes the totals onto a copy of the given metadata.
 */
sealed private[cart] trait DataStatistics extends Serializable {

  def update(row: Row): this.type

  def merge(dataStatistics: DataStatistics): this.type

  def toMetadata(): Metadata = toMetadata(Metadata.empty)

  def toMetadata(input: Metadata): Metadata

  def same(dataStatistics: DataStatistics): Boolean

}

private[cart] abstract class OneFieldStatistics(val ind: Int) extends DataStatistics

private[cart] abstract class TwoFieldStatistics(val ind: Int, val relateTo: Int) extends DataStatistics

private[cart] object CategoricalStatistics extends DataStatisticsFactory with Serializable {

  override def checkPreRequired(input: Metadata): Boolean = true

  /**
   * An empty CATE_VALUES array does not count as existing statistics.
   */
  override def checkExist(input: Metadata): Boolean = {
    (input.contains(AttributeKeys.NUM_VALUES) ||
      (input.contains(MetadataKeys.CATE_VALUES) && input.getStringArray(MetadataKeys.CATE_VALUES).size > 0)) &&
      input.contains(MetadataKeys.CATE_COUNTS)
  }

}

/**
 * Summarize categorical value stats for nominal/ordinal fields.
 *
 * @param dataType, data type of a categorical field.
 * @param weight, provide weight value of each row, default value is 1 for no weight case.
 * @param ind, index of categorical field.
 * @note Example:
 *  tr => tr.getInt(0)
 *  tr => tr(0).asInstanceOf[Number].intValue
 */
private[cart] class CategoricalStatistics(
  override val ind: Int,
  val dataType: DataType,
  weight: Row => Int = { _ => 1 })
    extends OneFieldStatistics(ind) {
  ///
  /// Bean impl
  def details: String = {
    "CategoricalStatistics(index=" + ind +
      ",missingCount=" + nullCount(0) +
      ",valuelist=[" + stats.keys.map { _.toString }.mkString(",") +
      "])"
  }

  val stats: mutable.Map[Any, Long] = mutable.Map.empty
  val nullCount: Array[Long] = Array(0)

  override def update(row: Row): this.type = {
    // Null rows go only to nullCount and never appear in stats or the written counts.
    if (row.isNullAt(ind)) {
      nullCount(0) += weight(row);
    } else {
      val count = stats.get(row(ind))
      if (count.isDefined)
        stats.put(row(ind), count.get + weight(row))
      else
        stats.put(row(ind), weight(row).toLong)
    }
    this
  }

  override def toMetadata(input: Metadata): Metadata = {
    // Keys of input are kept; the keys written below replace any existing values.
    val builder: MetadataBuilder = new MetadataBuilder().withMetadata(input)
    // Ordinal flag wins first. Otherwise a NUM_VALUES key without VALUES counts as ordered, then
    // TRANSFORMED decides, else unordered.
    val isOrder: Boolean = if (input.contains(AttributeKeys.ORDINAL))
      input.getBoolean(AttributeKeys.ORDINAL)
    else if (input.contains(AttributeKeys.NUM_VALUES) && !input.contains(AttributeKeys.VALUES))
      true
    else if (input.contains(MetadataKeys.TRANSFORMED))
      input.getBoolean(MetadataKeys.TRANSFORMED)
    else
      false
    // Ordered fields sort by value (numerically when the type allows), unordered ones by count,
    // highest first. CATE_COUNTS below follows this same order.
    val x = if (isOrder) {
      if (numericAccept(dataType))
        stats.toArray sortBy { t => getDoubleValue(t._1, dataType) }
      else
        stats.toArray sortBy { _._1.toString }
    } else {
      stats.toArray sortBy (_._2) reverse
    }
    if (!input.contains(AttributeKeys.NUM_VALUES) && !input.contains(AttributeKeys.VALUES)) {
      /// Save category values if metadata not contain value list
      builder.putStringArray(CATE_VALUES, x.map { _._1.toString })
      builder.putLong(CATE_MODE, 0)
    } else {
      ///
      /// Write supplementary information
      val mode = if (input.contains(AttributeKeys.NUM_VALUES)) {
        // The mode is the category value itself parsed as a number, e.g. "3.0" gives 3. Without
        // valid rows it is 0; this throws if the value is not numeric.
        if (x.isEmpty) 0L else x.maxBy { _._2 }._1.toString.toDouble.toLong
      } else if (input.contains(MetadataKeys.TRANSFORMED)) {
        0
      } else if (input.contains(AttributeKeys.VALUES) && input.getStringArray(AttributeKeys.VALUES).size > 0) {
        val values = input.getStringArray(AttributeKeys.VALUES)
        // Looks up the most frequent category in VALUES; without valid rows, or for a value not in
        // the list, this falls back to 0.
        val ind = if (x.isEmpty) -1 else values.indexOf(x.maxBy { _._2 }._1.toString)
        if (ind >= 0) ind.toLong else 0L
      } else
        // Reached only when VALUES is present but empty.
        -1L
      builder.putLong(MetadataKeys.CATE_MODE, mode)
    }
    // Sums weights of non-null rows only; nullCount is not included.
    builder.putDouble(MetadataKeys.VALID_COUNT, x.map { _._2 }.sum.toDouble)
    builder.putLongArray(MetadataKeys.CATE_COUNTS, x.map { _._2 })
    builder.build()
  }

  /**
   * Statistics of another type are ignored, and the field index is not compared here.
   */
  override def merge(dataStatistics: DataStatistics): this.type = {
    dataStatistics match {
      case other: CategoricalStatistics =>
        val keys = other.stats.keys
        for (key <- keys) {
          val count = this.stats.get(key)
          if (count.isDefined)
            this.stats.put(key, other.stats(key) + count.get)
          else
            this.stats.put(key, other.stats(key))
        }
        this.nullCount(0) += other.nullCount(0)
      case _ =>
    }
    this
  }

  override def same(dataStatistics: DataStatistics): Boolean = dataStatistics match {
    case other: CategoricalStatistics =>
      other.ind == ind && other.dataType == dataType
    case _ => false
  }
}

private[cart] object ContinuousStatistics extends DataStatisticsFactory with Serializable {

  override def checkPreRequired(input: Metadata): Boolean = true

  override def checkExist(input: Metadata): Boolean = {
    input.contains(MetadataKeys.MIN) && input.contains(MetadataKeys.MAX) && input.contains(MetadataKeys.VALID_COUNT) &&
      input.contains(MetadataKeys.AVERAGE) && input.contains(MetadataKeys.VARIANCE)
  }
}

/**
 * Summarize descriptive stats for continuous fields.
 *
 * @param weight, provide weight value of each row, default value is 1 for no weight case.
 * @param ind, index of continuous field.
 */
private[cart] class ContinuousStatistics(
  override val ind: Int,
  weight: Row => Int = { _ => 1 })
    extends OneFieldStatistics(ind) {
  ///
  /// Bean impl
  /**
   * Array to save valid count, mean, variance
   */
  val stats: Array[Double] = new Array[Double](3)
  /**
   * Starts at the extremes so the first valid value replaces both ends. With no valid rows, MIN is
   * written as Double.MaxValue and MAX as Double.MinValue.
   */
  val range = Array(Double.MaxValue, Double.MinValue)

  override def update(row: Row): this.type = {
    if (!row.isNullAt(ind)) {
      val value = TransformRules.getDouble(row(ind))
      if (range(0) > value)
        range(0) = value
      if (range(1) < value)
        range(1) = value
      // A single value is merged as a group of its row weight with variance 0.
      updateStats(stats, weight(row), value, 0)
    }
    this
  }

  override def toMetadata(input: Metadata): Metadata = {
    val builder: MetadataBuilder = new MetadataBuilder().withMetadata(input)
    builder.putDouble(MIN, range(0))
    builder.putDouble(MAX, range(1))
    builder.putDouble(VALID_COUNT, stats(0))
    builder.putDouble(AVERAGE, stats(1))
    builder.putDouble(VARIANCE, stats(2))
    builder.build()
  }

  override def merge(dataStatistics: DataStatistics): this.type = {
    dataStatistics match {
      case other: ContinuousStatistics =>
        if (range(0) > other.range(0))
          range(0) = other.range(0)
        if (range(1) < other.range(1))
          range(1) = other.range(1)
        updateStats(stats, other.stats(0), other.stats(1), other.stats(2))
      case _ =>
    }
    this
  }

  /**
   * Merges a group (weight freq, mean avg, variance variance) into stat, which holds (weight,
   * mean, variance). Variance is weighted by total weight, not weight minus one. Example: starting
   * from (0,0,0), adding 2 then 4, each with weight 1, gives (1,2,0) and then (2,3,1), since v =
   * (1*(2-3)*(2+3) + 1*(4-3)*(4+3))/2 = 1. If both sides have zero weight, stat is left as it is.
   */
  private[this] def updateStats(stat: Array[Double], freq: Double, avg: Double, variance: Double): Unit = {
    val w = stat(0) + freq
    if (w == 0) return
    val y = (stat(0) * stat(1) + freq * avg) / w
    val v = ((stat(0) * stat(2) + freq * variance) +
      stat(0) * (stat(1) - y) * (stat(1) + y) + freq * (avg - y) * (avg + y)) / w
    stat(0) = w
    stat(1) = y
    stat(2) = v
  }

  override def same(dataStatistics: DataStatistics): Boolean = dataStatistics match {
    case other: ContinuousStatistics =>
      other.ind == ind
    case _ => false
  }
}

private[cart] object EqualFrequencyStatistics extends DataStatisticsFactory with Serializable {

  /**
   * The equal frequency constructor needs these totals, so they must already be in the metadata.
   */
  override def checkPreRequired(input: Metadata): Boolean = {
    input.contains(MetadataKeys.MIN) && input.contains(MetadataKeys.MAX) && input.contains(MetadataKeys.VALID_COUNT)
  }

  override def checkExist(input: Metadata): Boolean = {
    input.contains(MetadataKeys.CONT_BINS)
  }
}

/**
 * Summarize equal frequency binning info for continuous fields.
 *
 * @param maxBins, maximum number of bins.
 * @param totalFreq, total valid sample size.
 * @param totalMin, global minimum value.
 * @param totalMax, global maximum value.
 * @param weight, provide weight value of each row, default value is 1 for no weight case.
 * @param ind, index of continuous field.
 */
private[cart] class EqualFrequencyStatistics(
  override val ind: Int,
  val maxBins: Int,
  val totalFreq: Double,
  val totalMin: Double,
  val totalMax: Double,
  weight: Row => Int = { _ => 1 })
    extends OneFieldStatistics(ind) {

  // These checks run at construction, so invalid totals fail before any row is read.
  require(maxBins >= 2, s"To compute equal frequency bining statistics, maxBins must be greater or equal 2.")
  require(totalFreq > 0, s"To compute equal frequency bining statistics, totalFreq must be a positive value.")
  require(totalMax >= totalMin, s"To compute equal frequency bining statistics, totalMax must greater or equal the totalMin.")
  ///
  /// Bean impl
  /**
   * Equal frequency binning info
   */
  val binInfo: EqualFreqBinning = new EqualFreqBinning(maxBins)

  override def update(row: Row): this.type = {
    if (!row.isNullAt(ind)) {
      binInfo.update(TransformRules.getDouble(row(ind)), weight(row))
    }
    this
  }

  override def toMetadata(input: Metadata): Metadata = {
    // Runs before the cut points are read so that they reflect all merged data.
    binInfo.doReducePostOp
    val builder: MetadataBuilder = new MetadataBuilder().withMetadata(input)
    builder.putDoubleArray(MetadataKeys.CONT_BINS, binInfo.getEFBiningCutPoints)
    builder.build()
  }

  override def merge(dataStatistics: DataStatistics): this.type = {
    binInfo.doMapPostOp
    dataStatistics match {
      case other: EqualFrequencyStatistics =>
        other.binInfo.doMapPostOp
        // Only this instance's totals are passed; the other side's totals are not used.
        this.binInfo.merge(other.binInfo, this.totalFreq, this.totalMin, this.totalMax)
      case _ =>
    }
    this
  }

  override def same(dataStatistics: DataStatistics): Boolean = dataStatistics match {
    case other: EqualFrequencyStatistics =>
      other.ind == ind
    case _ => false
  }
}

private[cart] object SparsityStatistics extends DataStatisticsFactory with Serializable {

  override def checkPreRequired(input: Metadata): Boolean = true

  override def checkExist(input: Metadata): Boolean = {
    input.contains(MetadataKeys.MISSING_RATE) && input.contains(MetadataKeys.MISSING_COUNTS) &&
      input.contains(MetadataKeys.COUNT)
  }
}

/**
 * Summarize valid count and missing count/ratio for a field.
 *
 * @param weight, provide weight value of each row, default value is 1 for no weight case.
 * @param ind, index of field.
 */
private[cart] class SparsityStatistics(
  override val ind: Int,
  weight: Row => Int = { _ => 1 })
    extends OneFieldStatistics(ind) {
  ///
  /// Bean impl
  /**
   * Array to save missing count, valid+missing count
   */
  val counts: Array[Long] = new Array[Long](2)

  override def update(row: Row): this.type = {
    counts(1) += weight(row)
    if (row.isNullAt(ind)) {
      counts(0) += weight(row)
    }
    this
  }

  override def toMetadata(input: Metadata): Metadata = {
    val builder: MetadataBuilder = new MetadataBuilder().withMetadata(input)
    // When no rows were seen, counts(1) is 0 and the rate is NaN.
    builder.putDouble(MetadataKeys.MISSING_RATE, counts(0).toDouble / counts(1))
    builder.putLong(MetadataKeys.MISSING_COUNTS, counts(0))
    builder.putLong(MetadataKeys.COUNT, counts(1))
    builder.build()
  }

  override def merge(dataStatistics: DataStatistics): this.type = {
    dataStatistics match {
      case other: SparsityStatistics =>
        // Partial counts for a different field index are not added.
        if (other.ind == ind) {
          counts(0) = other.counts(0) + counts(0)
          counts(1) = other.counts(1) + counts(1)
        }
      case _ =>
    }
    this
  }

  override def same(dataStatistics: DataStatistics): Boolean = dataStatistics match {
    case other: SparsityStatistics =>
      other.ind == ind
    case _ => false
  }
}

/**
 * Implement this trait to create a new type of statistics.
 */
private[cart] trait DataStatisticsFactory {

  /**
   * To check if an existing statistics present in metadata can meet requirement from outside.
   */
  def checkPreRequired(input: Metadata): Boolean

  def checkExist(input: Metadata): Boolean

}
