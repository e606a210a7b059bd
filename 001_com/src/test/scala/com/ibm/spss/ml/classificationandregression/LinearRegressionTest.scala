/*
 * Checks LinearRegression end to end: fit and transform, the PMML and StatXML exports, scoring
 * from the PMML alone through Score, model save and load, splitting a vector input, and failure on
 * a target absent from the data. The fitted model predicts a constant, so each expected prediction
 * is the mean of y. A separate hand-written classification PMML checks how Score names its
 * category, probability and rawPrediction columns.
 */
package com.ibm.spss.ml.classificationandregression

import java.nio.file.Files

import org.apache.spark.mllib.linalg.Vectors
import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.exception.JobRunException
import com.ibm.spss.ml.Score

class LinearRegressionTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // the engine stand-in's constant model: the mean of y
  private val meanY = 5.0

  /**
   * Mean of y is (3 + 4 + 8) / 3 = 5.0, matching meanY.
   */
  private def df: DataFrame =
    Seq((1.0, 2.0, 3.0), (2.0, 1.0, 4.0), (3.0, 0.5, 8.0)).toDF("x1", "x2", "y")

  /**
   * getDouble throws if the column is not double, so this also checks the column types.
   */
  private def predictions(scored: DataFrame, col: String): Seq[Double] =
    scored.select(col).collect().map(_.getDouble(0)).toSeq

  @Test
  def fitAndScoreAddThePredictionAndKeepThePMML(): Unit = {
    val model = LinearRegression().setTargetField("y").setInputFieldList(Array("x1", "x2")).fit(df)
    val scored = model.transform(df)

    // The prediction is appended after all input columns, which are left in place.
    assertEquals(Seq("x1", "x2", "y", "prediction"), scored.columns.toSeq)
    assertEquals(Seq(meanY, meanY, meanY), predictions(scored, "prediction"))
    assertEquals(Seq(3.0, 4.0, 8.0), predictions(scored, "y"))
    val pmml = model.toPMML()
    // The PMML is passed as the failure message, so a failed match prints the whole document.
    assertTrue(pmml, pmml.contains("<MiningField name=\"y\" usageType=\"predicted\"") && pmml.contains("name=\"x2\""))
    assertTrue(model.statXML(), model.statXML().contains("<StatXML"))

    // the PMML alone scores the same through Score, which names the prediction from the PMML
    val score = Score(pmml)
    // Score derives its own column name from the PMML's predicted MiningField, "$X-" plus the
    // target name, rather than "prediction".
    assertEquals("$X-y", score.getPredictionCol)
    assertEquals("y", score.getLabelCol)
    // Reads the column through getPredictionCol because its name differs from the model's
    // "prediction".
    assertEquals(Seq(meanY, meanY, meanY), predictions(score.transform(df), score.getPredictionCol))

    // saved and loaded, the model scores the same
    val path = Files.createTempDirectory("linear").resolve("model").toString
    model.write.save(path)
    // Loads through the model's companion, not the estimator's, and scores without refitting.
    assertEquals(Seq(meanY, meanY, meanY), predictions(LinearRegressionModel.load(path).transform(df), "prediction"))
  }

  @Test
  def aFeaturesVectorIsSplitForFitAndScore(): Unit = {
    // Two rows whose targets average (3 + 7) / 2 = 5.
    val vdf = Seq((Vectors.dense(1.0, 2.0), 3.0), (Vectors.dense(2.0, 1.0), 7.0)).toDF("features", "y")
    val model = LinearRegression().setTargetField("y").fit(vdf)
    // A fit on a features vector records runingMode as 2, the mode checked here.
    assertEquals(2, model.runingMode)

    val scored = model.transform(vdf)
    // Scoring keeps the vector column whole; no per-element columns appear in the output.
    assertEquals(Seq("features", "y", "prediction"), scored.columns.toSeq)
    assertEquals(Seq(5.0, 5.0), predictions(scored, "prediction"))
  }

  @Test
  def scoreGivesTheCategoryAndItsProbabilitiesAsRawPrediction(): Unit = {
    // One root Node scoring "b", with one "a" record and three "b" records.
    val pmml = """<PMML xmlns="http://www.dmg.org/PMML-4_2" version="4.2"><DataDictionary>
      <DataField name="x1" optype="continuous" dataType="double"/>
      <DataField name="c" optype="categorical" dataType="string"/></DataDictionary>
      <TreeModel functionName="classification"><MiningSchema><MiningField name="c" usageType="predicted"/>
      <MiningField name="x1"/></MiningSchema><Node score="b"><True/>
      <ScoreDistribution value="a" recordCount="1"/><ScoreDistribution value="b" recordCount="3"/></Node>
      </TreeModel></PMML>"""
    val score = Score(pmml)
    // Tuple1 makes a one-column frame holding only the x1 input.
    val scored = score.transform(Seq(Tuple1(1.0), Tuple1(2.0)).toDF("x1"))
    assertEquals("$X-c", score.getPredictionCol)

    // One "$XP-c-" column per category follows the predicted value, in ScoreDistribution order,
    // then a rawPrediction vector.
    assertEquals(Seq("x1", "$X-c", "$XP-c-a", "$XP-c-b", "rawPrediction"), scored.columns.toSeq)
    val row = scored.collect()(0)
    assertEquals("b", row.getString(1))
    // Probabilities are recordCount over the total: 1/4 = 0.25 for "a" and 3/4 = 0.75 for "b".
    assertEquals(Vectors.dense(0.25, 0.75), row.get(4))
  }

  /**
   * fit with target "z", which df lacks, must throw JobRunException.
   */
  @Test(expected = classOf[JobRunException])
  def aTargetNotInTheDataFailsTheRun(): Unit = {
    LinearRegression().setTargetField("z").setInputFieldList(Array("x1", "x2")).fit(df)
  }
}
