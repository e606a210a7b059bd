/*
 * Tests that DataRecordTranslator turns Spark rows into data records and back without changing
 * their values. The cases cover every storage as a primitive and as a list field, narrow Spark
 * types that come back widened, nulls inside date and time lists, and a typeless byte field whose
 * data model is rebuilt from its own schema.
 */
package com.ibm.spss.datarecord.translator

import java.sql.{Date, Timestamp}

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.datamodel.{DataModel, Field, Fields, Measure, Role, Storage, Structure}
import com.qualara.datarecord.{DataVal, ListVal, TimeVal}
import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

class DataRecordTranslatorTest {

  /** Spark arrays come as Seqs and go back as arrays: compare both as lists. */
  private def plain(row: Row): Seq[Any] = row.toSeq.map {
    // Arrays and Seqs both map to List, so equality does not depend on the collection type.
    case a: Array[_] => a.toList
    case s: Seq[_] => s.toList
    case v => v
  }

  /**
   * Every field is an input, and the measure defaults to continuous.
   */
  private def field(name: String, storage: Storage, structure: Structure, measure: Measure = Measure.CONTINUOUS) =
    new Field.Builder().setName(name).setStorage(storage).setStructure(structure).setMeasure(measure)
      .setRole(Role.INPUT).build()

  @Test
  def rowOfEveryStorageBecomesRecordAndBack(): Unit = {
    val storages = Seq(Storage.INT, Storage.REAL, Storage.STRING, Storage.DATE, Storage.TIME, Storage.TIMESTAMP)
    val fields = new Fields.Builder()
    // Adds twelve fields, each of the six storages as a primitive and then as a list, in the same
    // order as the row values below.
    for (s <- storages; st <- Seq(Structure.PRIMITIVE, Structure.LIST)) fields.addField(field(s + "_" + st, s, st))
    // The typeless field has unknown storage and is expected to map to an array of bytes.
    fields.addField(field("bytes", Storage.UNKNOWN, Structure.PRIMITIVE, Measure.TYPELESS))
    fields.addField(field("missing", Storage.REAL, Structure.PRIMITIVE))
    val dm = new DataModel.Builder().setFields(fields.build()).build()

    val day = Date.valueOf("2020-03-05")
    // 3661000 ms after the epoch is one hour, one minute and one second, used as the TIME value.
    val time = new Timestamp(3661000L)
    val stamp = Timestamp.valueOf("2020-03-05 10:20:30.5")
    // The list fields contain nulls, and the last field, missing, is null as a whole.
    val row = Row(7L, Seq(1L, null, 3L), 2.5, Seq(0.5, null), "a", Seq("b", "c"), day, Seq(day), time, Seq(time),
      stamp, Seq(stamp), Seq[Byte](1, 2), null)

    val record = DataRecordTranslator.toRecord(row, dm)
    // Field 9 is the TIME list, whose elements must become TimeVal values.
    assertTrue(record.getField(9).asInstanceOf[ListVal].getElements.get(0).isInstanceOf[TimeVal])
    assertEquals(plain(row), plain(DataRecordTranslator.toRow(record)))
    // TIME maps to TimestampType just as TIMESTAMP does, and the unknown storage maps to an array
    // of bytes.
    assertEquals(dm.toSchema.map(_.dataType), Seq(LongType, ArrayType(LongType), DoubleType, ArrayType(DoubleType),
      StringType, ArrayType(StringType), DateType, ArrayType(DateType), TimestampType, ArrayType(TimestampType),
      TimestampType, ArrayType(TimestampType), ArrayType(ByteType), DoubleType))
  }

  @Test
  def narrowSparkTypesComeBackWidened(): Unit = {
    val types = Seq(ByteType, ShortType, IntegerType, FloatType, DecimalType(10, 2), BinaryType,
      ArrayType(IntegerType), ArrayType(FloatType))
    val schema = StructType(types.zipWithIndex.map { case (t, i) => StructField("f" + i, t) })
    // One value of each narrow type, in schema order, with a null inside the integer array.
    val row = Row(1.toByte, 2.toShort, 3, 1.5f, new java.math.BigDecimal("4.25"), Array[Byte](9), Seq(5, null), Seq(0.5f))
    val back = DataRecordTranslator.toRow(DataRecordTranslator.toRecord(row, schema))
    // Integral types widen to Long, float and decimal to Double, and binary to a byte list; array
    // elements widen the same way and keep their null. The decimal 4.25, for example, comes back
    // as the double 4.25.
    assertEquals(Seq(1L, 2L, 3L, 1.5, 4.25, List(9.toByte), List(5L, null), List(0.5)), plain(back))
  }

  @Test
  def nullElementsOfDateAndTimeListsStayNull(): Unit = {
    val dm = new DataModel.Builder().setFields(new Fields.Builder()
      .addField(field("days", Storage.DATE, Structure.LIST)).addField(field("stamps", Storage.TIMESTAMP, Structure.LIST))
      .addField(field("times", Storage.TIME, Structure.LIST)).build()).build()
    // The nulls sit both first and last in the lists.
    val row = Row(Seq(Date.valueOf("2020-03-05"), null), Seq(null, Timestamp.valueOf("2020-03-05 10:20:30.5")),
      Seq(new Timestamp(3661000L), null))
    assertEquals(plain(row), plain(DataRecordTranslator.toRow(DataRecordTranslator.toRecord(row, dm))))
  }

  @Test
  def aTypelessFieldKeepsItsBytesThroughItsSchema(): Unit = {
    val dm = new DataModel.Builder().setFields(new Fields.Builder()
      .addField(field("bytes", Storage.UNKNOWN, Structure.PRIMITIVE, Measure.TYPELESS)).build()).build()
    // The data model goes to a schema and back, so the field checked is the one rebuilt from its
    // own schema.
    val back = dm.toSchema.toDataModel
    val f = back.getFields.getField("bytes")
    // The rebuilt field must still be primitive with unknown storage rather than a list.
    assertEquals((Structure.PRIMITIVE, Storage.UNKNOWN), (f.getStructure, f.getStorage))
    val row = Row(Seq[Byte](1, 2))
    assertEquals(plain(row), plain(DataRecordTranslator.toRow(DataRecordTranslator.toRecord(row, back))))
  }
}
