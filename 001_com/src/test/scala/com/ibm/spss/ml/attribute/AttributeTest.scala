/*
 * Tests that Attribute.fromStructField and fromMetadata read Spark ML attribute metadata as this
 * package's attributes. It also checks that unrelated metadata is kept beside an unresolved
 * attribute, and that a metadata type that isn't known is refused.
 */
package com.ibm.spss.ml.attribute

import org.apache.spark.ml.{attribute => spark}
import org.apache.spark.sql.types.{DoubleType, Metadata, StructField}
import org.junit.Assert._
import org.junit.Test

class AttributeTest {

  /**
   * Each test column is a nullable double carrying the given Spark attribute's metadata.
   */
  private def column(name: String, attr: spark.Attribute) =
    StructField(name, DoubleType, true, attr.toMetadata())

  @Test
  def sparkAttributesAreReadAsOwn(): Unit = {
    val nominal = Attribute.fromStructField(column("grade",
      spark.NominalAttribute.defaultAttr.withValues("low", "mid", "high").withIndex(2)))
    val n = nominal.asInstanceOf[NominalAttribute]
    // The index from withIndex(2) carries through, and isOrdinal is None because it was never set.
    assertEquals((Some("grade"), Some(2), None), (n.name, n.index, n.isOrdinal))
    // indexOf gives a value's position: mid is second, so 1.
    assertEquals((Seq("low", "mid", "high"), 1), (n.values.get.toSeq, n.indexOf("mid")))

    // A nominal attribute given only a count of values keeps that count, 5.
    val counted = Attribute.fromStructField(column("code", spark.NominalAttribute.defaultAttr.withNumValues(5)))
    assertEquals(Some(5), counted.asInstanceOf[NominalAttribute].getNumValues)

    val numeric = Attribute.fromStructField(column("x",
      spark.NumericAttribute.defaultAttr.withMin(-1.0).withMax(4.0).withStd(0.5).withSparsity(0.25)))
    val x = numeric.asInstanceOf[NumericAttribute]
    assertEquals(Seq(-1.0, 4.0, 0.5, 0.25), Seq(x.min, x.max, x.std, x.sparsity).map(_.get))

    val binary = Attribute.fromStructField(column("ok", spark.BinaryAttribute.defaultAttr.withValues("no", "yes")))
    assertEquals(Seq("no", "yes"), binary.asInstanceOf[BinaryAttribute].values.get.toSeq)
    // A binary attribute counts as both nominal and numeric.
    assertTrue(binary.isNominal && binary.isNumeric)

    // A column with no attribute metadata reads as UnresolvedAttribute.
    assertSame(UnresolvedAttribute, Attribute.fromStructField(StructField("plain", DoubleType)))
  }

  @Test
  def unresolvedStaysUnresolvedAndUnknownTypesAreRefused(): Unit = {
    val kept = Metadata.fromJson("""{"other":1}""")
    // toMetadata keeps the other key it is given, and reading the result back still gives
    // UnresolvedAttribute.
    val unresolved = UnresolvedAttribute.toMetadata(kept)
    assertSame(UnresolvedAttribute, Attribute.fromStructField(StructField("u", DoubleType, true, unresolved)))
    assertEquals(1L, unresolved.getLong("other"))
    try {
      // vector is not a known attribute type, so an IllegalArgumentException naming it is
      // expected.
      Attribute.fromMetadata(Metadata.fromJson("""{"type":"vector"}"""))
      fail("an unknown type is refused")
    } catch {
      case e: IllegalArgumentException => assertTrue(e.getMessage.contains("vector"))
    }
  }
}
