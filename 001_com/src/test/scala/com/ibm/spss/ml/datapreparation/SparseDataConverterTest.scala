/*
 * Checks that the sparse data converter records statistics of its last transform as JSON: nothing
 * before a run, then the record count and each field's count of non-zero values.
 */
package com.ibm.spss.ml.datapreparation

import org.json4s._
import org.json4s.jackson.JsonMethods.parse
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext

class SparseDataConverterTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  @Test
  def statJSONIsTheJSONOfTheRun(): Unit = {
    val df = Seq((0.0, 1.0), (2.0, 0.0), (0.0, 3.0), (0.0, 4.0)).toDF("a", "b")
    val sdc = SparseDataConverter().setInputFieldList(Array("a", "b"))
    // statJSON is null until transform has run.
    assertNull(sdc.statJSON())

    val out = sdc.transform(df)
    assertEquals(4, out.count())
    val json = parse(sdc.statJSON())
    assertEquals(JInt(4), json \ "recordCount")
    assertEquals(JInt(1), json \ "fields" \ "a" \ "nonZeroCount")
    assertEquals(JInt(3), json \ "fields" \ "b" \ "nonZeroCount")
  }
}
