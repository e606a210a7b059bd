package com.ibm.spss.ml.common

import org.apache.spark.sql.types.{DataType, StructField, StructType}

/**
 * Utilities for handling schemas.
 */
object SchemaUtils {

  /**
   * Appends a new column to the input schema. This fails if the given output column already exists.
   *
   * @param schema input schema
   * @param colName new column name.  If this column name is an empty string "", the input schema is returned.
   * @param dataType new column data type
   * @return new schema with the input column appended
   */
  def appendColumn(
    schema: StructType,
    colName: String,
    dataType: DataType): StructType = {
      // An empty name returns the input schema itself, with no duplicate check.
      if (colName.isEmpty) { 
        return schema
      }
      val fieldNames = schema.fieldNames
      // The duplicate check is an exact, case-sensitive name match.
      require(!fieldNames.contains(colName), s"Column $colName already exists.")
      // The new field is always non-nullable. For example, schema (a, b) with "c" gives (a, b, c).
      val outputFields = schema.fields :+ StructField(colName, dataType, nullable = false)
      StructType(outputFields)
  }
}
