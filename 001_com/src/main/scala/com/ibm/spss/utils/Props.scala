/*
 * Keeps named settings in seven immutable maps, one per value type, inside a serializable holder.
 * Each setter, and mergeProps, builds a new Props through the copying constructor and replaces one
 * or more maps there, leaving the receiver's maps as they were. Each getter reads only the map of
 * its own type. typeOfProp and filterKeys scan the maps in a fixed order. toList flattens every
 * entry into (key, value, type) triples, which the implicit conversion turns into
 * java.util.Properties text values.
 */
package com.ibm.spss.utils

object Props extends Serializable {
  def apply() = new Props

  sealed trait ValueType
  case object StringType extends ValueType
  case object IntType extends ValueType
  case object LongType extends ValueType
  case object FloatType extends ValueType
  case object DoubleType extends ValueType
  case object BooleanType extends ValueType
  case object BinaryType extends ValueType

  /**
   * Each value is stored as its toString, so setInt("n", 3) becomes property "n" -> "3". Triples
   * are written in toList order (string, int, long, float, double, boolean, binary), so when one
   * key sits in two maps the later type's value is the one kept.
   */
  implicit def toProperties(props: Props): java.util.Properties = {
    val properties = new java.util.Properties
    props.toList.map(tripl => properties.setProperty(tripl._1, tripl._2.toString))
    properties
  }

}

/**
 * common properties holder class
 */
class Props extends Serializable {
  /**
   * name/value pair of serializable types
   */
  var stringProps: Map[String, String] = Map.empty
  var intProps: Map[String, Int] = Map.empty
  var longProps: Map[String, Long] = Map.empty
  var floatProps: Map[String, Float] = Map.empty
  var doubleProps: Map[String, Double] = Map.empty
  var booleanProps: Map[String, Boolean] = Map.empty
  var binProps: Map[String, Array[Byte]] = Map.empty

  // copies all property maps of the given instance
  def this(other: Props) = {
    this()
    stringProps = other.stringProps
    intProps = other.intProps
    longProps = other.longProps
    floatProps = other.floatProps
    doubleProps = other.doubleProps
    booleanProps = other.booleanProps
    binProps = other.binProps
  }

  /**
   * Keys are gathered map by map in the same type order; a key stored under two types appears
   * twice in the result.
   */
  def filterKeys(f: String => Boolean): Iterable[String] = {
    (stringProps.keys.filter(f) ++
      intProps.keys.filter(f) ++
      longProps.keys.filter(f) ++
      floatProps.keys.filter(f) ++
      doubleProps.keys.filter(f) ++
      booleanProps.keys.filter(f) ++
      binProps.keys.filter(f))
  }

  def hasProperty(key: String): Boolean = {
    !typeOfProp(key).isEmpty
  }

  /**
   * The first map holding the key wins, checked from string to binary. A key set with both
   * setString and setInt reports StringType.
   */
  def typeOfProp(key: String): Option[Props.ValueType] = {
    if (stringProps.contains(key)) {
      Some(Props.StringType)
    } else if (intProps.contains(key)) {
      Some(Props.IntType)
    } else if (longProps.contains(key)) {
      Some(Props.LongType)
    } else if (floatProps.contains(key)) {
      Some(Props.FloatType)
    } else if (doubleProps.contains(key)) {
      Some(Props.DoubleType)
    } else if (booleanProps.contains(key)) {
      Some(Props.BooleanType)
    } else if (binProps.contains(key)) {
      Some(Props.BinaryType)
    } else {
      None
    }
  }

  def setString(key: String, value: String): Props = {
    // The anonymous subclass starts as a copy of this instance and then swaps in the extended map.
    // Adding an existing key replaces its value.
    new Props(this) {
      this.stringProps = Props.this.stringProps + (key -> value)
    }
  }

  /**
   * Joins the items with commas, so List("a", "b") is stored as "a,b". An item that itself holds a
   * comma comes back from getStringAsList as two items.
   */
  def setStringList(key: String, value: List[String]): Props = {
    new Props(this) {
      this.stringProps = Props.this.stringProps + (key -> value.mkString(","))
    }
  }

  def setInt(key: String, value: Int): Props = {
    new Props(this) {
      this.intProps = Props.this.intProps + (key -> value)
    }
  }

  def setLong(key: String, value: Long): Props = {
    new Props(this) {
      this.longProps = Props.this.longProps + (key -> value)
    }
  }

  def setFloat(key: String, value: Float): Props = {
    new Props(this) {
      this.floatProps = Props.this.floatProps + (key -> value)
    }
  }

  def setDouble(key: String, value: Double): Props = {
    new Props(this) {
      this.doubleProps = Props.this.doubleProps + (key -> value)
    }
  }

  def setBoolean(key: String, value: Boolean): Props = {
    new Props(this) {
      this.booleanProps = Props.this.booleanProps + (key -> value)
    }
  }

  def setBinary(key: String, value: Array[Byte]): Props = {
    new Props(this) {
      this.binProps = Props.this.binProps + (key -> value)
    }
  }

  /**
   * Maps are merged type by type, and other's value wins for a key present in both maps of the
   * same type. A key held under different types in the two instances ends up in both maps.
   */
  def mergeProps(other: Props): Props = {
    new Props(this) {
      this.stringProps = Props.this.stringProps ++ other.stringProps
      this.intProps = Props.this.intProps ++ other.intProps
      this.longProps = Props.this.longProps ++ other.longProps
      this.floatProps = Props.this.floatProps ++ other.floatProps
      this.doubleProps = Props.this.doubleProps ++ other.doubleProps
      this.booleanProps = Props.this.booleanProps ++ other.booleanProps
      this.binProps = Props.this.binProps ++ other.binProps
    }
  }

  def getString(key: String): Option[String] = {
    stringProps.get(key)
  }

  def getStringAsList(key: String): Option[List[String]] = {
    // Splits the stored text at each comma, reversing setStringList, so "a,b" gives List("a",
    // "b").
    stringProps.get(key).map(_.split(",").toList)
  }

  def getInt(key: String): Option[Int] = {
    intProps.get(key)
  }

  def getLong(key: String): Option[Long] = {
    longProps.get(key)
  }

  def getFloat(key: String): Option[Float] = {
    floatProps.get(key)
  }

  def getDouble(key: String): Option[Double] = {
    doubleProps.get(key)
  }

  def getBinary(key: String): Option[Array[Byte]] = {
    binProps.get(key)
  }

  /**
   * Entries are grouped by type in a fixed order, and each group follows its map's own iteration
   * order.
   */
  def toList: List[(String, Any, Props.ValueType)] = {
    (for (kv <- stringProps)
      yield (kv._1, kv._2, Props.StringType)) ++
      (for (kv <- intProps)
        yield (kv._1, kv._2, Props.IntType)) ++
      (for (kv <- longProps)
        yield (kv._1, kv._2, Props.LongType)) ++
      (for (kv <- floatProps)
        yield (kv._1, kv._2, Props.FloatType)) ++
      (for (kv <- doubleProps)
        yield (kv._1, kv._2, Props.DoubleType)) ++
      (for (kv <- booleanProps)
        yield (kv._1, kv._2, Props.BooleanType)) ++
      (for (kv <- binProps)
        yield (kv._1, kv._2, Props.BinaryType))
  }.toList

  override def toString(): String = toList.toString
}
