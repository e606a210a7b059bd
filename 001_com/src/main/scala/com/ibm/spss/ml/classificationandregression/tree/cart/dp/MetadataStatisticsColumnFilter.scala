/*
 * Excludes a column when the Double statistic stored under metadataKey in its metadata satisfies
 * the supplied rule; columns in the ignore list or lacking the key are kept. Unlike the other
 * column filters, it logs nothing itself.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types.{Metadata, StructField}

private[cart] class MetadataStatisticsColumnFilter(
                                                    metadataKey: String,
                                                    override val ignoreFields: Array[String],
                                                    rule: Double => Boolean,
                                                    getMetadata: StructField => Metadata = {
                                                      // By default the statistic is looked up in the
                                                      // nested DP_METADATA block; a field without that
                                                      // block yields empty metadata, so the key check
                                                      // fails and the column is kept.
                                                      x =>
                                                        if (x.metadata.contains(MetadataKeys.DP_METADATA))
                                                          x.metadata.getMetadata(MetadataKeys.DP_METADATA)
                                                        else Metadata.empty
                                                    }
                                                  ) extends ColumnFilterRules {

  override def filter(field: StructField): Boolean = {
    if (ignoreFields.contains(field.name)) false
    else {
      val attrMeta = getMetadata(field)
      if (attrMeta.contains(metadataKey)) {
        rule(attrMeta.getDouble(metadataKey))
      } else false
    }
  }
}
