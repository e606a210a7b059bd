package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

object OperatorType extends Enumeration {
  type OperatorType = Value

  /**
   * fromString matches these names exactly and case-sensitively.
   */
  val Equal = Value(0, "equal")
  val NotEqual = Value(1, "notEqual")
  val LessThan = Value(2, "lessThan")
  val LessOrEqual = Value(3, "lessOrEqual")
  val GreaterThan = Value(4, "greaterThan")
  val GreaterOrEqual = Value(5, "greaterOrEqual")
  val IsMissing = Value(6, "isMissing")
  val IsNotMissing = Value(7, "isNotMissing")

  /**
   *  Get OperatorType from string value
   **/
  def fromString(strVal: String): OperatorType = {
    // find the matching operator type value or set to default value
    OperatorType.values.find(u => strVal.equals(u.toString)) match {
      case Some(m) => m.asInstanceOf[OperatorType]
      // An unrecognised operator quietly becomes an equality test.
      case None => Equal // default
    }
  }

}
