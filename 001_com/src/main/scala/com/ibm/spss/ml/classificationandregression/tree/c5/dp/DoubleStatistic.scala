/*
 * Scalar per-column statistics computed over Spark rows. Each DoubleStatistic folds rows into a
 * mutable Double `result` with update, and merge combines it with another instance of the same
 * class, so partial results from separate partitions can be reduced. refreshState moves each
 * statistic one step per call: Check reads the value from the column's schema metadata and jumps
 * to Finish if it is there, otherwise goes to Start. After the rows are processed, Start copies
 * `result` into `value`, and Reduced writes that value back into the metadata. FrequencyStatistic
 * has its own two-step cycle and only decides which column transformers to emit.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StructType

import com.ibm.spss.ml.attribute.AttributeKeys
import com.ibm.spss.ml.attribute.NominalAttribute
import com.ibm.spss.ml.classificationandregression.tree.c5.C5._
import com.ibm.spss.ml.classificationandregression.tree.c5.dp.DataReader._
import com.ibm.spss.ml.classificationandregression.tree.c5.dp.MetaUtils._
import com.ibm.spss.ml.classificationandregression.tree.c5.dp.StatisticState.StatisticState

trait DoubleStatistic extends Statistic {
  def idx:Int
	def key:String 
	def initValue:Double
	/**
	 * The accumulator starts at initValue, so for Min the first real value always replaces
	 * Double.MaxValue; a column with no rows leaves that sentinel in place.
	 */
	var result = initValue
	override val value = new DoubleStatisticValue(key)
	value.setValue(result)

	override def refreshState(schema: StructType): StatisticState = {
    // Each call advances at most one state, so the caller must keep calling until Finish is
    // returned.
    if (state == StatisticState.Check) {
      // check whether the value is in the metadata
    	if(isDebug) println("double static check")
      // On success the stored value replaces any accumulated result and no rows need to be read.
      val hasValue: Boolean = value.fromMetadata(schema, idx)
      if (hasValue) {
       result = value.getValue
       if(isDebug) println("double static finish")       
       state = StatisticState.Finish
      } else {
       state = StatisticState.Start
      }
    } else if (state == StatisticState.Start) {
    	if(isDebug) println("double static reduce")
      // put the temp data to the object
      value.setValue(result)
      // next state
      state = StatisticState.Reduced
    } else if (state == StatisticState.Reduced) {
      // put the temp data to the schema
      value.toMetadata(schema, idx)
     // next state
     if(isDebug) println("double static finish")   
     state = StatisticState.Finish
    }
    state
  }
}

/**
 * Keeps the smallest value seen. For example, rows 3, 1, 2 give result 1.
 */
class Min( 
    val idx:Int,
    schema: StructType,
    override val key:String = AttributeKeys.MIN,
    override val initValue:Double = Double.MaxValue
    ) extends DoubleStatistic with Serializable {
  
  def this(
      name:String,
      schema:StructType) = this(indexOf(name, schema), schema) 
  
  /**
   * The column type is captured once so getDouble can convert each cell in the same way.
   */
  val dataType = schema.fields(idx).dataType
  
  override def update(row: Row) {
    val value = getDouble(row, idx, dataType)
    if (value < result) {
      result = value
    }
  }

  override def merge(stats: Statistic): Statistic = {
    // The cast requires that merge is only called with another Min; any other Statistic throws
    // ClassCastException.
    val other = stats.asInstanceOf[Min]
    if (other.result < result) {
      result  = other.result
    }
    this
  }  
    
}

/**
 * Double.MinValue is the most negative Double, so any value read replaces it.
 */
class Max(
    val idx:Int,
    schema:StructType,
    override val key:String = AttributeKeys.MAX,
    override val initValue:Double = Double.MinValue
    ) extends DoubleStatistic with Serializable {
  
  val dataType = schema.fields(idx).dataType
  
  def this(
      name:String,
      schema:StructType) = this(indexOf(name, schema), schema) 
  
  override def update(row: Row)  {
    val value = getDouble(row, idx, dataType)
    if (value > result) {
      result = value
    }
  }

  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[Max]
    if (other.result > result) {
      result  = other.result
    }
    this
  }
}

/**
 * Adds up the weights of rows whose cell is not missing, skipping weights that are zero or
 * negative. Each weight is truncated to Int first, so 2.7 adds 2 and 0.5 adds nothing.
 */
class Frequency(
  val idx: Int,
  schema: StructType,
  val weight:Weight,
  override val key: String = StatisticKeys.FREQUNENCY,
  override val initValue: Double = 0.0,
  val encoder: Encoder = null) extends DoubleStatistic with Serializable {

  val dataType = schema.fields(idx).dataType

  override def update(row: Row) {
    if (!DataReader.isMissing(row(idx), dataType, encoder)) {
    	val value = weight.weight(row)
    	if(value > 0){
    	  result += value.toInt
    	}
    }
  }

  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[Frequency]
    result += other.result
    this
  }
}

/**
 * Counts every row, whatever the cell holds, including missing cells.
 */
class Count(
    val idx: Int,
    schema: StructType,
    override val key: String = StatisticKeys.COUNT,
    override val initValue: Double = 0.0) extends DoubleStatistic with Serializable {

  override def update(row: Row)  {
    result += 1
  }

  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[Count]
    result += other.result
    this
  }
}

class Sum(
    val idx:Int,
    schema:StructType,
    override val key:String = StatisticKeys.SUM,
    override val initValue:Double = 0.0,
    isPositive:Boolean = true
    ) extends DoubleStatistic with Serializable {
  
  /**
   * With isPositive set, each non-positive value counts as 1 instead of its own value. For
   * example, values 3, -2, 0 give 3 + 1 + 1 = 5.
   */
  override def update(row: Row) {
    val value = toDouble(row(idx))
    if(isPositive && value <= 0){
      result += 1
    }else{
      result += value  
    }    
  }

  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[Sum]
    result  += other.result
    this
  }
}

class Missing(
    val idx:Int,
    schema: StructType,
    override val key:String = StatisticKeys.MISSING      
) extends DoubleStatistic with Serializable {
  
  val field = schema.fields(idx)
  val attr = com.ibm.spss.ml.attribute.Attribute.fromStructField(field)
  val dataType = field.dataType
 	/**
 	 * An encoder is built only for nominal columns that list their values, which lets isMissing
 	 * check coded values. Every other column passes null.
 	 */
 	var encoder:Encoder =
    attr match {
      case nominal: NominalAttribute => if(!nominal.values.isEmpty) Encoder.formStructField(field, schema) else null			  
      case _ => null 
  }
  
  override val initValue:Double = 0.0
        
  override def update(row: Row) {
    if (DataReader.isMissing(row(idx), dataType, encoder)) {
    	result += 1
    }
  }

  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[Missing]
    result += other.result
    this
  }
}

/**
 * Flags the column if any row holds null or a value ≤ 0, and never carries a number in metadata.
 */
class FrequencyStatistic(val name: String, schema: StructType) extends Statistic with Serializable {
  
  override val value: NoneStatisticValue = new NoneStatisticValue(schema)
  val idx = indexOf(name, schema)
  var needFilter = false
  
  override def update(row: Row) {
    val value = row(idx)
    if(value == null){
      needFilter = true
    }else{
      if(toDouble(value) <= 0){
        needFilter = true
      }  
    }
  }
  
  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[FrequencyStatistic]
    // The flags are combined with OR, so one flagged partition flags the merged result.
    if(other.needFilter){
      needFilter = true  
    }
    this
  }
  
  /**
   * Check goes straight to Start with no metadata lookup, and the next call ends in Finish.
   */
  override def refreshState(schema: StructType): StatisticState = {
    if (state == StatisticState.Check) {
      state = StatisticState.Start
    } else if(state == StatisticState.Start){
    	state = StatisticState.Finish
    }
   state 
  }
  
  override def toTransformers(schema: StructType):Array[ColumnTransformer] = {
    if(needFilter){
      // The filter comes before rounding, so rows whose value is null or ≤ 0 are dropped before
      // values are rounded.
      Array(new NegativeZeroRowFilter(name, schema), new RoundTransformer(name, schema))  
    }else{
      Array(new RoundTransformer(name, schema))  
    }
  }
}

/**
 * Running weighted mean of the non-missing values, with `frequency` holding the total weight so
 * far.
 */
class Average(
    val idx: Int,
    schema: StructType,
    val weight: Weight = DefaultWeight,
    override val key: String = StatisticKeys.AVERAGE) extends DoubleStatistic with Serializable {
  
  val field = schema.fields(idx)
  val attr = com.ibm.spss.ml.attribute.Attribute.fromStructField(field)
  val dataType = field.dataType
  var encoder: Encoder =
    attr match {
      case nominal: NominalAttribute => if (!nominal.values.isEmpty) Encoder.formStructField(field, schema) else null
      case _                         => null
    }
  override val initValue: Double = 0.0
  var frequency:Int = 0

  override def update(row: Row) {
    val value = row(idx)
    if (!DataReader.isMissing(row(idx), dataType, encoder)) {
      val freq = weight.weight(row)
      // For example, mean 2 at frequency 2 and a row value 5 with weight 1 give (4 + 5) / 3 = 3.
      result = (frequency * result + freq * toDouble(value)) / (frequency + freq)
      frequency += weight.weight(row).toInt
    }
  }

  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[Average]
    // If both frequencies are 0 there is nothing to merge, and result is kept.
    if (frequency + other.frequency == 0) return this
    // For example, mean 2 at frequency 3 merged with mean 6 at frequency 1 gives (6 + 6) / 4 = 3.
    result = (frequency * result + other.frequency * other.result) / (frequency + other.frequency)
    frequency += other.frequency
    this
  }
}

/**
 * Keeps the weighted mean and m2, the weighted mean squared deviation. `result` is the sample
 * variance m2·n/(n−1).
 */
class Variance(
    val idx: Int,
    schema: StructType,
    val weight: Weight = DefaultWeight,
    override val key: String = StatisticKeys.VARIANCE) extends DoubleStatistic with Serializable {
  
  if(isDebug) println("construct Variance: " + idx)  
  val field = schema.fields(idx)
  val attr = com.ibm.spss.ml.attribute.Attribute.fromStructField(field)
  val dataType = field.dataType
  var encoder: Encoder =
    attr match {
      case nominal: NominalAttribute => if (!nominal.values.isEmpty) Encoder.formStructField(field, schema) else null
      case _                         => null
    }
  override val initValue: Double = 0.0
  var frequency: Double = 0.0
  var average: Double = 0.0
  var m2: Double = 0.0

  // incremental weighted update of the mean and the normalized second moment
  override def update(row: Row) {
    val value = row(idx)
    if (!DataReader.isMissing(row(idx), dataType, encoder)) {
      val v = DataReader.toDouble(value)
      val freq = weight.weight(row)
      val f = frequency + freq.toInt
      val diff = v - average
      val coeff1 = frequency / f
      val coeff2 = freq / f
      average += diff * coeff2
      // Values 1 then 3, each with weight 1: the first row sets average 1 and m2 0. The second
      // gives diff 2 and both coefficients 0.5, so average is 2 and m2 is 0.25·4 = 1.
      m2 = coeff1 * m2 + coeff1 * coeff2 * diff * diff
      frequency = f
      // With a total weight of 1 or less, the n/(n−1) correction is undefined, so `result` keeps
      // its earlier value.
      if(frequency > 1){
        // Continuing the example, 1·2/1 = 2, the sample variance of {1, 3}.
        result = m2 * frequency / (frequency - 1)  
      }      
    }
  }

  override def merge(stats: Statistic): Statistic = {
    val other = stats.asInstanceOf[Variance]
    val f = frequency + other.frequency
    // Two empty partitions would divide by zero below, so merging them leaves this instance
    // unchanged.
    if (f == 0) return this
    val diff = other.average - average
    val coef1 = frequency / f
    val coef2 = other.frequency / f
    average += diff * coef2
    // Combines both second moments and adds a term for the gap between the two means. Partitions
    // holding only 1 and only 3 give average 2, m2 = 0 + 0 + 0.25·4 = 1, and result 2, matching
    // sequential updates.
    m2 = coef1 * m2 + coef2 * other.m2 + coef1 * coef2 * diff * diff
    frequency = f
    if(frequency > 1){
      result = m2 * frequency / (frequency - 1)
    }            
    this
  }
}
