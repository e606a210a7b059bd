/*
 * Holds an ordered array of field descriptions and looks them up by name or by position.
 * fromSchema builds the fields from a Spark schema and fills in category values only for nominal
 * and binary attributes. toJson writes one array per field, keyed by the field's name, and
 * fromJson reads that same layout back, so the two must change together.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.pmml

import com.ibm.spss.ml.attribute._
import com.qualara.json.JsonWriter
import org.apache.spark.sql.types.StructType
import org.json4s._
import org.json4s.jackson.JsonMethods.parse

/**
 * Data dictionary.
 * @param dataFields data fields
 */
case class DataDictionary(dataFields: Array[DataField]) {
  
  /**
   * Built once at construction; if two fields share a name, the later index wins, because toMap
   * keeps the last pair.
   */
  val nameLookup: Map[String, Int] = dataFields.zipWithIndex.map { dfi => dfi._1.name -> dfi._2 }.toMap
  
  def numberOfFields: Int = dataFields.length
  
  /**
   * Returns -1 rather than throwing when the name is absent.
   */
  def indexOf(name: String): Int = nameLookup.getOrElse(name, -1)
  
  def apply(n: Int): DataField = dataFields(n)
  
  def size: Int = dataFields.length
  
  /**
   * Keeps dictionary order, not mining-field order; fields with no matching mining field are
   * dropped.
   */
  def getFields(miningFields: Array[MiningField]): Array[DataField] = dataFields.filter(x => miningFields.exists(_.name == x.name))
  
  def toJson: JsonWriter = {
    var json = new JsonWriter(false).openObject()
    json.field("DataDictionary")
      .openObject()
    dataFields.foreach { field =>
      json.field(field.name)
        .openArray()
      json = json.value(field.displayName.toString())
        .value(field.optype.toString())
        .value(field.dataType.toString())
      // A field without values gets no nested arrays, so its array holds just three entries.
      field.values match {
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
          // Each category becomes a Valid value with an empty display value.
          case Some(categories) => Some(categories.map { category => Value(category, PropertyType.Valid, "") })
        }
      }
      case x: BinaryAttribute => {
        x.values match {
          case None => None
          case Some(categories) => Some(categories.map { category => Value(category, PropertyType.Valid, "") })
        }
      }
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
    // Fields keep the order toJson wrote them in: displayName, optype and dataType, then one
    // [value, dispValue, property] array per value.
    val JObject(fields) = parse(str) \ "DataDictionary"
    val dataFields = fields.map {
      case (name, JArray(items)) =>
        val texts = items.take(3).map(_.values.toString)
        val values = items.drop(3).map { item =>
          val v = item.children.map(_.values.toString)
          // Value takes its arguments as (value, property, dispValue), so v(2) and v(1) trade
          // places here.
          Value(v(0), PropertyType.fromString(v(2)), v(1))
        }
        // Values are always wrapped in Some, so a field written with none comes back as Some of an
        // empty array, not None.
        DataField(name, texts(0), OpType.fromString(texts(1)), DataType.fromString(texts(2)), Some(values.toArray))
    }
    DataDictionary(dataFields.toArray)
  }
}
