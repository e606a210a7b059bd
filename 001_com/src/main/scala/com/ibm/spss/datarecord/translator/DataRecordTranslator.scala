/*
 * Converts data between Spark's Row and the backend's Record and DataVal types. Each toRecord
 * variant wraps a Row in an anonymous Record that converts a field only when getField is called
 * and keeps no cache. One variant picks the DataVal kind from the Spark StructType; the other
 * picks it from the DataModel field's storage, structure and measure, using realListVal and
 * intListVal for list elements. toRow goes the other way through toRowValue. convertRow builds no
 * Records: it coerces raw row values, including ';'-separated strings, to target Spark types.
 */
package com.ibm.spss.datarecord.translator

import java.math.BigDecimal
import java.nio.ByteBuffer
import java.sql.{Date, Timestamp}
import java.util

import com.ibm.spss.exception.TranslationException
import com.qualara.datarecord._
import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import com.ibm.spss.utils.DataUtils.{defaultDateParser, defaultTimestampParser}
import com.qualara.ac.actimeseries.datetime.DateTimeHelper
import com.qualara.datamodel.{DataModel, Measure, Storage, Structure}

import scala.collection.JavaConversions._
import scala.collection.mutable

/**
  * Functions useful for translating between spark's [[Row]] and backend's [[Record]]
  *
  */
object DataRecordTranslator {

  /**
   * 86,400,000 fits in an Int; callers turn it into a Double before dividing, so dates keep
   * fractional days.
   */
  val MILISECONDS_IN_A_DAY: Int  = 24 * 60 * 60 * 1000

  /**
    * Create a [[Record]] from a spark's [[Row]] using a [[StructType]]
    *
    * @param dr Row to be translated
    * @param schema Schema
    * @return Record object
    */
  def toRecord(dr: Row, schema: StructType): Record = {
    // The types are read once per call, and getField indexes them by position, so the schema must
    // list the row's columns in the same order.
    val fielsTypes =  schema.fields.map{_.dataType }
    new Record {
      /**
        * Create a [[DataVal]] from a spark's compatible object
                                                             *
        * @param pos Field position
        * @return Field as a DataVal
        */
      override def getField(pos: Int): DataVal = {
        fielsTypes(pos) match {
          // A null array becomes a null OpaqueVal when its elements are binary, because non-null
          // binary arrays are stored as one opaque blob below; any other null array becomes a null
          // ListVal.
          case arr: ArrayType if dr.isNullAt(pos) => {
            if ( arr.elementType == BinaryType ) OpaqueVal.makeNull() else ListVal.makeNull()
          }
          case arr: ArrayType => {
            arr.elementType match {
              case IntegerType | LongType | ShortType =>
                new ListVal(DataVal.DataType.INT,
                  dr.getSeq[Any](pos).map{x => if(null == x) IntVal.makeNull() else new IntVal(x.asInstanceOf[Number].longValue)})
              case DoubleType | FloatType =>
                new ListVal(DataVal.DataType.REAL,
                  dr.getSeq[Any](pos).map{x => if(null == x) RealVal.makeNull() else new RealVal(x.asInstanceOf[Number].doubleValue)})
              case StringType => new ListVal(DataVal.DataType.STRING, dr.getSeq[String](pos).map{x => if(null == x) StringVal.makeNull() else new StringVal(x)})
              // Epoch milliseconds divided by the day length give fractional days, e.g.
              // 172,800,000 ms gives 2.0.
              case DateType =>
                new ListVal(DataVal.DataType.DATE,
                  dr.getSeq[util.Date](pos).map{x => if(null == x) DateVal.makeNull() else new DateVal(x.getTime / MILISECONDS_IN_A_DAY.toDouble)})
              // Timestamps are stored as seconds since the epoch, e.g. 1,500 ms gives 1.5.
              case TimestampType =>
                new ListVal(DataVal.DataType.TIMESTAMP,
                  dr.getSeq[Timestamp](pos).map{x => if(null == x) TimestampVal.makeNull() else new TimestampVal(x.getTime / 1000.toDouble)})
              // A byte array is not treated as a list: its elements are packed into a single
              // opaque buffer.
              case ByteType =>  new OpaqueVal(ByteBuffer.wrap(dr.getSeq[Byte](pos).toArray))
              // Binary elements are concatenated into one buffer, e.g. [[1,2],[3]] gives bytes
              // 1,2,3, so the element boundaries are not kept.
              case BinaryType => new OpaqueVal(ByteBuffer.wrap(dr.getSeq[Array[Byte]](pos).flatten.toArray))
              case _ => throw new TranslationException("Unsupported data type " + arr.elementType)
            }
          }
          case ByteType => if (dr.isNullAt(pos)) IntVal.makeNull() else new IntVal(dr.getByte(pos).toLong)
          case ShortType => if (dr.isNullAt(pos)) IntVal.makeNull() else new IntVal(dr.getShort(pos).toLong)
          case IntegerType => if (dr.isNullAt(pos)) IntVal.makeNull() else new IntVal(dr.getInt(pos).toLong)
          case LongType => if (dr.isNullAt(pos)) IntVal.makeNull() else new IntVal(dr.getLong(pos))
          case FloatType => if (dr.isNullAt(pos)) RealVal.makeNull() else new RealVal(dr.getFloat(pos).toDouble)
          // DecimalType() matches any precision and scale; the value is narrowed to a double.
          case DecimalType() => if (dr.isNullAt(pos)) RealVal.makeNull() else new RealVal(dr.getDecimal(pos).doubleValue())
          case DoubleType | FloatType => if (dr.isNullAt(pos)) RealVal.makeNull() else new RealVal(dr.getDouble(pos))
          case StringType => if (dr.isNullAt(pos)) StringVal.makeNull() else new StringVal(dr.getString(pos))
          case DateType => if (dr.isNullAt(pos)) DateVal.makeNull() else new DateVal(dr.getDate(pos).getTime / MILISECONDS_IN_A_DAY.toDouble)
          case TimestampType => if (dr.isNullAt(pos)) TimestampVal.makeNull() else new TimestampVal(dr.getTimestamp(pos).getTime / 1000.toDouble)
          case BinaryType => if (dr.isNullAt(pos)) OpaqueVal.makeNull() else new OpaqueVal(ByteBuffer.wrap(dr.getAs[Array[Byte]](pos).toArray))
          case dataType => throw new TranslationException("Unsupported data type " + dataType)
        }
      }

      /**
        * @return Number of fields
        */
      override def getNumFields: Int = dr.length
    }
  }

  /**
   * Builds a REAL DataVal from one list element, recursing into nested Java lists, arrays and
   * wrapped arrays so that nested lists become nested REAL ListVals.
   */
  private def realListVal(item: Any): DataVal = {
    item match {
      case value if null == value => RealVal.makeNull()
      case value if value.isInstanceOf[Double] => new RealVal(value.asInstanceOf[Double])
      case value if value.isInstanceOf[Float] => new RealVal(value.asInstanceOf[Float].toDouble)
      case value if value.isInstanceOf[BigDecimal] => new RealVal(value.asInstanceOf[BigDecimal].doubleValue)
      case list: util.ArrayList[_] => new ListVal(DataVal.DataType.REAL, list.toArray().toSeq.map { realListVal })
      case arr: Array[_] => new ListVal(DataVal.DataType.REAL, arr.toSeq.map { realListVal })
      case arr: mutable.WrappedArray[_] => new ListVal(DataVal.DataType.REAL, arr.toSeq.map { realListVal })
      case _ => ???
    }
  }

  /**
   * Counterpart of realListVal for INT lists; every integral width is widened to Long.
   */
  private def intListVal(item: Any): DataVal = {
    item match {
      case value if null == value => IntVal.makeNull()
      case value if value.isInstanceOf[Int] => new IntVal(value.asInstanceOf[Int].toLong)
      case value if value.isInstanceOf[Long] => new IntVal(value.asInstanceOf[Long])
      case value if value.isInstanceOf[Short] => new IntVal(value.asInstanceOf[Short].toLong)
      case value if value.isInstanceOf[Byte] => new IntVal(value.asInstanceOf[Byte].toLong)
      case list: util.ArrayList[_] => new ListVal(DataVal.DataType.INT, list.toArray().toSeq.map { intListVal })
      case arr: Array[_]  => new ListVal(DataVal.DataType.INT, arr.toSeq.map { intListVal })
      case arr: mutable.WrappedArray[_] => new ListVal(DataVal.DataType.INT, arr.toSeq.map { intListVal })
      case _ => ???
    }
  }

  /**
    * Create a [[Record]] from a spark's [[Row]] using a [[DataModel]]
    *
    * @param dr row to be translated
    * @param dataModel Data Model
    * @return Record
    */
  def toRecord(dr: Row, dataModel: DataModel): Record = {
    // The model's fields are looked up by the same position as the row columns, so the model must
    // follow the row's column order.
    val fields = dataModel.getFields
    new Record {
      override def getField(pos: Int): DataVal = {
        val field = fields.getField(pos)
        val storage = field.getStorage
        val structure = field.getStructure
        val measure = field.getMeasure
        // A LIST structure is decided by the model rather than by the Spark type, and the list's
        // storage chooses the element DataVal kind.
        if (Structure.LIST == structure) {
          if (dr.isNullAt(pos)) ListVal.makeNull() else {
            storage match {
              case Storage.INT => new ListVal(DataVal.DataType.INT, dr.getSeq[Any](pos).map { intListVal })
              case Storage.REAL => new ListVal(DataVal.DataType.REAL, dr.getSeq[Any](pos).map { realListVal })
              case Storage.STRING => new ListVal(DataVal.DataType.STRING, dr.getSeq[String](pos).map {
                new StringVal(_)
              })
              case Storage.DATE => new ListVal(DataVal.DataType.DATE, dr.getSeq[util.Date](pos).map {
                x => if (null == x) DateVal.makeNull() else new DateVal(x.getTime / MILISECONDS_IN_A_DAY.toDouble)
              })
              case Storage.TIMESTAMP => new ListVal(DataVal.DataType.TIMESTAMP, dr.getSeq[Timestamp](pos).map {
                x => if (null == x) TimestampVal.makeNull() else new TimestampVal(x.getTime / 1000.toDouble)
              })
              // A TIME element keeps only the part of the day: milliseconds modulo the day length,
              // in seconds, e.g. 86,490,000 ms gives 90.0.
              case Storage.TIME => new ListVal(DataVal.DataType.TIME, dr.getSeq[Timestamp](pos).map {
                x => if (null == x) TimeVal.makeNull() else new TimeVal((x.getTime % MILISECONDS_IN_A_DAY) / 1000.toDouble)
              })
              case _ => throw new TranslationException("Unknown storage for field pos " + pos)
            }
          }
        } else {
          storage match {
            case Storage.INT =>
              if (dr.isNullAt(pos)) IntVal.makeNull()
              else {
                // The storage says only "integer", so the runtime boxed class picks the widening,
                // and anything else is read with getInt.
                dr.get(pos) match {
                  case x if x.isInstanceOf[Byte] => new IntVal(x.asInstanceOf[Byte].toLong)
                  case x if x.isInstanceOf[Short] => new IntVal(x.asInstanceOf[Short].toLong)
                  case x if x.isInstanceOf[Integer] => new IntVal(x.asInstanceOf[Integer].toLong)
                  case x if x.isInstanceOf[Long] => new IntVal(x.asInstanceOf[Long])
                  case _ => new IntVal(dr.getInt(pos))
                }
              }
            case Storage.REAL =>
              if (dr.isNullAt(pos)) RealVal.makeNull()
              else {
                // Same idea as the INT branch: Float, Double and BigDecimal are narrowed or
                // widened to double, and anything else goes through getDouble.
                dr.get(pos) match {
                  case x if x.isInstanceOf[Float] => new RealVal(x.asInstanceOf[Float].toDouble)
                  case x if x.isInstanceOf[Double] => new RealVal(x.asInstanceOf[Double])
                  case x if x.isInstanceOf[BigDecimal] => new RealVal(x.asInstanceOf[BigDecimal].doubleValue)
                  case _ => new RealVal(dr.getDouble(pos))
                }
              }
            case Storage.STRING => if (dr.isNullAt(pos)) StringVal.makeNull() else new StringVal(dr.getString(pos))
            case Storage.DATE =>
              if (dr.isNullAt(pos)) DateVal.makeNull()
              else {
                // Unlike the StructType variant, model-driven dates and timestamps are converted
                // by DateTimeHelper from epoch milliseconds rather than by plain division.
                val tDate: Long = dr.getDate(pos).getTime
                val cfDate: Double = DateTimeHelper.getInstance.convertToCFDate(tDate)
                new DateVal(cfDate)
              }
            case Storage.TIMESTAMP =>
              if (dr.isNullAt(pos)) TimestampVal.makeNull()
              else {
                val cfTimestamp: Double = DateTimeHelper.getInstance.convertToCFTimeTimestamp(dr.getTimestamp(pos).getTime())
                new TimestampVal(cfTimestamp)
              }
            // A typeless field of unknown storage is read as a sequence of bytes and wrapped as
            // one opaque buffer.
            case Storage.UNKNOWN if measure == Measure.TYPELESS => if (dr.isNullAt(pos)) OpaqueVal.makeNull() else new OpaqueVal(ByteBuffer.wrap(dr.getSeq[Byte](pos).toArray))
            case Storage.TIME => if (dr.isNullAt(pos)) TimeVal.makeNull() else new TimeVal((dr.getTimestamp(pos).getTime % MILISECONDS_IN_A_DAY) / 1000.toDouble)
            case _ => throw new TranslationException("Unknown storage for field pos " + pos)
          }
        }
      }

      /**
        * @return Number of fields
        */
      override def getNumFields: Int = dr.length
    }
  }

  /**
    * Create a spark's [[Row]] from a [[Record]]
    *
    * @param record record
    * @return Row
    */
  def toRow(record: Record): Row = {
    // An empty record yields an empty Row, because the range 0 to -1 is empty.
    val fieldsNo: Int = record.getNumFields
    val elementsList: Array[AnyRef] = new Array[AnyRef](fieldsNo)
    for (i <- 0 to fieldsNo -1 ) {
      elementsList(i) = toRowValue(record.getField(i))
    }
    // The Row keeps the record's field order, one value per field.
    Row.fromSeq(elementsList)
  }

  /**
   * The Spark value of one DataVal; a list's elements are converted one by one.
   */
  private def toRowValue(dataVal: DataVal): AnyRef = {
      // A missing DataVal and a DataVal flagged as null both become Spark null.
      if (dataVal == null || dataVal.isNull) {
        null
      } else {
        dataVal match {
          // This reverses the StructType toRecord conversion: fractional days times the day length
          // give epoch milliseconds, e.g. 2.0 gives 172,800,000, truncated to Long.
          case x if x.isInstanceOf[DateVal] => new Date((x.asInstanceOf[DateVal].getVal * MILISECONDS_IN_A_DAY).toLong)
          // Time and timestamp values are seconds, multiplied back to milliseconds, e.g. 1.5 gives
          // 1,500.
          case x if x.isInstanceOf[TimeVal] => new Timestamp((x.asInstanceOf[TimeVal].getVal * 1000).toLong)
          case x if x.isInstanceOf[TimestampVal] => new Timestamp((x.asInstanceOf[TimestampVal].getVal * 1000).toLong)
          // The opaque buffer's backing array is returned as the binary value.
          case x if x.isInstanceOf[OpaqueVal] => x.asInstanceOf[OpaqueVal].getUnderlyingValue.array()
          // Recursion turns nested lists into nested arrays, and null elements become null
          // entries.
          case x if x.isInstanceOf[ListVal] => x.asInstanceOf[ListVal].getElements.map(toRowValue).toArray
          // Integer, real and string values are handed over as their underlying value.
          case _ => dataVal.getUnderlyingValue
        }
      }
  }

  /**
    * Returns a new [[Row]] with disregarded semantics.
    *
    * @param dr Row to be converted
    * @param dataTypes data types to be used in the conversion
    * @return Converted Row
    */
  def convertRow(dr: Row, dataTypes: Seq[DataType]): Row = {
    // FIXME handle nested arrays

    def toLong(value: Any): Any = {
      // Integral boxes widen to Long; anything else is parsed from its text, and a parse failure
      // yields null rather than an exception, e.g. "12" gives 12 and "1.5" gives null.
      value match {
        case null => null
        case x if x.isInstanceOf[Byte] => x.asInstanceOf[Byte].toLong
        case x if x.isInstanceOf[Short] => x.asInstanceOf[Short].toLong
        case x if x.isInstanceOf[Int] => x.asInstanceOf[Int].toLong
        case x if x.isInstanceOf[Long] => x.asInstanceOf[Long]
        case _ => try {
          value.toString.toLong
        } catch {
          case _: Throwable => null
        }
      }
    }

    // Same as toLong but for doubles, e.g. "2.5" gives 2.5 and "abc" gives null.
    def toDouble(value: Any): Any = {
      value match {
        case null => null
        case x if x.isInstanceOf[Float] => x.asInstanceOf[Float].toDouble
        case x if x.isInstanceOf[Double] => x.asInstanceOf[Double]
        case x if x.isInstanceOf[BigDecimal] => x.asInstanceOf[BigDecimal].doubleValue()
        case _ => try {
          value.toString.toDouble
        } catch {
          case _: Throwable => null
        }
      }
    }

    // An existing Date is kept; an empty string, a single space or "$null$" (any case) gives null,
    // and any other text goes to defaultDateParser.
    def toDate(value: Any): Any = {
      value match {
        case null => null
        case d: Date => d
        case _ =>
          val str = value.toString
          if (str.size > 0 &&
            !str.equalsIgnoreCase(" ") &&
            !str.equalsIgnoreCase("$null$")) defaultDateParser(str)
          else null
      }
    }

    // Mirrors toDate: a Timestamp is kept, the same three null markers give null, and other text
    // goes to defaultTimestampParser.
    def toTimestamp(value: Any): Any = {
      value match {
        case null => null
        case t: Timestamp => t
        case _ =>
          val str = value.toString
          if (str.size > 0 &&
            !str.equalsIgnoreCase(" ") &&
            !str.equalsIgnoreCase("$null$")) defaultTimestampParser(str)
          else null
      }
    }

   // zip stops at the shorter of the row and the type list, so extra columns or extra types are
   // dropped.
   val vals =  dr.toSeq.zip(dataTypes).map {

     // This case must come first: a null value stays null whatever the target type.
     case (null, _) => null

     case (v, LongType) => toLong(v)
     case (v, DoubleType) => toDouble(v)
     case (v, StringType) => v.toString
     case (v, DateType) => toDate(v)
     case (v, TimestampType) => toTimestamp(v)

     // String-encoded lists only match when the ArrayType allows null elements. Every "|" is
     // removed and the text is split on ";", e.g. "|1;;3|" gives "1;;3", then [1, null, 3].
     // Trailing empty pieces are dropped by split.
     case (value: Any, ArrayType(LongType, true)) if value.isInstanceOf[String] =>
       value.toString.replace("|","").split(";").map{ x => if (x.size > 0 ) toLong(x) else null }
     case (value: Any, ArrayType(DoubleType, true)) if value.isInstanceOf[String] =>
       value.toString.replace("|","").split(";").map{ x => if (x.size > 0 ) toDouble(x) else null  }
     // Empty pieces stay empty strings here instead of becoming null.
     case (value: Any, ArrayType(StringType, true)) if value.isInstanceOf[String] =>
       value.toString.replace("|","").split(";").map{ x => x.toString }
     case (value: Any, ArrayType(DateType, true)) if value.isInstanceOf[String] =>
       value.toString.replace("|","").split(";").map{ x => if (x.size > 0 ) toDate(x) else null  }
     case (value: Any, ArrayType(TimestampType, true)) if value.isInstanceOf[String] =>
       value.toString.replace("|","").split(";").map{ x => if (x.size > 0 ) toTimestamp(x) else null  }

     // Already-materialized Spark arrays are converted element by element with the same helpers.
     case (value: mutable.WrappedArray[_], ArrayType(LongType, true)) =>
       value.map{ x => toLong(x)}
     case (value: mutable.WrappedArray[_], ArrayType(DoubleType, true)) =>
       value.map{ x => toDouble(x)}
     case (value: mutable.WrappedArray[_], ArrayType(StringType, true)) =>
       value.map{ x => if (null != x) x.toString else null }
     case (value: mutable.WrappedArray[_], ArrayType(DateType, true)) =>
       value.map{ x => toDate(x)}
     case (value: mutable.WrappedArray[_], ArrayType(TimestampType, true)) =>
       value.map{ x => toTimestamp(x)}

     // Other pairs pass through unchanged, including Int, Float and binary targets, and arrays
     // whose type forbids null elements.
     case (v, _) => v

   }
    // Each value keeps its column position in the new Row.
    Row.fromSeq(vals)
  }
}
