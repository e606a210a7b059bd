package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import org.apache.spark.sql.Row
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

trait Predicate extends Serializable {

  def evaluate(row: Row): Boolean

  /**
   * Booleans become 1 or 0, a Double is truncated toward zero (2.9 gives 2), a Long is narrowed,
   * and a String is parsed, so "abc" throws NumberFormatException. Any type without a case,
   * including null and Float, raises a MatchError.
   */
  def toInt(value: Any): Int = {
    try {
      val valueInt = value match {
        case iv: Int   => iv
        case sv: Short => sv.toInt
        case bv: Boolean => if (bv) {
          1
        } else {
          0
        } 
        case dv: Double => dv.toInt
        case lv: Long => lv.toInt
        case fv: String => fv.toInt
      }
      valueInt
    }
  }

  /**
   * Same conversion as toInt without truncation, so 2.9 stays 2.9 and true gives 1.0. Null or an
   * unlisted type raises a MatchError.
   */
  def toDouble(value: Any): Double = {
    try {
      val valueDouble = value match {
        case iv: Int => iv.toDouble
        case sv: Short => sv.toDouble
        case bv: Boolean => if (bv) {
          1.0
        } else {
          0.0
        } 
        case lv: Long => lv.toDouble
        case flv: Float => flv.toDouble
        case fv: String => fv.toDouble
        case dv: Double => dv.toDouble
      }
      valueDouble
    }
  }

  /**
   * A java.sql.Date renders through its own toString as yyyy-mm-dd. Any unlisted type, Float among
   * them, raises a MatchError.
   */
  def toString(value: Any): String = {
    try {
      val valueString = value match {
        case fv: Int  => fv.toString
        case sv: Short => sv.toString
        case lv: Long => lv.toString
        case bv: Boolean => bv.toString
        case dv: Double => dv.toString
        case stv: String => stv.toString
        case dtv: java.sql.Date => dtv.toString
      }
      valueString
    }
  }
  def toJson: String
}

object Predicate extends Serializable {

  // collects the values whose entry in the map points to the given index
  def findValue(map: Map[Int, Int], index: Int, values: Array[Value], dataType: DataType.DataType): Array[Any] = {

    // Keys are positions in values and entries are target indices, so map {0->2, 1->5, 3->2} with
    // index 2 yields values(0).value and values(3).value, in the map's iteration order. Values
    // that are null are dropped.
    map.map(x => if (x._2 == index) values(x._1).value else null).filter(_ != null).toArray[Any]
  }
  
  /**
   * Parses the text into the column's type, so "3" under Integer gives 3. Types other than String,
   * Double and Integer raise a MatchError.
   */
  def toDataType(dataType:DataType.DataType, value: String): Any = {
      dataType match {
        case DataType.String  => value
        case DataType.Double => value.toDouble
        case DataType.Integer => value.toInt
      }
    }

  // encode for Predicate
  def jValueEncode(value: Predicate): JValue = {
    // The true and false flags get their own keys. A simple predicate stores its value as text, or
    // JNull when absent. A set predicate stores its values as a list of strings under "values", so
    // jValueDecode tells the two apart by whether "value" is present.
    val json: JValue = value match {
      case value: TruePredicate => { ("truepredicate" -> JBool(true)) }
      case value: FalsePredicate => { ("falsepredicate" -> JBool(false)) }
      case value: SimplePredicate => {
        (("fieldName" -> value.fieldName.toString) ~
          ("value" -> (if (value.value == null) JNull else JString(value.value.toString()))) ~
          ("operator" -> value.operator.toString()))
      }
      case value: SimpleSetPredicate => {
        (("fieldName" -> value.fieldName.toString) ~
          ("booleanOperator" -> value.operator.toString()) ~
          ("values" -> value.values.map(x => x.toString).toList))
      }
    }
    render(json)
  }

  // decode for Predicate
  def jValueDecode(jValue: JValue, dict: DataDictionary): Predicate = {
    implicit val formats = DefaultFormats
    var isTruePredicate = false
    var isFalsePredicate = false
    val truepredicate = jValue \ "truepredicate"
    if (truepredicate != JNothing) {
      isTruePredicate = truepredicate.extract[Boolean]
    }
    val falsepredicate = jValue \ "falsepredicate"
    if (falsepredicate != JNothing) {
      isFalsePredicate = falsepredicate.extract[Boolean]
    }
    val fieldName = jValue \ "fieldName"
    var n = if (fieldName != JNothing) {
      fieldName.extract[String]
    }
    val value = jValue \ "value"
    var v = if (value != JNothing && value != JNull) {
      value.extract[String]
    }

    // The true flag is checked before the false flag. After that, a missing "value" key selects
    // the set form, and any "value", even null, selects a SimplePredicate.
    if (isTruePredicate) {
      new TruePredicate
    } else if (isFalsePredicate) {
      new FalsePredicate
    } else if (value == JNothing) {
      //SimpleSet
      val booleanOperator = jValue \ "booleanOperator"
      val booleanOperatorStr = booleanOperator.extract[String]
      val values = jValue \ "values"
      // Values come back as strings whatever the field's type, because jValueEncode wrote them
      // with toString.
      val valuesArr = values.extract[Array[String]]
      val seq = for {
        m <- valuesArr
      } yield {
        m.asInstanceOf[Any]
      }
      new SimpleSetPredicate(SimpleSetBooleanOpType.fromString(booleanOperatorStr.toString()), seq, n.toString(), dict)
    } else {
      //Simple
      val operator = jValue \ "operator"
      val operStr = operator.extract[String]
      // When "value" is JSON null, v holds no string, so null is passed on. That makes the
      // predicate run a missing-value check.
      val v2 = if (value == JNull) null else v
      new SimplePredicate(OperatorType.fromString(operStr.toString()), v2, n.toString(), dict)
    }
  }
}

class TruePredicate extends Predicate {
  override def evaluate(row: Row): Boolean = true

  override def toJson: String = {
    """{"TruePredicate": "true"}""".stripMargin
  }
}

class FalsePredicate extends Predicate {
  override def evaluate(row: Row): Boolean = false

  override def toJson: String = {
    """{"FalsePredicate": "false"}""".stripMargin
  }
}

class SimplePredicate(
    val operator: OperatorType.OperatorType,
    val value: Any,
    val fieldName: String,
    dataDictionary: DataDictionary) extends Predicate {
  /**
   * Resolved once per instance, so every evaluate reads the same column position from the row.
   */
  val fieldIndex = dataDictionary.indexOf(fieldName)
  val dataType = dataDictionary.apply(fieldIndex).dataType

  override def evaluate(row: Row): Boolean = {
    val fieldValue = row.get(fieldIndex)

    // A null constant means a unary missing-value test on the converted cell. A null cell can only
    // be tested when the constant is also null, because the converters have no null case.
    if (value == null && fieldValue == null) {
      eval(null: String)
    } else if (value == null) {
      dataType match {
        case DataType.Integer =>
          eval(toInt(fieldValue))
        case DataType.Double =>
          eval(toDouble(fieldValue))
        case DataType.Float =>
          eval(toDouble(fieldValue))
        case DataType.String | DataType.Boolean | DataType.Date =>
          eval(toString(fieldValue))
      }
    } else {
      dataType match {
        case DataType.Integer =>
          eval(toInt(fieldValue), value.asInstanceOf[Int])
        case DataType.Double =>
          // Field value 3 (Int) against 2.5 with GreaterThan becomes 3.0 > 2.5, which is true.
          eval(toDouble(fieldValue), value.asInstanceOf[Double])
        case DataType.Float =>
          eval(toDouble(fieldValue), value.asInstanceOf[Double])
        // Boolean and date values are compared as text, the form their category values take.
        case DataType.String | DataType.Boolean | DataType.Date =>
          eval(toString(fieldValue), value.asInstanceOf[String])
      }
    }
  }

  /**
   * Only IsMissing and IsNotMissing are handled here; any other operator raises a MatchError. A
   * value of -1 counts as missing.
   */
  def eval(l: Int): Boolean = {
    operator match {
      case OperatorType.IsMissing    => l == null || l == -1
      case OperatorType.IsNotMissing => l != null && l != -1
    }
  }

  def eval(l: Double): Boolean = {
    operator match {
      case OperatorType.IsMissing    => l == null || l == -1
      case OperatorType.IsNotMissing => l != null && l != -1
    }
  }

  /**
   * A null string counts as missing, which is what the null-constant, null-cell branch of evaluate
   * relies on.
   */
  def eval(l: String): Boolean = {
    operator match {
      case OperatorType.IsMissing    => l == null || l == -1
      case OperatorType.IsNotMissing => l != null && l != -1
    }
  }

  def eval(l: Int, r: Int): Boolean = {
    operator match {
      case OperatorType.Equal                => l == r
      case OperatorType.NotEqual             => l != r
      case OperatorType.LessThan             => l < r
      case OperatorType.LessOrEqual          => l <= r
      case OperatorType.GreaterThan          => l > r
      case OperatorType.GreaterOrEqual       => l >= r
    }
  }

  def eval(l: Double, r: Double): Boolean = {
    operator match {
      case OperatorType.Equal                => l == r
      case OperatorType.NotEqual             => l != r
      case OperatorType.LessThan             => l < r
      case OperatorType.LessOrEqual          => l <= r
      case OperatorType.GreaterThan          => l > r
      case OperatorType.GreaterOrEqual       => l >= r
    }
  }

  /**
   * Strings compare lexicographically, so "10" < "9" is true. Numeric ordering needs a numeric
   * data type.
   */
  def eval(l: String, r: String): Boolean = {
    operator match {
      case OperatorType.Equal                => l == r
      case OperatorType.NotEqual             => l != r
      case OperatorType.LessThan             => l < r
      case OperatorType.LessOrEqual          => l <= r
      case OperatorType.GreaterThan          => l > r
      case OperatorType.GreaterOrEqual       => l >= r
      case OperatorType.IsMissing            => l == null || l == -1
      case OperatorType.IsNotMissing         => l != null && l != -1
    }
  }

  /**
   * Maps a value to the column's type with the trait helpers. Boolean and Date columns have no
   * case and raise a MatchError.
   */
  def covertToDataType(value: Any): Any = {
    dataType match {
      case DataType.Integer => toInt(value)
      case DataType.Float   => toDouble(value)
      case DataType.Double  => toDouble(value)
      case DataType.String  => toString(value)

    }
  }

  override def toJson: String = {
    // Wraps one object in a "SimplePredicate" array. The value is always quoted, so a null
    // constant appears as "null" and a number as text.
    val json =
      s"""{"SimplePredicate":[{"operator":"$operator",
        |"value":"$value",
        |"fieldName":"$fieldName"}]}""".stripMargin
    json
  }

}

class SimpleSetPredicate(
    val operator: SimpleSetBooleanOpType.SimpleSetBooleanOpType,
    val values: Array[Any],
    val fieldName: String,
    dataDictionary: DataDictionary) extends Predicate {
  val fieldIndex = dataDictionary.indexOf(fieldName)
  val dataType = dataDictionary.apply(fieldIndex).dataType

  /**
   * Each constant is cast to the column's type, and membership is tested with ==. An Integer
   * column with cell 5L and values (3, 5) under IsIn gives 5, which is found.
   */
  override def evaluate(row: Row): Boolean = {
    val fieldValue = row.get(fieldIndex)

    dataType match {
      case DataType.Integer =>
        eval(toInt(fieldValue), values.map(_.asInstanceOf[Int]))
      case DataType.Double =>
        eval(toDouble(fieldValue), values.map(_.asInstanceOf[Double]))
      case DataType.Float =>
        eval(toDouble(fieldValue), values.map(_.asInstanceOf[Double]))
      case DataType.String | DataType.Boolean | DataType.Date =>
        eval(toString(fieldValue), values.map(_.asInstanceOf[String]))
    }
  }

  def eval(l: Int, r: Array[Int]): Boolean = {
    operator match {
      case SimpleSetBooleanOpType.IsIn    => r.contains(l)
      case SimpleSetBooleanOpType.IsNotIn => !r.contains(l)
    }
  }

  def eval(l: Double, r: Array[Double]): Boolean = {
    operator match {
      case SimpleSetBooleanOpType.IsIn    => r.contains(l)
      case SimpleSetBooleanOpType.IsNotIn => !r.contains(l)
    }
  }

  def eval(l: String, r: Array[String]): Boolean = {
    operator match {
      case SimpleSetBooleanOpType.IsIn    => r.contains(l)
      case SimpleSetBooleanOpType.IsNotIn => !r.contains(l)
    }
  }

  def covertToDataType(value: Any): Any = {
    dataType match {
      case DataType.Integer => toInt(value)
      case DataType.Float   => toDouble(value)
      case DataType.Double  => toDouble(value)
      case DataType.String  => toString(value)

    }
  }

  override def toJson: String = {
    // Strings are quoted and everything else is written raw, so values ("a", 2) become "a",2
    // inside the Values array.
    val valuesJson = values.map { case s: String => "\"" + s + "\""; case x => x.toString() }.mkString(",")
    val json =
      s"""{"SimpleSetPredicate":[{"booleanOperator":"$operator",
        |"fieldName":"$fieldName",
        |"Values": [$valuesJson]}]}""".stripMargin
    json
  }

}
