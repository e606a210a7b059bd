package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.types._

object MetaUtils {
  /**
   * Update Metadata
   *
   * @param schema the input [[StructType]]
   * @param index  the location of the field which metadata is to be updated in the input schema
   * @param key    metadata key name
   * @param value  metadata value
   */
  def updateMetadata(schema: StructType, index: Int, key: String, value: Any): Unit = {
    // Writes into the schema's own fields array, so the passed StructType changes in place.
    val field = schema.fields(index)
    val builder = new MetadataBuilder
    builder.withMetadata(field.metadata)
    value match {
      case _: Double =>
        builder.putDouble(key, value.asInstanceOf[Double])
      case _: Array[Double] =>
        builder.putDoubleArray(key, value.asInstanceOf[Array[Double]])
      case _: Array[String] =>
        builder.putStringArray(key, value.asInstanceOf[Array[String]])
    }
    // Existing metadata is kept, the key is overwritten, and the field always becomes
    // non-nullable; other value types throw a MatchError above.
    schema.fields(index) = new StructField(field.name, field.dataType, false, builder.build())
  }

  /**
   * Get the index of a field
   *
   * @param name field name
   * @param schema schema
   * @return [[Int]] index of the field
   */
  def indexOf(name: String, schema: StructType): Int = {
    // Returns the first exact, case-sensitive match, or -1 when absent.
    for (i <- 0 until schema.fields.length) {
      if (name == schema.fields(i).name) {
        return i
      }
    }
    -1
  }
}
