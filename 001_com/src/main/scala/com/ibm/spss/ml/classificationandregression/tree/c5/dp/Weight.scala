package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql._
import org.apache.spark.sql.types._

/**
 * Weight
 *
 */
trait Weight {
  def weight(row: Row): Double
}

/**
 * Weight field. The weight values are read from the weight field.
 *
 * @param idx weight field index
 */
class FrequencyWeight(val idx: Int, val schema: StructType) extends Weight with Serializable {
  def this(name: String, schema: StructType) {
    this(MetaUtils.indexOf(name, schema), schema)
  }
  override def weight(row: Row): Double = {
    // A negative index means the weight field was not found, so every row counts once.
    if (idx < 0) {
      1.0
    } else {
      val field = schema.fields(idx)
      // Rounds to whole counts: 2.5 gives 3, and null becomes NaN, which rounds to 0.
      val value = math.round(DataReader.getDouble(row, idx, field.dataType))
      if (value > 0) {
        value
      } else {
        0.0
      }
    }
  }
}

/**
 * Default weight. The weight values are set to 1.0
 */
object DefaultWeight extends Weight with Serializable {
  override def weight(row: Row): Double = 1.0
}
