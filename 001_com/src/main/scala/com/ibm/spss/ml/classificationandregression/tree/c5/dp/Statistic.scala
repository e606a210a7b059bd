/*
 * Gathers per-column statistics from Spark rows. Each Statistic accumulates data in update and
 * folds in another instance's partial result with merge. Repeated refreshState calls then advance
 * it one step at a time through Check, Start, Reduced and Finish. In Values and
 * CategoricalStatistic, Check reads an existing result from schema metadata and jumps to Finish if
 * one is found, Start computes the result and Reduced writes it back to metadata. toTransformers
 * then turns the finished result into a CategoricalEncoder or an ExcludeTransformer based on
 * thresholds.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.{ Row }
import org.apache.spark.sql.types._
import scala.collection.mutable.{ HashMap, Set }
import com.ibm.spss.ml.classificationandregression.tree.c5.dp.StatisticState._

trait Statistic {
  def update(row: Row): Unit
  def merge(stats: Statistic): Statistic
  def refreshState(schema: StructType): StatisticState
  def toTransformers(schema: StructType): Array[ColumnTransformer] = Array.empty[ColumnTransformer]
  def value: StatisticValue
  var state: StatisticState = StatisticState.Check

  /**
   * Null, NaN doubles and zero-length Double or reference arrays count as missing; every other
   * value counts as present.
   */
  def isMissing(value: Any): Boolean = {
    value match {
      case null                                        => true
      case (x: Double) if x.isNaN()                    => true
      case (x: Array[Double]) if x.length.equals(0)    => true
      case (x: Array[AnyRef]) if x.length.equals(0)    => true
      case _                                           => false
    }
  }
}

object Statistic

class Values(
  val name: String,
  schema: StructType,
  val threshold: Double = 49.0
) extends Statistic with MatchField with Serializable {
  /**
   * dataType below reads schema.fields(idx), so this name lookup has to run before it.
   */
  var idx = matchField(schema)

  override def matchField(schema: StructType): Int = MetaUtils.indexOf(name, schema)

  val dataType = schema.fields(idx).dataType
  override val value = new StringArrayStatisticValue(schema, StatisticKeys.VALUES)
  /**
   * Maps each distinct non-missing value to the order in which it was first seen; only the keys
   * are read later.
   */
  val values = HashMap.empty[Any, Int]

  override def update(row: Row): Unit = {
    val value = row(idx)
    if (!DataReader.isMissing(value, dataType)) {
      values.get(value) match {
        // A new key takes the current size as its index, so the first value gets 0 and the second
        // gets 1; a repeat leaves the map unchanged.
        case None    => values.put(value, values.size)
        case Some(s) =>
      }
    }
  }

  /**
   * The cast fails unless stats is also a Values; this instance is updated in place and returned.
   */
  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[Values]
    other.values.foreach {
      case (k, v) =>
        values.get(k) match {
          case None    => values.put(k, values.size)
          case Some(s) =>
        }
    }
    this
  }

  /**
   * Non-string values are sorted as doubles before becoming strings, so 9 comes before 10. An
   * empty map leaves the value unset.
   */
  def getValues(): Unit = {
    if (values.size > 0) {
      val v = dataType match {
        case StringType => {
          values.map(x => x._1.toString).toArray.sorted
        }
        case _ => values.map(x => DataReader.toDouble(x._1)).toArray.sorted.map(_.toString)
      }
      value.setValue(v)
    }
  }

  override def refreshState(schema: StructType): StatisticState = {
    if (state.equals(StatisticState.Check)) {
      val hasValue = value.fromMetadata(schema, idx)
      if (hasValue) {
        state = StatisticState.Finish
      } else {
        state = StatisticState.Start
      }
    } else if (state.equals(StatisticState.Start)) {
      getValues
      state = StatisticState.Reduced
    } else if (state.equals(StatisticState.Reduced)) {
      value.toMetadata(schema, idx)
      state = StatisticState.Finish
    }
    state
  }

  override def toTransformers(schema: StructType): Array[ColumnTransformer] = {
    // With the default threshold of 49, a column with up to 48 distinct values is encoded and any
    // larger column is excluded.
    if (value.getValue.length < threshold) {
      Array(new CategoricalEncoder(name, schema, value.getValue))
    } else {
      Array(new ExcludeTransformer(name))
    }
  }
}

class CategoricalStatistic(
  val name: String,
  schema: StructType,
  val maxCatNum: Double,
  val maxPercent: Double,
  val weight: Weight = DefaultWeight,
  val isEncoded: Boolean = false
) extends Statistic with Serializable {
  val idx = MetaUtils.indexOf(name, schema)
  val dataType = schema.fields(idx).dataType
  /**
   * Maps each category to its summed row weight.
   */
  val map = HashMap.empty[Any, Long]
  override val value = new CategoricalStatisticValue(schema, idx)

  override def update(row: Row): Unit = {
    val value = row(idx)
    if (!DataReader.isMissing(value, dataType)) {
      val w = map.get(value)
      w match {
        // Each row weight is truncated to Int before it is added, so a weight of 0.7 adds nothing.
        case None    => map.put(value, weight.weight(row).toInt)
        case Some(w) => map.put(value, w + weight.weight(row).toInt)
      }
    }
  }

  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[CategoricalStatistic]
    other.map.foreach {
      case (k, v) =>
        val w = map.get(k)
        w match {
          case None    => map.put(k, v)
          case Some(w) => map.put(k, w + v)
        }
    }
    this
  }

  /**
   * Sorting the entries by key keeps the keys and their weights aligned, so dist[i] is the weight
   * of the i-th sorted category. The category list is only filled if metadata gave none, but dist
   * is always overwritten.
   */
  def setValue() = {
    val array = dataType match {
      case StringType => map.toArray.sortBy(x => x._1.toString())
      case _          => map.toArray.sortBy(x => DataReader.toDouble(x._1))
    }
    val v = dataType match {
      case StringType => array.unzip._1.map(_.toString()).sortBy(x => x).toArray
      case _          => array.unzip._1.map { x => DataReader.toDouble(x) }.sortBy(x => x).toArray
    }
    
    dataType match {
      case StringType => {
        val arr = value.values.getValue.asInstanceOf[Array[String]]
        if (arr.size.equals(0)) {
          value.values.setValue(v)
        }
      }
      case _          => {
        val arr = value.values.getValue.asInstanceOf[Array[Double]]
        if (arr.size.equals(0)) {
          value.values.setValue(v)
        }
      }
    }
    value.dist.setValue(array.unzip._2.map(_.toDouble).toArray)
  }

  override def refreshState(schema: StructType): StatisticState = {
    if (state.equals(StatisticState.Check)) {
      val hasValue = value.fromMetadata(schema, idx)
      if (hasValue) {
        state = StatisticState.Finish
      } else {
        state = StatisticState.Start
      }
    } else if (state.equals(StatisticState.Start)) {
      setValue
      state = StatisticState.Reduced
    } else if (state.equals(StatisticState.Reduced)) {
      value.toMetadata(schema, idx)
      state = StatisticState.Finish
    }
    state
  }

  /**
   * A column is excluded when one category holds more than maxPercent of the total weight. For
   * example, weights [90, 10] with maxPercent 0.8 give p = 0.9, which excludes it. The return
   * inside foreach exits the whole method.
   */
  override def toTransformers(schema: StructType): Array[ColumnTransformer] = {
    val array = value.dist.getValue
    val sum = array.sum
    array.foreach { i =>
      val p = i / sum
      if (p > maxPercent) {
        return Array(new ExcludeTransformer(name))
      }
    }
    // Columns marked as already encoded get no transformer. Double categories are turned back into
    // the column's own type before being converted to strings.
    if (value.dist.value.length < maxCatNum) {
      if (isEncoded) Array.empty[ColumnTransformer]
      else {
        val values = value.values match {
          case v: StringArrayStatisticValue => v.getValue
          case v: DoubleArrayStatisticValue => v.getValue.sorted.map(x => DataReader.toDataType(x, dataType).toString)
        }
        Array(new CategoricalEncoder(name, schema, values))
      }
    } else {
      Array(new ExcludeTransformer(name))
    }
  }
}

/**
 * get the unique values based on the column
 */
class ValuesMap(
  val idx: Int,
  val maxBins: Int,
  schema: StructType
) extends Statistic with Serializable {
  /**
   * Set once more than maxBins distinct values have been seen; values is cleared at that point.
   */
  var isBigThanMaxBins = false
  val dataType = schema.fields(idx).dataType
  override val value = new DoubleArrayStatisticValue(schema, StatisticKeys.VALUES)
  val values = Set.empty[Double]

  override def update(row: Row): Unit = {
    if (!row.isNullAt(idx)) {
      val value = DataReader.getDouble(row, idx, dataType)
      if (!value.isNaN()) {
        // The size is checked before adding, even for repeat values. With maxBins 2, values 1, 2
        // and 3 are all stored, and the next non-NaN value of any kind sets the flag and clears
        // the set.
        if (values.size <= maxBins) {
          values.add(value)
        } else {
          isBigThanMaxBins = true
          values.clear()
        }
      }
    }
  }

  /**
   * If either side has overflowed, the result is flagged and empty. Otherwise the two sets are
   * unioned, and a union larger than maxBins is flagged too: with maxBins 2, {1,2} merged with {3}
   * ends up cleared.
   */
  override def merge(stats: Statistic): Statistic = {
    if (stats.asInstanceOf[ValuesMap].isBigThanMaxBins) {
      isBigThanMaxBins = true
      values.clear()
    }
    if (!isBigThanMaxBins) {
      val other = stats.asInstanceOf[ValuesMap]
      other.values.foreach {
        value => values.add(value)
      }
      if (values.size > maxBins) {
        isBigThanMaxBins = true
        values.clear()
      }
    }
    this
  }

  /**
   * Only advances one state per call; nothing is read from or written to metadata.
   */
  override def refreshState(schema: StructType): StatisticState = {
    state match {
      case StatisticState.Check   =>
        state = Start
      case StatisticState.Start   =>
        state = Reduced
      case StatisticState.Reduced =>
        state = Finish
      case _                      =>
    }
    state
  }

  override def toTransformers(schema: StructType): Array[ColumnTransformer] = {
    null
  }
}
