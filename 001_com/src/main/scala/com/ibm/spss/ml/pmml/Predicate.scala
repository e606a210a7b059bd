package com.ibm.spss.ml.pmml

import org.apache.spark.sql.Row

trait Predicate extends Serializable {
  def evaluate(row: Row): Boolean
  /**
   * Converts a raw cell to Int: a Double is truncated toward zero (3.9 becomes 3), a Boolean maps
   * to 1 or 0, and a String is parsed, so "abc" throws NumberFormatException. Any other type
   * throws MatchError.
   */
  def toInt(value: Any) = {
    value match {
      case n: Double => n.asInstanceOf[Double].toInt
      case n: Short => n.asInstanceOf[Short].toInt
      case n: Long => n.asInstanceOf[Long].toInt
      case n: Boolean => value.asInstanceOf[Boolean] match { case true => 1 case false => 0}
      case n: Integer => n.asInstanceOf[Int]
      case n: String => value.asInstanceOf[String].toInt
    }
  }
  /**
   * Converts a cell to Double in the same way, so a Float cell such as 2.5f becomes 2.5.
   */
  def toDouble(value: Any) = {
    value match {
      case n: Integer => n.asInstanceOf[Int].toDouble
      case n: Float => n.asInstanceOf[Float].toDouble
      case n: Short => n.asInstanceOf[Short].toDouble
      case n: Long => n.asInstanceOf[Long].toDouble
      case n: Boolean => value.asInstanceOf[Boolean] match { case true => 1.0 case false => 0.0 }
      case n: Double => n.asInstanceOf[Double]
      case n: String => value.asInstanceOf[String].toDouble
    }
  }
  /**
   * Overload of toString that takes Any and is separate from Object.toString; String cells are
   * returned unchanged.
   */
  def toString(value: Any) = {
    value match {
      case n: Integer => n.asInstanceOf[Int].toString
      case n: Short => n.asInstanceOf[Short].toString
      case n: Long => n.asInstanceOf[Long].toString
      case n: Boolean => value.asInstanceOf[Boolean].toString
      case n: Double => n.asInstanceOf[Double].toString
      case n: String => n
    }
  }  
}

object Predicate extends Serializable {
  // Entries whose value differs from index map to Unit
  def findValue(map: Map[Int, Int], index: Int, values: Array[Value], dataType: DataType.DataType) = {
    map.map(x => { if (x._2 == index) { values(x._2).value }}).toArray
  }

  /**
   * Parses a PMML attribute string into the field's type, e.g. Integer with "7" gives 7. Any type
   * other than these three throws MatchError.
   */
  def toDataType(dataType: DataType.DataType, value: String) = dataType match {
    case DataType.String => value
    case DataType.Double => value.toDouble
    case DataType.Integer => value.toInt
  }
}

class TruePredicate() extends Predicate {
  override def evaluate(row: Row) = true
}

class FalsePredicate() extends Predicate {
  override def evaluate(row: Row) = false
}

class SimplePredicate(val operator: OperatorType.OperatorType, val value: Any, val fieldName: String, dataDictionary: DataDictionary) extends Predicate {
  /**
   * Looked up once at construction, so the row's column order must match the dictionary's order.
   */
  val fieldIndex = dataDictionary.indexOf(fieldName) 
  val dataType = dataDictionary(fieldIndex).dataType
  override def evaluate(row: Row) = {
    val fieldValue = row.get(fieldIndex)
    // A null cell satisfies only IsMissing; every other operator, including IsNotMissing, returns
    // false.
    if (fieldValue == null) operator == OperatorType.IsMissing
    else dataType match {
      // The stored value must already hold the matching boxed type (Int for Integer, Double for
      // Float and Double), otherwise the cast throws.
      case DataType.Integer => eval(toInt(fieldValue), value.asInstanceOf[Int])
      case DataType.Float => eval(toDouble(fieldValue), value.asInstanceOf[Double])
      case DataType.Double => eval(toDouble(fieldValue), value.asInstanceOf[Double])
      case DataType.String => eval(toString(fieldValue), value.asInstanceOf[String])
    }
  }
  def eval(l: Int, r: Int) = operator match {
    case OperatorType.Equal => l == r
    case OperatorType.NotEqual => l != r
    case OperatorType.LessThan => l < r
    case OperatorType.LessOrEqual => l <= r
    case OperatorType.GreaterThan => l > r
    case OperatorType.GreaterOrEqual => l >= r
    case OperatorType.IsMissing => l == null || l == -1
    case OperatorType.IsNotMissing => l != null && l != -1
  }
  def eval(l: Double, r: Double) = operator match {
    case OperatorType.Equal => l == r
    case OperatorType.NotEqual => l != r
    case OperatorType.LessThan => l < r
    case OperatorType.LessOrEqual => l <= r
    case OperatorType.GreaterThan => l > r
    case OperatorType.GreaterOrEqual => l >= r
    case OperatorType.IsMissing => l == null || l == -1
    case OperatorType.IsNotMissing => l != null && l != -1
  }
  def eval(l: String, r: String) = operator match {
    case OperatorType.Equal => l == r
    case OperatorType.NotEqual => l != r
    // Strings are ordered lexicographically, so "10" < "9" is true.
    case OperatorType.LessThan => l < r
    case OperatorType.LessOrEqual => l <= r
    case OperatorType.GreaterThan => l > r
    case OperatorType.GreaterOrEqual => l >= r
    case OperatorType.IsMissing => l == null || l == -1
    case OperatorType.IsNotMissing => l != null && l != -1
  } 
  def covertToDataType(value: Any) = {
    dataType match {
      case DataType.Integer => toInt(value)
      case DataType.Float => toDouble(value)
      case DataType.Double => toDouble(value)
      case DataType.String => toString(value)
    }
  }
}

class CompoundPredicate(val booleanOperator: BooleanOperatorType.BooleanOperatorType, val subPredicates: Array[Predicate]) extends Predicate {
  override def evaluate(row: Row) = booleanOperator match {
    // Every sub-predicate is evaluated, with no short-circuit; the result is true if at least one
    // of them is true.
    case BooleanOperatorType.Or => subPredicates.map(x => if (x.evaluate(row)) 1 else 0).sum >= 1
    // Counts the sub-predicates that fail and is true only when none fail. An empty array
    // therefore gives true here, while Or on an empty array gives false.
    case BooleanOperatorType.And => subPredicates.map(x => if (x.evaluate(row)) 0 else 1).sum == 0
    // true when an odd number of sub-predicates hold
    case BooleanOperatorType.Xor => subPredicates.map(x => if (x.evaluate(row)) 1 else 0).sum % 2 == 1
    // The first sub-predicate that is not unknown decides: a simple comparison on a missing field is
    // unknown, and false when every sub-predicate is.
    case BooleanOperatorType.Surrogate => subPredicates.find {
      // Any sub-predicate that is not a SimplePredicate is always treated as known.
      case x: SimplePredicate => row.get(x.fieldIndex) != null || x.operator == OperatorType.IsMissing || x.operator == OperatorType.IsNotMissing
      case _ => true
    }.exists(_.evaluate(row))
  }  
}
