/*
 * Tests RWrapper with logistic regression. It fits with an R formula and scores data that has no
 * label, including after save and load. It checks that string columns are indexed as in training,
 * that a plain fit has no formula and no summary, and that formula columns absent from the data
 * are named in the error.
 */
package com.ibm.spss.ml.r

import java.nio.file.Files

import org.apache.spark.ml.classification.LogisticRegression
import org.apache.spark.mllib.linalg.Vectors
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext

class RWrapperTest {

  private val sqlContext = SparkTestContext.sqlContext

  /**
   * Rows with label 0 have small a and b and rows with label 1 have large ones, so the six rows
   * separate cleanly.
   */
  private val train = sqlContext.createDataFrame(Seq(
    (0.0, 1.0, 0.5), (0.0, 2.0, 0.0), (0.0, 1.5, 1.0), (1.0, 6.0, 4.0), (1.0, 7.0, 5.5), (1.0, 6.5, 5.0)
  )).toDF("y", "a", "b")

  private def predictions(df: org.apache.spark.sql.DataFrame) =
    df.select("prediction").collect().map(_.getDouble(0)).toSeq

  @Test
  def fitWithRFormulaScoresDataWithoutTheLabelAndSurvivesSaveAndLoad(): Unit = {
    val wrapper = RWrapper.fitWithRFormula(new LogisticRegression(), "y ~ a + b", train)
    val scored = wrapper.transform(train.drop("y"))
    // The features column built for the model does not appear in the scored output.
    assertFalse(scored.columns.contains("features"))
    assertEquals(Seq(0.0, 0.0, 0.0, 1.0, 1.0, 1.0), predictions(scored))

    val path = Files.createTempDirectory("rwrapper").resolve("model").toString
    wrapper.write.save(path)
    val loaded = RWrapper.read.load(path)
    // The formula is saved and loaded with the model.
    assertEquals("y ~ a + b", loaded.formula)
    assertEquals(predictions(scored), predictions(loaded.transform(train.drop("y"))))
  }

  @Test
  def scoringIndexesStringColumnsAsTheTrainingDidAlsoAfterSaveAndLoad(): Unit = {
    // Training frequencies are red 3, blue 2 and green 1.
    val colours = sqlContext.createDataFrame(Seq((0.0, "red"), (0.0, "red"), (0.0, "red"), (1.0, "blue"), (1.0, "blue"), (1.0, "green")))
      .toDF("y", "colour")
    val wrapper = RWrapper.fitWithRFormula(new LogisticRegression(), "y ~ colour", colours)
    // the frequencies are reversed: green is the most frequent, red the least
    val toScore = sqlContext.createDataFrame(Seq("green", "green", "green", "blue", "blue", "red").map(Tuple1(_))).toDF("colour")
    // The predictions follow the training's indexing, not the frequencies of the scored data:
    // green and blue give 1 and red gives 0.
    assertEquals(Seq(1.0, 1.0, 1.0, 1.0, 1.0, 0.0), predictions(wrapper.transform(toScore)))

    val path = Files.createTempDirectory("rwrapper").resolve("model").toString
    wrapper.write.save(path)
    assertEquals(Seq(1.0, 1.0, 1.0, 1.0, 1.0, 0.0), predictions(RWrapper.read.load(path).transform(toScore)))
  }

  @Test
  def fitPassesRawColumnsAndOnlyTwoStepHasASummary(): Unit = {
    // Builds the label and features columns directly, for a fit without a formula.
    val data = sqlContext.createDataFrame(train.collect().map(r =>
      (r.getDouble(0), Vectors.dense(r.getDouble(1), r.getDouble(2))))).toDF("label", "features")
    val wrapper = RWrapper.fit(new LogisticRegression(), data)
    // A fit without a formula leaves formula null.
    assertNull(wrapper.formula)
    assertEquals(Seq(0.0, 0.0, 0.0, 1.0, 1.0, 1.0), predictions(wrapper.transform(data)))
    try {
      wrapper.summary().get("Number of clusters")
      fail("a summary of another model has no statistics")
    } catch {
      case e: Exception => assertEquals("unsupport function call", e.getMessage)
    }
  }

  @Test
  def formulaColumnsMissingFromTheDataAreNamed(): Unit = {
    try {
      // "." names no column, "- c" names c, and "a:d" names a and d. Of these, c and d are absent,
      // and they are listed in the message in that order.
      RWrapper.fitWithRFormula(new LogisticRegression(), "y ~ . - c + a:d", train)
      fail("the data has no c and no d")
    } catch {
      case e: IllegalArgumentException => assertTrue(e.getMessage, e.getMessage.contains("no column c, d "))
    }
  }
}
