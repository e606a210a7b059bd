/*
 * Stores per-column statistics in the metadata of a Spark StructType field, inside a nested block
 * keyed by AttributeKeys.ML_ATTR, and reads them back. Each single statistic owns one key;
 * SingleStatisticValue.toMetadata has the subclass merge that key into the nested block, then
 * swaps the rebuilt field into schema.fields in place. The fromMetadata methods return true only
 * when their key holds a usable value and leave the held value unchanged otherwise.
 * CategoricalStatisticValue pairs a category list with a distribution array and writes or reads
 * both against the same column.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.types._
import com.ibm.spss.ml.attribute.AttributeKeys

/**
 * Classes to abstract metadata statistics of a column
 *
 */
trait StatisticValue {
   def toMetadata(schema: StructType, idx: Int, isString: Boolean = false): Unit
   /**
    * Returns true only when a usable value was found and loaded into this object.
    */
   def fromMetadata(schema: StructType, idx: Int, isString: Boolean = false): Boolean
}

trait SingleStatisticValue extends StatisticValue {
  def getValue: Any
  def setValue(v: Any)
  def toMetadata(dataType: DataType, metadata: Metadata, isString: Boolean): Metadata

  /**
   * Mutates the caller's schema.fields array, so callers see the change without a new StructType.
   * The rebuilt field is always non-nullable, and its outer metadata holds only the ML_ATTR entry,
   * so other top-level keys on the field are not carried over.
   */
  override def toMetadata(schema: StructType, idx: Int, isString: Boolean): Unit = {
    val field = schema.fields(idx)
    val dataType = field.dataType
     // The existing nested block is handed to the subclass so that keys written by other
     // statistics survive.
     if (field.metadata.contains(AttributeKeys.ML_ATTR)) {
       val metadata = new MetadataBuilder().putMetadata(AttributeKeys.ML_ATTR,
                toMetadata(dataType, field.metadata.getMetadata(AttributeKeys.ML_ATTR), isString)).build
       schema.fields.update(idx, StructField(field.name, field.dataType, false, metadata))
     }
     else {
       // No nested block yet, so the subclass gets null and builds one holding only its key.
       val metadata = new MetadataBuilder().putMetadata(AttributeKeys.ML_ATTR,
           toMetadata(dataType, null, isString)).build
       schema.fields.update(idx, StructField(field.name, field.dataType, false, metadata))
     }
  }
}

class DoubleStatisticValue(val key: String) extends SingleStatisticValue with Serializable {
  /**
   * NaN marks "not set"; fromMetadata treats a stored NaN as absent.
   */
  var value = Double.NaN
  override def getValue = value
  override def setValue(v: Any) = value = v.asInstanceOf[Double]

  override def fromMetadata(schema: StructType, idx: Int, isString: Boolean): Boolean = {
    val metadata = schema.fields(idx).metadata
    if (!metadata.contains(AttributeKeys.ML_ATTR)) {
      return false
    } else {
      val ml = metadata.getMetadata(AttributeKeys.ML_ATTR)
      if (ml.contains(key)) {
        val v = ml.getDouble(key)
        // A stored NaN returns false and keeps the previous value.
        if (!v.isNaN) {
          value = v
          return true
        }
      }
    }
    return false
  }

  override def toMetadata(dataType: DataType, metadata: Metadata, isString: Boolean): Metadata = {
    if (metadata == null) {
      return new MetadataBuilder().putDouble(key, getValue).build
    } else {
      return new MetadataBuilder().withMetadata(metadata)
        .putDouble(key, getValue)
        .build
    }
  }
}

class DoubleArrayStatisticValue(schema: StructType, val key: String) extends SingleStatisticValue with Serializable {
  var value = Array[Double]()
  override def getValue = value
  override def setValue(v: Any) = value = v.asInstanceOf[Array[Double]]

  override def fromMetadata(schema: StructType, idx: Int, isString: Boolean): Boolean = {
    val field = schema.fields(idx)
    val metadata = field.metadata
    val dataType = field.dataType
    if (!metadata.contains(AttributeKeys.ML_ATTR)) {
      return false
    } else {
      val ml = metadata.getMetadata(AttributeKeys.ML_ATTR)
      if (ml.contains(key)) {
        val v = if (isString) ml.getStringArray(key).map(_.toDouble) else ml.getDoubleArray(key)
        // An empty stored array counts as absent.
        if (v.length != 0) {
          value = v
          return true
        }
      }
    }
    return false
  }

  override def toMetadata(dataType: DataType, metadata: Metadata, isString: Boolean): Metadata = {
    if (metadata == null) {
      if (isString) {
        // Without a nested block, doubles are written with plain toString, e.g. 2.0 becomes "2.0".
        return new MetadataBuilder().putStringArray(key, getValue.map(_.toString)).build
      } else {
        return new MetadataBuilder().putDoubleArray(key, getValue).build
      }
    } else {
      val builder = new MetadataBuilder().withMetadata(metadata)
      if (isString) {
        // With an existing block, each double is first converted by DataReader.toDataType for the
        // column's type before being turned into a string.
        return builder.putStringArray(key, getValue.map(DataReader.toDataType(_, dataType).toString)).build
      } else {
        return builder.putDoubleArray(key, getValue).build
      }
    }
  }
}

class StringArrayStatisticValue(schema: StructType, val key: String) extends SingleStatisticValue with Serializable {
  var value = Array[String]()
  override def getValue = value
  override def setValue(v: Any) = value = v.asInstanceOf[Array[String]]

  override def fromMetadata(schema: StructType, idx: Int, isString: Boolean): Boolean = {
    val metadata = schema.fields(idx).metadata
    if (!metadata.contains(AttributeKeys.ML_ATTR)) {
      return false
    } else {
      val ml = metadata.getMetadata(AttributeKeys.ML_ATTR)
      if (ml.contains(key)) {
        val v = ml.getStringArray(key)
        if (v.length != 0) {
          value = v
          return true
        }
      }
    }
    return false
  }

  override def toMetadata(dataType: DataType, metadata: Metadata, isString: Boolean): Metadata = {
    if (metadata == null) {
      return new MetadataBuilder().putStringArray(key, getValue).build
    } else {
      return new MetadataBuilder().withMetadata(metadata)
        .putStringArray(key, getValue)
        .build
    }
  }
}

class NoneStatisticValue(schema: StructType) extends SingleStatisticValue with Serializable {
  /**
   * Holds nothing: getValue is always None and setValue ignores its input.
   */
  override def getValue = None
  override def setValue(v: Any) = {}

  def fromMetadata(schema: StructType, idx: Int, isML: Boolean): Boolean = {
    return false
  }

  override def toMetadata(dataType: DataType, metadata: Metadata, isString: Boolean): Metadata = {
    null
  }
}

class CategoricalStatisticValue(schema: StructType, idx: Int) extends StatisticValue with Serializable {
  val dataType = schema.fields(idx).dataType
  /**
   * String columns keep categories as strings; every other type keeps them as doubles.
   */
  var values = if (dataType == StringType) new StringArrayStatisticValue(schema, StatisticKeys.VALUES) else new DoubleArrayStatisticValue(schema, StatisticKeys.VALUES)
  var dist = new DoubleArrayStatisticValue(schema, StatisticKeys.DISTRIBUTION)

  def fromMetadata(schema: StructType, idx: Int, isString: Boolean): Boolean = {
    // The distribution is read only after the category values load, and is read as a plain double
    // array through the default isString of false.
    return if (values.fromMetadata(schema, idx, true)) dist.fromMetadata(schema, idx) else false
  }

  override def toMetadata(schema: StructType, idx: Int, isString: Boolean): Unit = {
    // Categories are always written as strings; the second write merges into the block left by the
    // first, so both keys remain.
    values.toMetadata(schema, idx, true)
    dist.toMetadata(schema, idx, false)
  }
}
