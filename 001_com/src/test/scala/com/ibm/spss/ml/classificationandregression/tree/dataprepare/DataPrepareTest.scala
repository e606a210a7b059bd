/*
 * Tests DataPrepare, which screens input fields and encodes the ones it keeps. Constant, mostly
 * missing, barely varying, majority-dominated and many-category inputs are dropped, and their
 * reasons are recorded under statsInfo in the target column's metadata. Rows with no input value
 * are removed, numbers are binned by cut points and categories become indices. Outputs and reasons
 * are checked again after saving and loading the model.
 */
package com.ibm.spss.ml.classificationandregression.tree.dataprepare

import java.nio.file.Files

import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.attribute.{Attribute, NominalAttribute, NumericAttribute, Role}
import com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo.{StatsInfo, VarFilteredReason}

class DataPrepareTest {

  /**
   * A single context is reused across tests.
   */
  private val sqlContext = SparkTestContext.sqlContext

  /**
   * Default attribute metadata is attached to each generated column, marking it nominal or
   * continuous.
   */
  private val nominal = NominalAttribute.defaultAttr.toMetadata()
  private val numeric = NumericAttribute.defaultAttr.toMetadata()

  /** A frame of the given columns: strings nominal, numbers continuous. */
  private def frame(columns: (String, Seq[Any])*): DataFrame = {
    // Rows are assembled column-wise, so every column must be as long as the first.
    val rows = columns.head._2.indices.map(i => Row.fromSeq(columns.map(_._2(i))))
    sqlContext.createDataFrame(sqlContext.sparkContext.parallelize(rows), StructType(columns.map { case (name, values) =>
      // A column holding any string becomes a nominal string column; all others become continuous
      // doubles.
      if (values.exists(_.isInstanceOf[String])) StructField(name, StringType, true, nominal)
      else StructField(name, DoubleType, true, numeric)
    }))
  }

  /**
   * 13 targets alternating yes, no, starting with yes.
   */
  private val y = (0 to 12).map(i => if (i % 2 == 0) "yes" else "no")

  /** x1 and x2 inputs, c a constant input, y the target; the last row has no input value. */
  private def df: DataFrame = frame("x1" -> Seq(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, null, 12.0, null),
    "x2" -> Seq("a", "b", "a", "c", "b", "a", "c", "b", "a", "c", "b", null, null), "c" -> Seq.fill(13)(5.0), "y" -> y)

  @Test
  def dataPreparationDropsConstantFieldsAndEmptyRowsAndEncodesTheInputs(): Unit = {
    val model = new DataPrepare().setTargetField("y").setInputFieldList(Array("x1", "x2", "c")).setNumOfBins(4).fit(df)
    val out = model.transform(df)

    // The constant c is dropped; the target comes last.
    assertEquals(Seq("x1", "x2", "y"), out.columns.toSeq)
    val x2 = Attribute.fromStructField(out.schema("x2")).asInstanceOf[NominalAttribute]
    val y = Attribute.fromStructField(out.schema("y")).asInstanceOf[NominalAttribute]
    assertEquals(Some(Role.INPUT), x2.role)
    assertEquals(Some(Role.TARGET), y.role)
    // a missing number reads NaN, a missing category -1
    val decoded = out.collect().map(r => (if (r.getDouble(0).isNaN) null else r.get(0),
      if (r.getInt(1) < 0) null else x2.getValue(r.getInt(1)), y.getValue(r.getInt(2))))
    // Only the last row, with both inputs null, is dropped. Row 10 (x1 missing) and row 11 (x2
    // missing) are kept, leaving 12 rows.
    val kept = df.collect().filter(r => r(0) != null || r(1) != null).map(r => (r(0), r(1), r(3)))
    assertEquals(kept.toSeq, decoded.toSeq)

    val target = out.schema("y").metadata.getMetadata("statsInfo")
    assertEquals(Seq("x1", "x2"), target.getStringArray("inputFieldList").toSeq)
    assertEquals("constant variable", target.getMetadata("filteredReasons").getString("c"))
    val x1 = out.schema("x1").metadata.getMetadata("statsInfo")
    // Four bins over x1 give three cut points.
    assertEquals(Seq(3.0, 6.0, 9.0), x1.getDoubleArray("cutPoints").toSeq)
    // Minimum and maximum over the non-missing x1 values; 11 is missing, so the values run from 1
    // to 12.
    assertEquals((1.0, 12.0), (x1.getDouble("minValue"), x1.getDouble("maxValue")))

    val path = Files.createTempDirectory("dataprepare").resolve("model").toString
    model.write.save(path)
    val loaded = DataPrepareModel.load(path).transform(df)
    // Compares rows and then the full schema, metadata included.
    assertEquals(out.collect().toSeq, loaded.collect().toSeq)
    assertEquals(out.schema, loaded.schema)
  }

  @Test
  def inputsWithTooManyMissingValuesOrCategoriesTooLittleVariationOrAnOverwhelmingCategoryAreDropped(): Unit = {
    // m is missing in 8 of 13 rows, over the 0.5 threshold. v is 100..112, varying little for its
    // size. maj is "a" in 12 of 13 rows, about 0.92, over 0.9. id takes a different value in every
    // row.
    val in = frame("m" -> (0 to 12).map(i => if (i < 8) null else i.toDouble), "v" -> (0 to 12).map(100.0 + _),
      "maj" -> (0 to 12).map(i => if (i == 0) "b" else "a"), "id" -> (0 to 12).map("r" + _),
      "x1" -> (0 to 12).map(_.toDouble), "y" -> y)
    val out = new DataPrepare().setTargetField("y").setInputFieldList(Array("m", "v", "maj", "id", "x1"))
      .setMissingValueThreshold(0.5).setCategoryMajorityThreshold(0.9).fit(in).transform(in)

    // Only x1 survives the screening, alongside the target.
    assertEquals(Seq("x1", "y"), out.columns.toSeq)
    val reasons = out.schema("y").metadata.getMetadata("statsInfo").getMetadata("filteredReasons")
    assertEquals(Seq("tooMuchMissing variable", "tooSmallCoefficient variable", "overwhelmingMajority variable",
      "tooMuchCategories variable"), Seq("m", "v", "maj", "id").map(reasons.getString))
  }

  @Test
  def filteredReasonsReadBackFromTheMetadataOrASavedModelAreTheDeclaredOnes(): Unit = {
    // Default settings; only the constant c is filtered.
    val model = new DataPrepare().setTargetField("y").setInputFieldList(Array("x1", "x2", "c")).fit(df)
    val path = Files.createTempDirectory("dataprepare").resolve("model").toString
    model.write.save(path)

    val expected = Map("c" -> VarFilteredReason.CONSTANT_VAR)
    assertEquals(expected, DataPrepareModel.load(path).statsInfo.filteredReasons)
    // Both the loaded model and the target's metadata give the same reason, as a declared
    // VarFilteredReason value.
    assertEquals(expected, StatsInfo.getStatsInfoFromMetadata(model.transform(df)).filteredReasons)
  }
}
