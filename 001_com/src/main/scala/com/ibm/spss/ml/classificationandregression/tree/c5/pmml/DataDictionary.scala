package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import com.ibm.spss.ml.attribute._
import com.qualara.json.JsonWriter
import org.apache.spark.sql.types.StructType
import scala.collection.mutable.ListBuffer
import scala.util.parsing.json.JSON

/**
 * Data dictionary.
 * @param dataFields data fields
 */
case class DataDictionary(dataFields: Array[DataField]) {
  
  /**
   * If two fields share a name, toMap keeps the later index, so indexOf returns the last one.
   */
  val nameLookup: Map[String, Int] = dataFields.zipWithIndex.map { dfi => dfi._1.name -> dfi._2 }.toMap
  
  def numberOfFields: Int = dataFields.length
  
  /**
   * Returns -1 for an unknown name instead of throwing.
   */
  def indexOf(name: String): Int = nameLookup.getOrElse(name, -1)
  
  def apply(n: Int): DataField = dataFields(n)
  
  def size: Int = dataFields.length
  
  /**
   * Result keeps dictionary order, not mining-field order; mining names with no data field are
   * ignored.
   */
  def getFields(miningFields: Array[MiningField]): Array[DataField] = dataFields.filter(x => miningFields.exists(_.name == x.name))
  
  def toJson: JsonWriter = {
    // Shape: {"DataDictionary": {name: [displayName, optype, dataType, [value, dispValue,
    // property], ...]}}.
    var json = new JsonWriter(false).openObject()
    json.field("DataDictionary")
      .openObject()
    dataFields.foreach { field =>
      json.field(field.name)
        .openArray()
      json = json.value(field.displayName.toString())
        .value(field.optype.toString())
        .value(field.dataType.toString())
      field.values match {
        // Fields without values emit only the three leading strings.
        case None => Unit
        case Some(values) => values.foreach { value =>
          json.openArray()
          json = json.value(value.value)
            .value(value.dispValue)
            .value(value.property.toString())
          json.closeArray()
          
        }
      }
      json.closeArray()
    }
    json.closeObject()
    json.closeObject()
  }
}

object DataDictionary {
  
  /**
   * Creates a data dictionary instance from the schema of a Spark DataFrame.
   * @param schema Spark DataFrame schema
   * @return Data dictionary instance
   */
  def fromSchema(schema: StructType): DataDictionary = {
    // Display names are left empty and fields keep schema order.
    val dataFields = schema.fields.map { x =>
      val attr = Attribute.fromStructField(x)
      DataField(
        x.name,
        "",
        OpType.fromDF(attr),
        DataType.fromDF(x.dataType),
        getValues(attr)
      )
    }
    DataDictionary(dataFields)
  }
  
  def getValues(attr: Attribute): Option[Array[Value]] = {
    val values = attr match {
      case x: NominalAttribute => {
        x.values match {
          case None => None
          case Some(categories) => Some(categories.map { category => Value(category, PropertyType.Valid, "") })
        }
      }
      case x: BinaryAttribute => {
        x.values match {
          case None => None
          case Some(categories) => Some(categories.map { category => Value(category, PropertyType.Valid, "") })
        }
      }
      // Any other Attribute subtype is unmatched and throws a MatchError.
      case _: NumericAttribute => None
    }
    values
  }
  
  /**
   * Creates a data dictionary instance from JSON.
   * @param str JSON string
   * @return Data dictionary instance
   */
  def fromJson(str: String): DataDictionary = {
    val dataFields = ListBuffer[DataField]()
    
    JSON.parseFull(str.toString()) match {
      case Some(outer: Map[String, Any] @unchecked) => {
        // A missing DataDictionary key throws NoSuchElementException; non-object input throws
        // MatchError.
        outer("DataDictionary") match {
          case fields: Map[String, Any] @unchecked => {
            // Map iteration order need not follow the order fields were written.
            for ((name, value) <- fields) {
              val displayName = value.asInstanceOf[List[Any]](0).toString()
              val opType = OpType.fromString(value.asInstanceOf[List[Any]](1).toString())
              val dataType = DataType.fromString(value.asInstanceOf[List[Any]](2).toString())
              val arrValues = ListBuffer[Value]()
              if (value.asInstanceOf[List[Any]].size > 4) {
                val values = value.asInstanceOf[List[Any]](4).asInstanceOf[List[Any]]
                for (i <- 0 until values.size) {
                  val value = values(0).toString
                  val property = PropertyType.fromString(values(1).toString)
                  val dispValue = values(2).toString
                  arrValues.append(Value(value, property, dispValue))
                }
              }
              // Every parsed field gets Some, possibly an empty array, whereas fromSchema can give
              // None.
              dataFields.append(DataField(name, displayName, opType, dataType, Some(arrValues.toArray)))
            }
          }
        }
      }
    }
    DataDictionary(dataFields.toArray)
  }
}
