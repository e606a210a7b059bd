/*
 * Pairs an Attribute with its Spark data type, cut points, bin count and value range for C5 tree
 * building.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.metadata

import com.ibm.spss.ml.attribute.Attribute
import org.apache.spark.sql.types.DataType

/**
 * Unless given, min and max span the full Double range.
 */
private[c5] case class C5Attribute(
    attribute: Attribute,
    dataType: DataType,
    cutPoints: Array[Double],
    featureIndex: Int,
    numBin: Int,
    min: Double = Double.MinValue,
    max: Double = Double.MaxValue,
    someMiss: Boolean = false) {
  
  def index = attribute.index.get
}
