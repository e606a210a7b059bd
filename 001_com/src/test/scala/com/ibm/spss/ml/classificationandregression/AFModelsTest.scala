/*
 * Fits GeneralizedLinear, LinearSupportVectorMachine, RandomTrees and CHAID on one small three-row
 * frame and checks the "prediction" column each model adds. It also checks the
 * one-effect-per-element list that a GLM fit on a vector column writes into its estimator's
 * params, and that EMMEANS settings survive saving and loading the estimator. Frames are rebuilt
 * by defs, so the only state the tests share is the SQL context.
 */
package com.ibm.spss.ml.classificationandregression

import java.nio.file.Files

import org.apache.spark.mllib.linalg.Vectors
import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.classificationandregression.ensemble.RandomTrees
import com.ibm.spss.ml.classificationandregression.params.{ EMMEAN, EMMEANSContVar, EMMEANSTerms, Effect }
import com.ibm.spss.ml.classificationandregression.tree.CHAID

class AFModelsTest {

  /**
   * A stable val is needed here because the implicits import below needs a stable identifier, and
   * that import is what makes toDF work on local Seqs.
   */
  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  /**
   * Mean of y is (3 + 4 + 8) / 3 = 5, the value every GLM prediction checks against. Column c
   * holds "b" in two of the three rows, so "b" is the most frequent class the classifiers must
   * predict.
   */
  private def df: DataFrame =
    Seq((1.0, 2.0, "a", 3.0), (2.0, 1.0, "b", 4.0), (3.0, 0.5, "b", 8.0)).toDF("x1", "x2", "c", "y")

  /**
   * Values are untyped, so the expected Seqs must hold the exact boxed type of the column: Double
   * for regression, String for classification.
   */
  private def column(scored: DataFrame, col: String): Seq[Any] = scored.select(col).collect().map(_.get(0)).toSeq

  @Test
  def generalizedLinearPredictsFromTheDataAndSendsOneMainEffectPerVectorColumn(): Unit = {
    val scored = GeneralizedLinear().setTargetField("y").setInputFieldList(Array("x1", "x2")).fit(df).transform(df)
    assertEquals(Seq(5.0, 5.0, 5.0), column(scored, "prediction"))

    val vdf = Seq((Vectors.dense(1.0, 2.0), 3.0), (Vectors.dense(2.0, 1.0), 7.0)).toDF("features", "y")
    val glm = GeneralizedLinear().setTargetField("y")
    val model = glm.fit(vdf)
    // The check reads the estimator glm, not the model, so fit must write the derived effects back
    // onto the estimator. Each element of the features vector becomes its own effect, named
    // features_0 and features_1.
    assertEquals(List(Effect(List("features_0"), List(0)), Effect(List("features_1"), List(0))), glm.getOrDefault(glm.effects))
    // The two targets average (3 + 7) / 2 = 5.
    assertEquals(Seq(5.0, 5.0), column(model.transform(vdf), "prediction"))
  }

  @Test
  def linearSupportVectorMachineRandomTreesAndCHAIDPredictTheMostFrequentClass(): Unit = {
    val svm = LinearSupportVectorMachine().setTargetField("c").setInputFieldList(Array("x1", "x2")).fit(df)
    val trees = RandomTrees().setTargetField("c").setInputFieldList(Array("x1", "x2")).fit(df)
    val chaid = CHAID().setTargetField("c").setInputFieldList(Array("x1", "x2")).fit(df)
    for (scored <- Seq(svm.transform(df), trees.transform(df), chaid.transform(df))) {
      assertEquals(Seq("b", "b", "b"), column(scored, "prediction"))
    }
  }

  @Test
  def generalizedLinearKeepsItsEstimatedMarginalMeansThroughSaveAndLoad(): Unit = {
    val emmeans = List(EMMEAN(emmeansTerms = EMMEANSTerms(List("c"), List("c"), "SIMPLE", "LAST"),
      emmeansContVar = List(EMMEANSContVar("x1", "MEAN", 0.0))))
    // The resolved "estimator" path does not exist yet; save creates it inside the fresh temp
    // directory.
    val path = Files.createTempDirectory("glm").resolve("estimator").toString
    GeneralizedLinear().setTargetField("y").setEMMEANS(emmeans).write.save(path)
    val loaded = GeneralizedLinear.load(path)
    // Case-class equality over nested lists, so every field of every EMMEAN must come back
    // unchanged.
    assertEquals(emmeans, loaded.getOrDefault(loaded.EMMEANS))
  }
}
