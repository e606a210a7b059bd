/*
 * Lists the operational types of a field and maps to them from Spark column attributes or from
 * their string names.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.NominalAttribute
import com.ibm.spss.ml.attribute.NumericAttribute
import com.ibm.spss.ml.attribute.BinaryAttribute

object OpType extends Enumeration {
  type OpType = Value

  val Categorical = Value(0, "categorical")
  val Ordinal = Value(1, "ordinal")
  val Continuous = Value(2, "continuous")

  def fromDF(t: Attribute) = {
    t match {
      // An unset ordinal flag counts as false, so such a nominal column becomes Categorical.
      case n: NominalAttribute => if (n.isOrdinal.getOrElse(false)) Ordinal else Categorical
      case _: NumericAttribute => Continuous
      case _: BinaryAttribute => Categorical
    }
  }

  /**
   *  Get OpType from string value
   **/
  def fromString(strVal: String): OpType = {
    // find the matching opType value or return default Value
    OpType.values.find(o => strVal.equals(o.toString)) match {
      case Some(m) => m.asInstanceOf[OpType]
      // The string match is case-sensitive, so an unknown name such as "Continuous" falls back to
      // Categorical instead of failing.
      case None => Categorical // default
    }
  }
}
