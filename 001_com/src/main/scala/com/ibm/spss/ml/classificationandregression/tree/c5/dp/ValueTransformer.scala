package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql._
import org.apache.spark.sql.catalyst.expressions.GenericRow
import org.apache.spark.sql.types._

trait ValueTransformer extends RowTransformer {
  /**
   * The field name which value is to be transformed
   */
  def name: String
  /**
   * The DataType of the field
   */
  var dataType: DataType
  /**
   * Transform a value
   *
   * @param value input value
   * @return transformed value
   */
  def transform(value: Any): Any
  /**
   * The index of the field which is to be transformed
   */
  var idx: Int
  /**
   * Transform a [[Row]]
   *
   * @param row input [[Row]]
   * @return transformed [[Row]]
   */
  override def transform(row: Row): Row = {
    val value = row(idx)
    val transformed = transform(value)
    // An unchanged value returns the same row with no copy; Scala == compares boxed numbers by
    // value, so 3 and 3.0 count as unchanged.
    if (transformed == value) {
      row
    } else {
      val objects = (0 until row.size).map { x =>
        if (x == idx) {
          transformed
        } else {
          row(x)
        }
      }.toArray
      new GenericRow(objects)
    }
  }
}

class RoundTransformer (val name: String, schema: StructType) extends ValueTransformer with MatchField with Serializable {
  override def matchField(schema: StructType): Int = {
    idx = MetaUtils.indexOf(name, schema)
    idx
  }
  /**
   * matchField also assigns idx; a name absent from the schema gives -1, and the next line then
   * throws.
   */
  override var idx: Int = matchField(schema)
  override var dataType = schema.fields(idx).dataType
  override def transform(value: Any): Any = {
    // Adds 0.5 and rounds down, so 2.5 gives 3 and 2.4 gives 2; null becomes NaN, which toInt turns
    // into 0.
    val round = math.floor(DataReader.toDouble(value) + 0.5).toInt
    DataReader.toDataType(round, dataType)
  }
}
