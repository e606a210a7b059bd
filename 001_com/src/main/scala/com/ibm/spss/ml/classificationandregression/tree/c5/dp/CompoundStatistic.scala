/*
 * Computes composite column statistics for C5 data preparation, each built from simpler
 * statistics. A CompoundStatistic forwards update and merge to its dependency list, or runs its
 * own updateImpl and mergeImpl once that list is empty. refreshState moves a state machine (Check,
 * Start, Prepare, Reduced, Finish): it calls refreshStateImpl at each step and drops dependencies
 * that report Finish. The three subclasses register their dependencies in the constructor, later
 * read those results to set their own value and write it to schema metadata. Two of them turn
 * their result into column exclusions through toTransformers.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{DataType, StructType}
import collection.mutable.ListBuffer
import com.ibm.spss.ml.classificationandregression.tree.c5.C5
import com.qualara.ac.acbase.efbining.EqualFreqBinning

/**
 * Compound statistic is implemented as either like a linux folder or a linux file.
 * A compound statistic contains a `deps` list pointing to other statistics, meaning it is a folder.
 * If the `deps` list is empty then the compound statistic is a file.
 */
trait CompoundStatistic extends Statistic {

  /**
   * merge pairs deps by position with the other statistic's deps, so both sides must hold the same
   * dependencies in the same order.
   */
  var deps: ListBuffer[Statistic] = new ListBuffer()

  def updateImpl(row: Row): Unit = {

  }

  def mergeImpl(stats: Statistic): Statistic = {
    this
  }

  def refreshStateImpl(schema: StructType): StatisticState.StatisticState = {
    state
  }

  /**
   * While any dependency remains, only the dependencies see rows and updateImpl is skipped, so a
   * subclass's own pass over the data starts only after refreshState has removed all of them.
   */
  def update(row: Row): Unit = {
    if (deps.length != 0)
      (0 until deps.length).foreach(i => deps(i).update(row))
    else
      updateImpl(row)
  }

  /**
   * The argument must be a CompoundStatistic with at least as many deps as this one. The result is
   * always this, whatever mergeImpl returns.
   */
  def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[CompoundStatistic]
    if (deps.length != 0)
      (0 until deps.length).foreach(i => deps(i).merge(other.deps(i)))
    else
      mergeImpl(other)
    this
  }

  /**
   * Check asks refreshStateImpl for Finish (value cached in metadata) or Start. Start with pending
   * dependencies refreshes each once and moves to Prepare. Prepare keeps refreshing dependencies
   * and returns to Start once none remain. Start and Reduced delegate wholly to refreshStateImpl.
   */
  override def refreshState(schema: StructType): StatisticState.StatisticState = {
    if (this.state == StatisticState.Check) {
      if (C5.isDebug) println("compound check")
      this.state = refreshStateImpl(schema)
      if (this.state == StatisticState.Finish) {
        this.state
      } else if (this.state == StatisticState.Start) {
        if (deps.length != 0) {
          /**
           * If a compound statistic has dependencies and its state is start,
           * we should check one level of dependencies
           */
          var completed = Array[Int]()
          (0 until deps.length).foreach(i => {
            if (deps(i).refreshState(schema) == StatisticState.Finish)
              // Indices are prepended, so they come out in descending order. For deps [a,b,c] with
              // a and c finished, completed is [2,0]. Removing 2 then 0 leaves [b]; ascending
              // removal would hit index 2 after the list shrank to two.
              completed = Array(i) ++ completed
          })
          if (completed.length != 0)
            completed.foreach(j => deps.remove(j))
          if (deps.length == 0) {
            // Every dependency finished in the first check, so the state stays Start and the next
            // pass feeds rows to updateImpl.
            this.state = StatisticState.Start
            this.state
          } else {
            this.state = StatisticState.Prepare
            this.state
          }
        } else {
          this.state = StatisticState.Prepare
          this.state
        }
      } else {
        this.state
      }
    } else if (this.state == StatisticState.Prepare) {
      if (C5.isDebug) println("compound prepare")
      if (deps.length != 0) {
        var completed = Array[Int]()
        (0 until deps.length).foreach(i => {
          if (deps(i).refreshState(schema) == StatisticState.Finish)
            completed = Array(i) ++ completed
        })
        if (completed.length != 0)
          completed.foreach(j => deps.remove(j))

        // refreshStateImpl runs while the state is still Prepare, which lets a subclass finish
        // early by returning Reduced even with dependencies still pending.
        this.state = refreshStateImpl(schema)
        if (this.state == StatisticState.Reduced) {
          this.state
        } else if (deps.length == 0) {
          this.state = StatisticState.Start
          this.state
        } else {
          this.state
        }
      } else {
        this.state
      }
    } else if (this.state == StatisticState.Start) {
      if (C5.isDebug) println("compound start")
      this.state = refreshStateImpl(schema)
      this.state
    } else if (this.state == StatisticState.Reduced) {
      if (C5.isDebug) println("compound finish")
      this.state = refreshStateImpl(schema)
      this.state
    } else {
      // Finish and any other state are returned unchanged.
      this.state
    }
  }
}

/**
 * Due to [[EqualFreqBinning]] incurs an overhead when binning, thus when distinct values count is lower
 * or equal to maxBins, then the cut points should just be distinct values.
 *
 * @param idx      feature index
 * @param schema   [[StructType]]
 * @param maxBins  max bins
 * @param weight   [[Weight]]
 */
class EqualFrequencyBinning(val idx: Int,
                            schema: StructType,
                            val maxBins: Int,
                            val weight: Weight = DefaultWeight) extends CompoundStatistic with Serializable {

  // maxBins below 2 throws IllegalArgumentException at construction.
  require(maxBins >= 2, "To compute equal frequency bining statistics, maxBins must be greater or equal 2.")
  if (C5.isDebug)
    println("construct EqualFrequencyBinning")

  val valuesMap = new ValuesMap(idx, maxBins, schema)
  val dataType = schema.fields(idx).dataType
  var binning = new EqualFreqBinning(maxBins)
  var min = new Min(idx, schema)
  var max = new Max(idx, schema)
  var frequency = new Frequency(idx, schema, weight)
  // The dependencies gather min, max, weighted frequency and distinct values first. Binning only
  // begins after they are all removed.
  deps += min
  deps += max
  deps += frequency
  deps += valuesMap

  var result: Array[Double] = Array[Double]()
  var hasRequired = true
  override val value: DoubleArrayStatisticValue = new DoubleArrayStatisticValue(schema, StatisticKeys.BINS)

  def this(name: String, schema: StructType, maxBins: Int, weight: Weight) =
    this(MetaUtils.indexOf(name, schema), schema, maxBins, weight)

  /**
   *
   * @param row [[Row]]
   */
  override def updateImpl(row: Row): Unit = {
    // Null and NaN values are skipped. Each kept value enters the binning with its row's weight.
    if (!row.isNullAt(idx)) {
      val value = DataReader.getDouble(row, idx, dataType)
      if (!value.isNaN) {
        val w = weight.weight(row)
        binning.update(value, w)
      }
    }
  }

  /**
   *
   * @param stats [[EqualFrequencyBinning]]
   * @return
   */
  override def mergeImpl(stats: Statistic): EqualFrequencyBinning = {
    val other = stats.asInstanceOf[EqualFrequencyBinning]
    // The merge uses the finished dependencies' frequency, min and max results. These are
    // available because mergeImpl only runs once deps is empty.
    binning.doMapPostOp
    other.binning.doMapPostOp
    binning.merge(other.binning, frequency.result, min.result, max.result)
    this
  }

  /**
   *
   * @param schema [[StructType]]
   * @return
   */
  override def refreshStateImpl(schema: StructType): StatisticState.StatisticState = {
    // In Check, stored bins in the column metadata finish the statistic without a data pass.
    if (this.state == StatisticState.Check) {
      val hasValue = value.fromMetadata(schema, idx)
      if (hasValue) {
        this.state = StatisticState.Finish
      } else {
        this.state = StatisticState.Start
      }
    } else {
      if (this.state == StatisticState.Prepare) {
        // When the distinct values do not exceed maxBins, they become the cut points directly and
        // binning is skipped. Otherwise the state stays Prepare until the dependencies finish.
        if (!valuesMap.isBigThanMaxBins) {
          value.setValue(valuesMap.values.toArray)
          this.state = StatisticState.Reduced
        }
      } else if (this.state == StatisticState.Start) {
        // Finalises the cut points and releases the binning and dependency objects. After this,
        // updateImpl and mergeImpl must not be called, since binning is null.
        binning.doReducePostOp
        result = binning.getEFBiningCutPoints.clone
        value.setValue(result)
        binning = null
        min = null
        max = null
        frequency = null
        this.state = StatisticState.Reduced
      } else if (this.state == StatisticState.Reduced) {
        // The Reduced step only persists the bins to metadata and ends in Finish.
        value.toMetadata(schema, idx)
        this.state = StatisticState.Finish
      }
    }
    this.state
  }
}

/**
 * Measures a column's missing rate from Count and Missing dependencies. Its own update and merge
 * do nothing, since the rate is derived entirely from those two results.
 */
class SparsityStatistic(val name: String,
                        schema: StructType,
                        val threshold: Double) extends CompoundStatistic with Serializable {
  val idx = MetaUtils.indexOf(name, schema)
  val count = new Count(idx, schema)
  val missing = new Missing(idx, schema)
  deps += count
  deps += missing
  var result = Double.NaN
  var hasRequired = true
  override val value = new DoubleStatisticValue(StatisticKeys.MISSING_RATE)

  override def updateImpl(row: Row): Unit = {

  }

  override def mergeImpl(stats: Statistic): SparsityStatistic = {
    this
  }

  override def refreshStateImpl(schema: StructType): StatisticState.StatisticState = {
    if (this.state == StatisticState.Check) {
      val hasValue = value.fromMetadata(schema, idx)
      if (hasValue) {
        this.state = StatisticState.Finish
      } else {
        this.state = StatisticState.Start
      }
    } else if (this.state == StatisticState.Start || this.state == StatisticState.Prepare) {
      // The missing rate is the share of missing values, for example 25 missing of 100 counted
      // gives 0.25.
      result = missing.result / count.result
      value.setValue(result)
      this.state = StatisticState.Reduced
    } else if (this.state == StatisticState.Reduced) {
      value.toMetadata(schema, idx)
      this.state = StatisticState.Finish
    }
    this.state
  }

  override def toTransformers(schema: StructType): Array[ColumnTransformer] = {
    // A rate above threshold excludes the column. A NaN result, such as before the rate is
    // computed, compares false and keeps it.
    if (result > threshold)
      Array(new ExcludeTransformer(name))
    else
      Array[ColumnTransformer]()
  }
}

/**
 * Holds min, max, frequency, average and variance for a column and uses them to exclude columns
 * with little relative spread.
 */
class ContinuousStatistic(val name: String,
                           schema: StructType,
                           val threshold: Double,
                           val weight: Weight = DefaultWeight) extends CompoundStatistic with Serializable {
  override val value: NoneStatisticValue = new NoneStatisticValue(schema)
  val idx = MetaUtils.indexOf(name, schema)
  val min = new Min(idx, schema)
  val max = new Max(idx, schema)
  val frequency = new Frequency(idx, schema, weight)
  val average = new Average(idx, schema, weight)
  val variance = new Variance(idx, schema, weight)
  deps += min
  deps += max
  deps += frequency
  deps += average
  deps += variance

  /**
   * The returned value is that of the variance read alone, so in Check only a cached variance
   * decides Finish.
   */
  def fromMetadata(schema: StructType, idx: Int) = {
    min.value.fromMetadata(schema, idx)
    max.value.fromMetadata(schema, idx)
    frequency.value.fromMetadata(schema, idx)
    average.value.fromMetadata(schema, idx)
    variance.value.fromMetadata(schema, idx)
  }

  def toMetadata(schema: StructType, idx: Int) = {
    min.value.toMetadata(schema, idx)
    max.value.toMetadata(schema, idx)
    frequency.value.toMetadata(schema, idx)
    average.value.toMetadata(schema, idx)
    variance.value.toMetadata(schema, idx)
  }

  override def refreshStateImpl(schema: StructType) = {
    if (this.state == StatisticState.Check) {
      val hasValue = fromMetadata(schema, idx)
      if (hasValue) {
        this.state = StatisticState.Finish
      } else {
        this.state = StatisticState.Start
      }
    } else if (this.state == StatisticState.Start || this.state == StatisticState.Prepare) {
      // Both Start/Prepare and Reduced write every dependency's value to metadata. Two calls
      // therefore take the statistic from Start to Finish.
      toMetadata(schema, idx)
      this.state = StatisticState.Reduced
    } else if (this.state == StatisticState.Reduced) {
      toMetadata(schema, idx)
      this.state = StatisticState.Finish
    }
    this.state
  }

  override def toTransformers(schema: StructType): Array[ColumnTransformer] = {
    // The coefficient of variation is the standard deviation over the mean. For example, variance
    // 4 and mean 10 give 0.2, which excludes the column when threshold is 0.3.
    val adjV = math.sqrt(variance.result)
    val absCoefficient = math.abs(adjV / average.result)
    if (absCoefficient < threshold)
      Array(new ExcludeTransformer(name))
    else
      Array[ColumnTransformer]()
  }
}
