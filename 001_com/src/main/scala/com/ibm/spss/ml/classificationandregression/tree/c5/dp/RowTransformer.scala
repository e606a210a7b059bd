/*
 * Decides which Spark rows or raw value arrays are kept, and rewrites column values in rows.
 * Filters supply a boolean test and inherit a transform that returns the input unchanged when it
 * passes and null when it fails, so null tells callers to drop it. Column positions come from
 * field names looked up in a schema through matchField, which can be called again to rebind them
 * to a new schema before transforming. The compound transformer chains value transformers over a
 * row, and later ones see earlier results for the same column.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.{ Row, RowFactory }
import org.apache.spark.sql.types.{ DataType, StructType }
import scala.collection.mutable.{ Map => MMap }
import scala.collection.mutable.HashMap

trait RowTransformer extends ColumnTransformer {
  def transform(row: Row): Row = row
}

trait ArrayTransformer extends ColumnTransformer {
  def transform(arr: Array[Any]): Array[Any] = arr
}

trait ArrayFilter extends ArrayTransformer {
  def filter(arr: Array[Any]): Boolean
  override def transform(arr: Array[Any]): Array[Any] = {
    val f = filter(arr)
    if (f) arr else null
  }
}

trait RowFilter extends RowTransformer {
  def filter(row: Row): Boolean
  override def transform(row: Row): Row = {
    val f = filter(row)
    if (f) row else null
  }
}

/**
 * Filter missing rows in input
 */
class MissingRowFilter(inputFields: Array[String], schema: StructType) extends RowFilter with ArrayFilter with MatchField with Serializable {

  var indices: Array[(Int, DataType)] = genIndices(schema)

  /**
   * Names not found in the schema get index -1 and are dropped, so unknown fields are ignored
   * rather than failing.
   */
  def genIndices(schema: StructType): Array[(Int, DataType)] =
    inputFields.map { x =>
      val idx = MetaUtils.indexOf(x, schema)
      if (idx != -1) (idx, schema.fields(idx).dataType)
      else (idx, null)
    }.filter(_._1 != -1)

  override def matchField(schema: StructType): Int = {
    indices = genIndices(schema)
    0
  }

  // a row is kept unless every input field is missing
  override def filter(arr: Array[Any]): Boolean = {
    var i = 0
    for ((idx, t) <- indices) {
      if (DataReader.isMissing(arr(idx), t)) i += 1
    }
    // With three fields and all three missing, the row is rejected, while two missing keeps it;
    // with no matched fields the count 0 equals the length 0, so every row is rejected.
    i != indices.length
  }

  override def filter(row: Row): Boolean = {
    var i = 0
    for ((idx, t) <- indices) {
      if (DataReader.isMissing(row(idx), t)) i += 1
    }
    i != indices.length
  }
}

class NegativeZeroRowFilter(val name: String, schema: StructType) extends RowFilter with ArrayFilter with MatchField with Serializable {
  override def matchField(schema: StructType): Int = {
    idx = MetaUtils.indexOf(name, schema)
    idx
  }

  /**
   * matchField also assigns idx, which is -1 if the name is not in the schema.
   */
  var idx: Int = matchField(schema)
  override def filter(row: Row): Boolean = {
    if (row.isNullAt(idx)) false
    else {
      val value = DataReader.toDouble(row(idx))
      // Rejects null and values at or below zero, so 0.0 is dropped while 0.5 passes.
      !(value <= 0.0d)
    }
  }
  override def filter(arr: Array[Any]): Boolean = {
    if (arr(idx) == null) false
    else {
      val value = DataReader.toDouble(arr(idx))
      !(value <= 0.0d)
    }
  }

}

class NegativeRowFilter(val name: String, schema: StructType) extends RowFilter with ArrayFilter with MatchField with Serializable {
  override def matchField(schema: StructType): Int = {
    idx = MetaUtils.indexOf(name, schema)
    idx
  }

  var idx: Int = matchField(schema)
  override def filter(row: Row): Boolean = {
    if (row.isNullAt(idx)) false
    else {
      val value = DataReader.toDouble(row(idx))
      // Unlike the zero filter, 0.0 passes here, while NaN, null and negative values are rejected.
      !java.lang.Double.isNaN(value) && !(value < 0.0d)
    }
  }
  override def filter(arr: Array[Any]): Boolean = {
    if (arr(idx) == null) false
    else {
      val value = DataReader.toDouble(arr(idx))
      !java.lang.Double.isNaN(value) && !(value < 0.0d)
    }
  }

}

class CompoundVauleTransformer(val transformers: Array[ValueTransformer]) extends RowTransformer with Serializable {
  def getValue(idx: Int, row: Row, values: MMap[Int, Any]): Any = {
    // None marks a column not yet transformed, so the original row value is used.
    var value = values.getOrElse(idx, None)
    if (value == None) value = row(idx)
    value
  }
  override def transform(row: Row): Row = {
    val values = new HashMap[Int, Any]
    transformers.foreach { x =>
      val idx = x.idx
      val value = getValue(idx, row, values)
      val transformed = x.transform(value)
      // Only changed values are stored, and a later transformer on the same index reads the newest
      // one.
      if (transformed != value)
        values.put(idx, transformed)
    }
    // If no value changed, the original row is returned; otherwise a new Row merges stored and
    // original values for every column.
    if (values.size == 0) row
    else {
      val objects = (0 until row.size).map(getValue(_, row, values)).toArray
      Row.fromSeq(objects)
    }
  }
}

trait MatchField {
  def matchField(schema: StructType): Int
}
