package com.ibm.spss.ml.classificationandregression.tree.cart.metadata

import com.ibm.spss.ml.attribute.{ Attribute, BinaryAttribute, NominalAttribute, NumericAttribute }
import com.ibm.spss.ml.classificationandregression.tree.cart.common.{ DoubleEncoder, Encoder, LongEncoder, StringEncoder }
import com.ibm.spss.ml.classificationandregression.tree.cart.dp.MetadataKeys
import org.apache.spark.sql.types._
import org.json4s._
import org.json4s.JsonDSL._

/**
 * The original form of a model field, read from the statistics data preparation leaves in its
 * metadata: how to turn an encoded value back into the value the user gave.
 */
sealed abstract class TreeField extends Serializable {
  def name: String
  def originType: DataType
  def isCategorical: Boolean
  /** The original value of an encoded value, in originType. */
  def decode(x: Double): Any
  def getMissingReplace(): Any
}

/**
 * A categorical field; an encoded value is an index into values (or the value itself when the
 * metadata lists no values).
 */
case class NominalTreeField(name: String, originType: DataType, values: Array[String], mode: Int)
  extends TreeField {

  override def isCategorical: Boolean = true

  def isBinary(): Boolean = values.length == 2

  @transient private lazy val encoder: Encoder = originType match {
    case StringType                 => new StringEncoder(values)
    case IntegerType | LongType     => new LongEncoder(values.map(_.toDouble.toLong))
    case _                          => new DoubleEncoder(values.map(_.toDouble))
  }

  def encodeString(value: String): Int = values.indexOf(value)

  override def decode(x: Double): Any = {
    val v = if (values.isEmpty) x else encoder.decode(x.toInt)
    originType match {
      case StringType  => v.toString
      case IntegerType => v.toString.toDouble.toInt
      case LongType    => v.toString.toDouble.toLong
      case _           => v.toString.toDouble
    }
  }

  override def getMissingReplace(): Any = if (mode >= 0) decode(mode) else null
}

/**
 * A continuous field; when data preparation binned it, an encoded value is a bin index and bin k
 * covers values up to bins(k).
 */
case class NumericTreeField(name: String, originType: DataType, bins: Array[Double], mean: Double)
  extends TreeField {

  override def isCategorical: Boolean = false

  def decodeDouble(binIndex: Double): Double =
    if (bins.isEmpty) binIndex else bins(math.min(binIndex.toInt, bins.length - 1))

  override def decode(x: Double): Any = decodeDouble(x)

  override def getMissingReplace(): Any = mean
}

object TreeField {

  /** None when the field carries no model attribute. */
  def fromStructField(field: StructField): Option[TreeField] = {
    val dpMeta = if (field.metadata.contains(MetadataKeys.DP_METADATA))
      field.metadata.getMetadata(MetadataKeys.DP_METADATA)
    else Metadata.empty
    val originType = if (dpMeta.contains(MetadataKeys.ORIGIN_TYPE))
      DataType.fromJson(dpMeta.getString(MetadataKeys.ORIGIN_TYPE))
    else field.dataType
    val mode = if (dpMeta.contains(MetadataKeys.CATE_MODE)) dpMeta.getLong(MetadataKeys.CATE_MODE).toInt else -1
    Attribute.fromStructField(field) match {
      case n: NominalAttribute =>
        Some(NominalTreeField(field.name, originType, n.values.getOrElse(Array.empty[String]), mode))
      case b: BinaryAttribute =>
        Some(NominalTreeField(field.name, originType, b.values.getOrElse(Array("0", "1")), mode))
      case _: NumericAttribute =>
        val bins = if (dpMeta.contains(MetadataKeys.CONT_BINS)) dpMeta.getDoubleArray(MetadataKeys.CONT_BINS)
        else Array.empty[Double]
        val mean = if (dpMeta.contains(MetadataKeys.AVERAGE)) dpMeta.getDouble(MetadataKeys.AVERAGE) else Double.NaN
        Some(NumericTreeField(field.name, originType, bins, mean))
      case _ => None
    }
  }

  def jValueEncode(field: TreeField): JValue = field match {
    case n: NominalTreeField =>
      ("name" -> n.name) ~ ("originType" -> n.originType.json) ~ ("values" -> n.values.toList) ~ ("mode" -> n.mode)
    case c: NumericTreeField =>
      ("name" -> c.name) ~ ("originType" -> c.originType.json) ~ ("bins" -> c.bins.toList) ~
        ("mean" -> (if (c.mean.isNaN) JNothing else JDouble(c.mean)))
  }

  def jValueDecode(jValue: JValue): TreeField = {
    implicit val formats = DefaultFormats
    val name = (jValue \ "name").extract[String]
    val originType = DataType.fromJson((jValue \ "originType").extract[String])
    if ((jValue \ "values") != JNothing) {
      NominalTreeField(name, originType, (jValue \ "values").extract[List[String]].toArray, (jValue \ "mode").extract[Int])
    } else {
      NumericTreeField(name, originType, (jValue \ "bins").extract[List[Double]].toArray,
        (jValue \ "mean").extractOpt[Double].getOrElse(Double.NaN))
    }
  }
}
