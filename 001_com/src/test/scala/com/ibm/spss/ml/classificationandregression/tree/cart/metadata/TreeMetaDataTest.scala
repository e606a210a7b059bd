/*
 * Checks that readCostFromSetting turns named misclassification costs into a flat row-major cost
 * matrix indexed by target value position. It also checks that a TreeMetaData with every
 * with-setter applied comes back intact through jValueEncode and then jValueDecode, including its
 * schema, its origin fields and how they decode.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.metadata

import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.ml.classificationandregression.ensemble.params.MisclassificationCosts
import com.ibm.spss.ml.classificationandregression.tree.cart.Criterion

class TreeMetaDataTest {

  /**
   * Values "3", "7" and "9" take indices 0, 1 and 2 on an integer target.
   */
  private val target = NominalTreeField("y", IntegerType, Array("3", "7", "9"), 1)
  private val input = NumericTreeField("x", DoubleType, Array(1.5, 4.0), 2.5)

  @Test
  def costsAreObservedByPredictedAndMetadataRoundTrips(): Unit = {
    val cost = TreeMetaData.readCostFromSetting(List(MisclassificationCosts("7", "3", 5.0)), target, 3)
    // In the 3 x 3 matrix, 5.0 sits at position 3: row 1 ("7"), column 0 ("3"). The diagonal is 0
    // and every other cell defaults to 1.
    assertArrayEquals(Array(0.0, 1, 1, 5, 0, 1, 1, 1, 0), cost, 0.0)

    val schema = StructType(Seq(StructField("x", DoubleType), StructField("y", IntegerType)))
    val tm = TreeMetaData(3, false, Array(0), schema)
      .withCriterion(Criterion.Gini).withCatFeatures(Map(0 -> 2)).withMaxTreeDepth(4).withMinNodeSize(7)
      .withCosts(cost).withSampleRate(0.3).withOriginNames("y", Map(0 -> "x"))
      .withOriginFields(Map("x" -> input, "y" -> target)).withVectorInputIndices(Array((0, 0)))
      .withPrior(Array(0.2, 0.3, 0.5)).withFrequencyFeatureInd(1).withTargetClass(2).withSubIndexWeight(Array(0.5, 0.5))
    // A round trip through the JSON value form.
    val back = TreeMetaData.jValueDecode(TreeMetaData.jValueEncode(tm))

    assertEquals(schema, back.schema)
    assertEquals(Criterion.Gini, back.criterion)
    assertEquals(tm.stopRule, back.stopRule)
    assertEquals(Map(0 -> 2), back.catFeatures)
    assertArrayEquals(cost, back.cost, 0.0)
    assertArrayEquals(tm.prior, back.prior, 0.0)
    // Setting a prior through withPrior marks it as user specified after decoding.
    assertTrue(back.userSpecifiedPrior)
    assertEquals((1, 2, 0.3), (back.freqFeature, back.targetClass, back.sampleRate))
    assertEquals(Map(0 -> "x"), back.inputNames)
    assertEquals((0, 0), back.vectorInputIndices(0))
    val y = back.originFields("y").asInstanceOf[NominalTreeField]
    // 1.0 decodes to 7, the value at index 1, as an Int because the field is IntegerType.
    assertEquals(7, y.decode(1.0))
    assertEquals(7, y.getMissingReplace())
    // Index 1.0 decodes to 4.0, the second entry of the numeric field's array.
    assertEquals(4.0, back.originFields("x").asInstanceOf[NumericTreeField].decodeDouble(1.0), 0.0)
  }
}
