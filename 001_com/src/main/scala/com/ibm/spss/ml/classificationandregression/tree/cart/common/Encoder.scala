/*
 * Maps category values to their position in a fixed array and back, so that features can be
 * handled as integer indices. Each encoder serializes only its values array and rebuilds both
 * lookup maps lazily on first use.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.common

abstract class Encoder extends Serializable {
  def encode(value: Any): Int
  def decode(index: Int): Any
}

// Unknown values encode to -1; unknown indices fail on decode
final class DoubleEncoder(val values: Array[Double]) extends Encoder {
  /**
   * With duplicate values, toMap keeps the last position, so for (1.0, 2.0, 1.0) the value 1.0
   * encodes to 2 and index 0 cannot be decoded.
   */
  @transient private lazy val valueMap = values.zipWithIndex.toMap
  @transient private lazy val index2Value = valueMap.map(pair => (pair._2, pair._1))
  /**
   * A value that is not a boxed Double throws ClassCastException.
   */
  override def encode(value: Any): Int = valueMap.getOrElse(value.asInstanceOf[Double], -1)
  override def decode(index: Int): Double = index2Value.getOrElse(index, ???)
}

final class LongEncoder(val values: Array[Long]) extends Encoder {
  @transient private lazy val valueMap = values.zipWithIndex.toMap
  @transient private lazy val index2Value = valueMap.map(pair => (pair._2, pair._1))
  override def encode(value: Any): Int = {
    value match {
      case dd: Long => valueMap.getOrElse(dd, -1)
      // Int input is widened so that 5 finds the key 5L.
      case id: Int => valueMap.getOrElse(id.toLong, -1)
      // Any other type, Double included, throws NotImplementedError.
      case _ => ???
    }
  }
  override def decode(index: Int): Long = index2Value.getOrElse(index, ???)
}

final class StringEncoder(val values: Array[String]) extends Encoder {
  @transient private lazy val valueMap = values.zipWithIndex.toMap
  @transient private lazy val index2Value = valueMap.map(pair => (pair._2, pair._1))
  override def encode(value: Any): Int = valueMap.getOrElse(value.asInstanceOf[String], -1)
  override def decode(index: Int): String = index2Value.getOrElse(index, ???)
}
