// Stands in for the analytic server's binary file format (outside code): the Spark data source "com.ibm.asbf.ASBFFormat".
//
// The file, as this stand-in reads it, is a Java object stream (java.io.ObjectOutputStream) of: the data
// model XML as a String object (as com.qualara.datamodel.DataModel writes it), the number of records as an
// int, then each record in the binary form of com.qualara.datarecord.RecordBinary. A date (days since the
// epoch, the local midnight's milliseconds / 86,400,000) is read as the nearest whole day; a timestamp (the
// instant's seconds since the epoch) as that instant in the JVM's default time zone, the zone its text is typed in.
package com.ibm.asbf

import java.io.ObjectInputStream
import java.time.{ Instant, LocalDate, LocalDateTime, LocalTime, ZoneId }
import java.time.format.DateTimeFormatter

import scala.collection.JavaConverters._

import org.apache.hadoop.fs.Path
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{ Row, SQLContext }
import org.apache.spark.sql.sources.{ BaseRelation, RelationProvider, TableScan }
import org.apache.spark.sql.types.{ ArrayType, StringType, StructField, StructType }

import com.qualara.datamodel.{ DataModel, Structure }
import com.qualara.datarecord.{ DataVal, ListVal, RecordBinary }

/**
 * Reads the file named by the option "path". The rows carry the data model's fields in its order, each value
 * as text (dates "yyyy-mm-dd", times "hh:mm:ss", timestamps "yyyy-mm-ddThh:mm:ss") and a list as an array of
 * its elements' text: the form the callers type by the data model, as they do with csv.
 */
class ASBFFormat extends RelationProvider {

  override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
    val path = new Path(parameters("path"))
    val in = new ObjectInputStream(path.getFileSystem(sqlContext.sparkContext.hadoopConfiguration).open(path))
    try {
      val dm = new DataModel()
      dm.fromXMLString(in.readObject().asInstanceOf[String])
      val fields = dm.getFields.asScala.toSeq
      val schema = StructType(fields.map(f =>
        StructField(f.getName, if (f.getStructure == Structure.LIST) ArrayType(StringType) else StringType)))
      val rows = Seq.fill(in.readInt()) {
        val r = RecordBinary.read(in)
        Row.fromSeq((0 until r.getNumFields).map(i => ASBFFormat.text(r.getField(i))))
      }
      new ASBFRelation(schema, rows)(sqlContext)
    } finally {
      in.close()
    }
  }
}

object ASBFFormat {
  private val time = DateTimeFormatter.ofPattern("HH:mm:ss")
  private val timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

  private def text(v: DataVal): Any = if (v == null || v.isNull) null else v.getType match {
    case DataVal.DataType.DATE => LocalDate.ofEpochDay(Math.round(v.getUnderlyingValue.asInstanceOf[Double])).toString
    case DataVal.DataType.TIME => LocalTime.ofSecondOfDay(v.getUnderlyingValue.asInstanceOf[Double].toLong).format(time)
    case DataVal.DataType.TIMESTAMP => LocalDateTime.ofInstant(
      Instant.ofEpochSecond(v.getUnderlyingValue.asInstanceOf[Double].toLong), ZoneId.systemDefault).format(timestamp)
    case DataVal.DataType.LIST => v.asInstanceOf[ListVal].getElements.asScala.map(text)
    case _ => v.getUnderlyingValue.toString
  }
}

class ASBFRelation(override val schema: StructType, rows: Seq[Row])(@transient val sqlContext: SQLContext)
  extends BaseRelation with TableScan {

  override def buildScan(): RDD[Row] = sqlContext.sparkContext.parallelize(rows)
}
