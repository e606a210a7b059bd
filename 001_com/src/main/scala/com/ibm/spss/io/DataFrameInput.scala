/*
 * Loads a CSV or ASBF file into a Spark DataFrame, then rebuilds every row against a target
 * schema, turning string cells into dates, timestamps, doubles, longs and semicolon-separated
 * arrays. The schema comes either from an XML data model converted by DataModelImplicits
 * (inputData then dmApply) or from a Spark JSON schema (inputData2 then dmApply2). Both paths
 * share the same loaders and the same per-cell conversion rules. Source columns are paired with
 * schema fields by position, so the file's column order must match the schema's field order.
 */
package com.ibm.spss.io

import java.io.FileInputStream
import java.sql.Date

import scala.Array.canBuildFrom
import scala.collection.mutable.WrappedArray

import org.apache.spark.SparkContext
import org.apache.spark.sql.{ DataFrame, Row }
import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.types.{ ArrayType, DataType, DateType, DoubleType, LongType, StringType, TimestampType, StructType }

import com.ibm.spss.datamodel.implicits.DataModelImplicits

import com.qualara.datamodel.DataModel
import com.qualara.utilities.io.IOUtils

/**
 * IO class for reading to Spark DataFrames
 */
class DataFrameInput(sc: SparkContext) {
  /**
   * Both loaders and createDataFrame use this one context, so every result belongs to the
   * SparkContext passed in.
   */
  val sqlContext = new SQLContext(sc)

  def inputData(dmPath: String, filePath: String, hasHeader: Boolean, fileType: String = "csv") = {
    val dm = new DataModel()
    dm.fromXMLString(IOUtils.stringify(new FileInputStream(dmPath)))

    // Any fileType other than "csv" or "asbf" throws NotImplementedError from ???.
    fileType match {
      case "csv" => dmApply(dm, loadCsvData(filePath, hasHeader), dateParser1)
      case "asbf" => dmApply(dm, loadAsbfData(filePath), dateParser1)
      case _ => ???
    }
  }
  
  def inputData2(schemaJson: String, filePath: String, hasHeader: Boolean, fileType: String = "csv") = {
    // A JSON type that is not a struct fails here with ClassCastException.
    val schema = DataType.fromJson(schemaJson).asInstanceOf[StructType]

    fileType match {
      case "csv" => dmApply2(schema, loadCsvData(filePath, hasHeader), dateParser1)
      case "asbf" => dmApply2(schema, loadAsbfData(filePath), dateParser1)
      case _ => ???
    }
  }

  // Accepts "m/d/y" or "y-m-d"; a blank string gives the epoch date
  val dateParser1: String => Date = str => 
    // "3/7/2020" splits into three parts and becomes Date.valueOf("2020-3-7"); "2020-03-07" has no
    // slash, so it falls through to Date.valueOf unchanged; any other shape throws
    // IllegalArgumentException.
    str.split("/").toList match {
      case m :: d :: y :: Nil => Date.valueOf(y + "-" + m + "-" + d)
      case _ => if (str.trim == "") new Date(0L) else Date.valueOf(str)
    }

  private def loadCsvData(filePath: String, hasHeader: Boolean) = {
    // The path is passed as an option, so load() takes no argument; the header flag decides
    // whether the first line is read as column names.
    sqlContext.read
      .options(Map("path" -> filePath, "header" -> (if (hasHeader) "true" else "false")))
      .format("com.databricks.spark.csv").load()
  }

  private def loadAsbfData(asbfPath: String) = {
    val dfReader = sqlContext.read.options(Map("path" -> asbfPath))
    dfReader.format("com.ibm.asbf.ASBFFormat").load()
  }

  private def dmApply(dm: DataModel, df: DataFrame, dateParser: String => Date) = {
    import java.sql.Timestamp

    // zip pairs cells with fields by position and stops at the shorter side, so extra source
    // columns are dropped.
    val schema = DataModelImplicits.SchemaImplicitsClass(dm).toSchema
    val changed = df.map(r => {
      val values = r.toSeq.zip(schema).map(p => p match {
        case (v, schema) =>
          (v, schema.dataType) match {
            case (v: String, DateType) => dateParser(v)
            // "1940-10-10T20:34:56.5" splits into h="1940-10-10T20", m="34", s="56.5"; a value
            // without exactly two colons throws NotImplementedError.
            case (v: String, TimestampType) => v.split(':').toList match {
              case h :: m :: s :: Nil =>
                // The seconds may carry a fraction: "56.25" is 56 s and 250000000 ns.
                val sec = BigDecimal(s)
                if (h.contains("T") || h.contains(" ")) { // "1940-10-10T20:34:56" or "1940-10-10 20:34:56"
                  val items = h.split(Array('-', 'T', ' '))
                  // The deprecated constructor wants year minus 1900 and a zero-based month: items
                  // [1940,10,10,20] give 40, 9, 10, 20, with nanoseconds taken from the fractional
                  // seconds.
                  new Timestamp(items(0).toInt - 1900, items(1).toInt - 1, items(2).toInt, items(3).toInt, m.toInt, sec.toInt, ((sec - sec.toInt) * 1000000000).toInt)
                } else // "20:34:56"
                  // A time alone becomes milliseconds from the epoch: 20:34:56 gives
                  // (72000+2040)*1000+56000 = 74096000.
                  new Timestamp((h.toInt * 60 * 60 + m.toInt * 60) * 1000 + (sec * 1000).toLong)
              case _ => ???
            }
            // Empty strings become null rather than failing to parse; non-numeric text still
            // throws NumberFormatException.
            case (v: String, DoubleType) => { if (v.nonEmpty) v.toDouble else null }
            case (v: String, LongType) => { if (v.nonEmpty) v.toLong else null }
            case (v: String, StringType) => v
            case (v: String, ArrayType(DoubleType, true)) => {
              // "|1;2;;3|" loses its pipes, then splits on ';' into 1.0, 2.0, null, 3.0; split
              // drops trailing empty pieces.
              if (v.nonEmpty) v.replace("|", "").split(";").map(x => { if (x.nonEmpty) x.toDouble else null }) else null
            }
            case (v: String, ArrayType(StringType, true)) => {
              if (v.nonEmpty) v.replace("|", "").split(";").map(x => { x.toString }) else null
            }
            case (v: String, ArrayType(LongType, true)) => {
              if (v.nonEmpty) v.replace("|", "").split(";").map(x => { if (x.nonEmpty) x.toLong else null }) else null
            }
            // Cells that already arrive as arrays are converted element by element through their
            // string form, keeping null elements.
            case (v: WrappedArray[_], ArrayType(DoubleType, true)) => {
              v.map(x => if (x != null) x.toString.toDouble else null)
            }
            case (v: WrappedArray[_], ArrayType(StringType, true)) => {
              v.map(x => if (x != null) x.toString else null)
            }
            case (v: WrappedArray[_], ArrayType(LongType, true)) => {
              v.map(x => if (x != null) x.toString.toLong else null)
            }
            // Null cells and any type pairing not listed above become null.
            case _ => null
          }
      })
      Row.fromSeq(values)
    })
    // The schema is built a second time from the data model and must describe the same fields as
    // the one used for conversion.
    sqlContext.createDataFrame(changed, DataModelImplicits.SchemaImplicitsClass(dm).toSchema)
  }

  /**
   * Uses the same conversion rules as dmApply, but takes the schema ready-made instead of deriving
   * it from a data model.
   */
  private def dmApply2(schema: StructType, df: DataFrame, dateParser: String => Date) = {
    import java.sql.Timestamp

    val changed = df.map(r => {
      val values = r.toSeq.zip(schema).map(p => p match {
        case (v, schema) =>
          (v, schema.dataType) match {
            case (v: String, DateType) => dateParser(v)
            case (v: String, TimestampType) => v.split(':').toList match {
              case h :: m :: s :: Nil =>
                val sec = BigDecimal(s)
                if (h.contains("T") || h.contains(" ")) { // "1940-10-10T20:34:56" or "1940-10-10 20:34:56"
                  val items = h.split(Array('-', 'T', ' '))
                  new Timestamp(items(0).toInt - 1900, items(1).toInt - 1, items(2).toInt, items(3).toInt, m.toInt, sec.toInt, ((sec - sec.toInt) * 1000000000).toInt)
                } else // "20:34:56"
                  new Timestamp((h.toInt * 60 * 60 + m.toInt * 60) * 1000 + (sec * 1000).toLong)
              case _ => ???
            }
            case (v: String, DoubleType) => { if (v.nonEmpty) v.toDouble else null }
            case (v: String, LongType) => { if (v.nonEmpty) v.toLong else null }
            case (v: String, StringType) => v
            case (v: String, ArrayType(DoubleType, true)) => {
              if (v.nonEmpty) v.replace("|", "").split(";").map(x => { if (x.nonEmpty) x.toDouble else null }) else null
            }
            case (v: String, ArrayType(StringType, true)) => {
              if (v.nonEmpty) v.replace("|", "").split(";").map(x => { x.toString }) else null
            }
            case (v: String, ArrayType(LongType, true)) => {
              if (v.nonEmpty) v.replace("|", "").split(";").map(x => { if (x.nonEmpty) x.toLong else null }) else null
            }
            case (v: WrappedArray[_], ArrayType(DoubleType, true)) => {
              v.map(x => if (x != null) x.toString.toDouble else null)
            }
            case (v: WrappedArray[_], ArrayType(StringType, true)) => {
              v.map(x => if (x != null) x.toString else null)
            }
            case (v: WrappedArray[_], ArrayType(LongType, true)) => {
              v.map(x => if (x != null) x.toString.toLong else null)
            }
            case _ => null
          }
      })
      Row.fromSeq(values)
    })
    // The schema that guided the conversion also types the resulting DataFrame.
    sqlContext.createDataFrame(changed, schema)
  }
}
