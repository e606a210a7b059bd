/*
 * Flags columns whose type is neither accepted by numericAccept nor a string, logging a warning
 * for each one, and ignores no fields by name.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types._

private[cart] class CARTTypeFilter extends ColumnFilterRules {

  override val ignoreFields: Array[String] = Array.empty[String]

  override def filter(field: StructField): Boolean = {
    // A true result means the type is unsupported; string columns are never flagged.
    val filtered = !numericAccept(field.dataType) && !field.dataType.isInstanceOf[StringType]
    if (filtered)
      log.warn(s"Column ${field.name} dataType:${field.dataType.typeName}, not support!.")
    filtered
  }

}
