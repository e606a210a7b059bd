/*
 * Tests DataFrameInput, which builds typed data frames from a data model XML file plus data. The
 * sources are a CSV with a header, an asbf file written by the record translator, and CSVs of
 * timestamps read through either a data model or a Spark schema given as JSON. The tests check the
 * frames' types and values, and for the CSV also the column attributes derived from the data
 * model.
 */
package com.ibm.spss.io

import java.io.{ File, FileOutputStream, ObjectOutputStream }
import java.nio.file.Files
import java.sql.{ Date, Timestamp }

import com.ibm.spss.SparkTestContext
import com.ibm.spss.datamodel.implicits.DataModelImplicits
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.ml.attribute._
import com.qualara.datamodel.{ DataModel, Field, Fields, Measure, Role => DMRole, Storage }
import com.qualara.datarecord.RecordBinary
import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

class DataFrameInputTest {

  /**
   * Writes the text as UTF-8 to a temporary file that is deleted when the JVM exits, and returns
   * its path.
   */
  private def file(text: String, suffix: String): String = {
    val f = File.createTempFile("dfinput", suffix)
    f.deleteOnExit()
    Files.write(f.toPath, text.getBytes("UTF-8"))
    f.getPath
  }

  /**
   * Four fields, one each of INT, STRING, REAL and DATE storage, with roles that should carry over
   * to the attributes.
   */
  private val fields = new Fields.Builder()
    .addField(new Field("age", Measure.CONTINUOUS, Storage.INT, DMRole.INPUT))
    .addField(new Field("colour", Measure.NOMINAL, Storage.STRING, DMRole.TARGET))
    .addField(new Field("score", Measure.CONTINUOUS, Storage.REAL, DMRole.PARTITION))
    .addField(new Field("day", Measure.CONTINUOUS, Storage.DATE, DMRole.INPUT))
    .build()
  private val dataModelXml = new DataModel.Builder().setFields(fields).build().toXmlString

  @Test
  def csvAndDataModelXmlGiveATypedDataFrame(): Unit = {
    val dmPath = file(dataModelXml, ".xml")
    // The dates come in two formats, 12/31/1999 and 2001-02-03, and the empty score in the second
    // row must read as null.
    val csvPath = file("age,colour,score,day\n30,red,1.5,12/31/1999\n41,blue,,2001-02-03\n", ".csv")

    val df = new DataFrameInput(SparkTestContext.sc).inputData(dmPath, csvPath, hasHeader = true)

    // INT storage gives LongType and REAL gives DoubleType.
    assertEquals(Seq(LongType, StringType, DoubleType, DateType), df.schema.fields.map(_.dataType).toSeq)
    val rows = df.collect().map(_.toSeq)
    assertEquals(Seq(30L, "red", 1.5, Date.valueOf("1999-12-31")), rows(0).toSeq)
    assertEquals(Seq(41L, "blue", null, Date.valueOf("2001-02-03")), rows(1).toSeq)

    val attrs = df.schema.fields.map(Attribute.fromStructField)
    assertEquals(Seq(Some(DataStorage.INT), Some(DataStorage.STRING), Some(DataStorage.REAL), Some(DataStorage.DATE)),
      attrs.map(_.storage).toSeq)
    assertEquals(Seq(Some(Role.INPUT), Some(Role.TARGET), Some(Role.PARTITION), Some(Role.INPUT)), attrs.map(_.role).toSeq)
    // isNumeric is true for the INT, REAL and DATE columns and false for the string column.
    assertEquals(Seq(true, false, true, true), attrs.map(_.isNumeric).toSeq)
    assertTrue(attrs(1).isNominal)
  }

  @Test
  def asbfFileWrittenByTheTranslatorGivesBackItsRecords(): Unit = {
    val dm = new DataModel.Builder().setFields(new Fields.Builder(fields)
      .addField(new Field("at", Measure.CONTINUOUS, Storage.TIMESTAMP, DMRole.INPUT)).build()).build()
    // The schema comes from the data model, with the added timestamp field as the fifth column.
    val schema = DataModelImplicits.SchemaImplicitsClass(dm).toSchema
    // a local midnight east of UTC falls on the day before in UTC, one west of it before 1970 on the day after
    val rows = Seq(Row(30L, "red", 1.5, Date.valueOf("2020-06-30"), Timestamp.valueOf("2020-06-30 23:30:00")),
      Row(41L, "blue", null, Date.valueOf("1969-07-20"), Timestamp.valueOf("1969-07-20 20:17:40")),
      Row(null, null, null, null, null))
    val asbf = File.createTempFile("dfinput", ".asbf")
    asbf.deleteOnExit()
    // The asbf layout written here is the data model XML as an object, then the record count as an
    // int, then each record in binary.
    val out = new ObjectOutputStream(new FileOutputStream(asbf))
    out.writeObject(dm.toXmlString)
    out.writeInt(rows.size)
    rows.foreach(r => RecordBinary.write(DataRecordTranslator.toRecord(r, schema), out))
    out.close()

    // Reads with no header and the asbf format.
    val df = new DataFrameInput(SparkTestContext.sc).inputData(file(dm.toXmlString, ".xml"), asbf.getPath, false, "asbf")

    assertEquals(Seq(LongType, StringType, DoubleType, DateType, TimestampType), df.schema.fields.map(_.dataType).toSeq)
    // Every row must come back equal, the all-null one included, so dates have to keep their local
    // day across time zones.
    assertEquals(rows.map(_.toSeq), df.collect().map(_.toSeq).toSeq)
  }

  @Test
  def csvTimestampsWithASpaceOrAFractionOfASecondAreRead(): Unit = {
    val dm = new DataModel.Builder().setFields(new Fields.Builder()
      .addField(new Field("at", Measure.CONTINUOUS, Storage.TIMESTAMP, DMRole.INPUT)).build()).build()
    // Three forms: a space between date and time, a T with a fraction of a second, and a time
    // alone with a fraction.
    val csvPath = file("at\n1940-10-10 20:34:56\n1940-10-10T20:34:56.25\n20:34:56.5\n", ".csv")
    val input = new DataFrameInput(SparkTestContext.sc)
    // The time alone reads as that time counted from the epoch: 20:34:56.5 is 74096500 ms.
    val expected = Seq(Timestamp.valueOf("1940-10-10 20:34:56"), Timestamp.valueOf("1940-10-10 20:34:56.25"), new Timestamp(74096500L))
    // Both entry points must give the same values: inputData with the data model XML and
    // inputData2 with the schema as JSON.
    for (df <- Seq(input.inputData(file(dm.toXmlString, ".xml"), csvPath, true),
      input.inputData2(StructType(Seq(StructField("at", TimestampType))).json, csvPath, true)))
      assertEquals(expected, df.collect().map(_.get(0)).toSeq)
  }
}
