package com.ibm.spss.io

import java.io.{ File, FileOutputStream, ObjectOutputStream }
import java.nio.file.Files
import java.sql.Date
import java.time.LocalDate

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.attribute._
import com.qualara.datamodel.{ DataModel, Field, Fields, Measure, Role => DMRole, Storage }
import com.qualara.datarecord.{ DataVal, DateVal, IntVal, RealVal, Record, RecordBinary, StringVal }
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

class DataFrameInputTest {

  private def file(text: String, suffix: String): String = {
    val f = File.createTempFile("dfinput", suffix)
    f.deleteOnExit()
    Files.write(f.toPath, text.getBytes("UTF-8"))
    f.getPath
  }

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
    val csvPath = file("age,colour,score,day\n30,red,1.5,12/31/1999\n41,blue,,2001-02-03\n", ".csv")

    val df = new DataFrameInput(SparkTestContext.sc).inputData(dmPath, csvPath, hasHeader = true)

    assertEquals(Seq(LongType, StringType, DoubleType, DateType), df.schema.fields.map(_.dataType).toSeq)
    val rows = df.collect().map(_.toSeq)
    assertEquals(Seq(30L, "red", 1.5, Date.valueOf("1999-12-31")), rows(0).toSeq)
    assertEquals(Seq(41L, "blue", null, Date.valueOf("2001-02-03")), rows(1).toSeq)

    val attrs = df.schema.fields.map(Attribute.fromStructField)
    assertEquals(Seq(Some(DataStorage.INT), Some(DataStorage.STRING), Some(DataStorage.REAL), Some(DataStorage.DATE)),
      attrs.map(_.storage).toSeq)
    assertEquals(Seq(Some(Role.INPUT), Some(Role.TARGET), Some(Role.PARTITION), Some(Role.INPUT)), attrs.map(_.role).toSeq)
    assertEquals(Seq(true, false, true, true), attrs.map(_.isNumeric).toSeq)
    assertTrue(attrs(1).isNominal)
  }

  @Test
  def asbfFileGivesItsRecordsTypedByTheDataModel(): Unit = {
    def record(values: DataVal*): Record = new Record {
      def getField(pos: Int): DataVal = values(pos)
      def getNumFields: Int = values.size
    }
    def day(text: String) = new DateVal(LocalDate.parse(text).toEpochDay.toDouble)
    val asbf = File.createTempFile("dfinput", ".asbf")
    asbf.deleteOnExit()
    val out = new ObjectOutputStream(new FileOutputStream(asbf))
    out.writeObject(dataModelXml)
    out.writeInt(2)
    RecordBinary.write(record(new IntVal(30), new StringVal("red"), new RealVal(1.5), day("1999-12-31")), out)
    RecordBinary.write(record(new IntVal(41), new StringVal("blue"), RealVal.makeNull(), day("2001-02-03")), out)
    out.close()

    val df = new DataFrameInput(SparkTestContext.sc).inputData(file(dataModelXml, ".xml"), asbf.getPath, false, "asbf")

    assertEquals(Seq(LongType, StringType, DoubleType, DateType), df.schema.fields.map(_.dataType).toSeq)
    assertEquals(Seq(Seq(30L, "red", 1.5, Date.valueOf("1999-12-31")), Seq(41L, "blue", null, Date.valueOf("2001-02-03"))),
      df.collect().map(_.toSeq).toSeq)
  }
}
