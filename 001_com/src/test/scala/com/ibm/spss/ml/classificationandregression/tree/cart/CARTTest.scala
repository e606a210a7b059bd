/*
 * Tests CART classification and regression trees: scoring with confidences, PMML and StatXML
 * exports, save and load of models and estimators, misclassification costs and priors, pruning and
 * the max-risk-difference rule, split choice for a categorical regression input, and the risk
 * statistics. It also tests CategoricalStatistics and ContinuousStatistics, which fold rows into
 * per-partition summaries, merge them and write them out as field metadata. Data comes from defs
 * with known structure, so each expected tree, prediction or statistic can be worked out by hand.
 * Most fits go through cart(), which keeps node size limits small enough for trees to grow on a
 * few hundred rows.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

import java.io.ByteArrayInputStream
import java.nio.file.Files
import javax.xml.parsers.DocumentBuilderFactory

import org.apache.spark.sql.{ DataFrame, Row }
import org.apache.spark.sql.types.{ Metadata, MetadataBuilder, StringType }
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.attribute.AttributeKeys
import com.ibm.spss.ml.classificationandregression.ensemble.params.{ MisclassificationCosts, PriorProbability }
import com.ibm.spss.ml.classificationandregression.tree.cart.dp.{ CategoricalStatistics, ContinuousStatistics, MetadataKeys }
import com.ibm.spss.ml.classificationandregression.tree.cart.me.ModelEvaluation
import com.ibm.spss.ml.classificationandregression.tree.cart.split.ContinuousSplit

class CARTTest {

  /**
   * A stable val, needed for the implicits import that enables toDF.
   */
  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // y is "yes" for x1 below 10 unless x2 is "c"
  private def classes: DataFrame = (0 until 240).map { i =>
    // x1 cycles 0..19 and x2 cycles a, b, c. Their cycles meet every 60 rows, so each (x1, x2)
    // pair occurs 240 / 60 = 4 times.
    val x1 = (i % 20).toDouble
    val x2 = Seq("a", "b", "c")(i % 3)
    (x1, x2, if (x1 < 10 && x2 != "c") "yes" else "no")
  }.toDF("x1", "x2", "y")

  // x1 tells nothing about y, which is "yes" in 4 of 10 rows
  private def noise: DataFrame = (0 until 200).map(i => ((i % 2).toDouble, if (i % 10 < 4) "yes" else "no")).toDF("x1", "y")

  /**
   * Absolute node sizes: a node needs at least 4 cases to split and each child at least 2.
   */
  private def cart(inputs: String*): CART = CART().setTargetField("y").setInputFieldList(inputs.toArray)
    .setNodeSizeType("absolute").setMinParentCasesAbs(4).setMinChildCasesAbs(2)

  /**
   * getString fits classification targets only; regression tests read predictions as doubles.
   */
  private def predicted(scored: DataFrame): Seq[String] = scored.select("prediction").collect().map(_.getString(0)).toSeq

  @Test
  def classificationPredictsTheClassWithItsConfidences(): Unit = {
    val df = classes
    val model = cart("x1", "x2").fit(df)
    val scored = model.transform(df)

    // Classification adds one confidence column per target class after the prediction, here no and
    // then yes.
    assertEquals(Seq("x1", "x2", "y", "prediction", "confidence-no", "confidence-yes"), scored.columns.toSeq)
    val rows = scored.collect()
    val right = rows.count(r => r.getString(2) == r.getString(3))
    // 228 of 240 is 95 percent correct on the training rows.
    assertTrue(s"$right of 240 right", right >= 228)
    rows.foreach { r =>
      assertEquals(1.0, r.getDouble(4) + r.getDouble(5), 1e-9)
      // Index 5 is confidence-yes and 4 is confidence-no; the predicted class must have the larger
      // share.
      assertTrue(r.getDouble(if (r.getString(3) == "yes") 5 else 4) > 0.5)
    }
    // a missing x1 is scored as its mean
    assertEquals(Seq("no"), predicted(model.transform(Seq((None: Option[Double], "a")).toDF("x1", "x2"))))
  }

  private def parse(xml: String) =
    // Parses an exported XML string into a DOM document through UTF-8 bytes.
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))

  /** The descriptions of the StatXML's MultivariateData sections. */
  private def statSections(model: CARTModel): Seq[String] = {
    // Each MultivariateData element is read for its description attribute, in document order.
    val sections = parse(model.statXML()).getElementsByTagName("MultivariateData")
    (0 until sections.getLength).map(i => sections.item(i).getAttributes.getNamedItem("description").getNodeValue)
  }

  @Test
  def theModelGivesPMMLAndStatXMLAndBothSurviveSaving(): Unit = {
    val df = classes
    // Priors of 0.4 for yes and 0.6 for no, with depth capped at 3.
    val estimator = cart("x1", "x2").setMaxTreeDepth(3).setPriorProbability(List(PriorProbability("yes", 0.4), PriorProbability("no", 0.6)))
    val model = estimator.fit(df)

    // The second element of leavesAndNodes holds every node of the tree, and each one must appear
    // as one PMML Node element.
    val nodes = ModelEvaluation.leavesAndNodes(model.rootNode)._2.size
    assertTrue(nodes > 1)
    assertEquals(nodes, parse(model.toPMML()).getElementsByTagName("Node").getLength)
    // "Influential categories" is filtered out because whether it appears is not asserted; the
    // remaining sections must appear in this order.
    assertEquals(Seq("Node diagnostics", "Mode related statistics", "Significant leaf nodes",
      "Target class analysis for category yes"), statSections(model).filter(_ != "Influential categories"))

    // One temp directory holds both the model and the estimator under different names.
    val dir = Files.createTempDirectory("cart")
    model.write.save(dir.resolve("model").toString)
    assertEquals(predicted(model.transform(df)), predicted(CARTModel.load(dir.resolve("model").toString).transform(df)))
    estimator.write.save(dir.resolve("estimator").toString)
    val loaded = CART.load(dir.resolve("estimator").toString)
    assertEquals((3, "absolute"), (loaded.getMaxTreeDepth, loaded.getNodeSizeType))
    // Compares the prior lists, so each class name and probability must survive the save.
    assertEquals(estimator.getPriorProbability, loaded.getPriorProbability)
  }

  @Test
  def regressionWithoutPruningErrsLessThanTheTargetSpreads(): Unit = {
    // x1 runs 0..24; y is 2 * x1, plus 10 where x2 is "a", plus i % 3 as noise of 0 to 2.
    val df = (0 until 200).map { i =>
      val x2 = Seq("a", "b")(i % 2)
      (i % 25.0, x2, (i % 25) * 2.0 + (if (x2 == "a") 10 else 0) + (i % 3))
    }.toDF("x1", "x2", "y")
    // With pruning off, the full grown tree scores the data.
    val model = cart("x1", "x2").setPruneTree(false).fit(df)
    val scored = model.transform(df)

    val pairs = scored.select("y", "prediction").collect().map(r => (r.getDouble(0), r.getDouble(1)))
    val mean = pairs.map(_._1).sum / pairs.length
    val std = math.sqrt(pairs.map(p => math.pow(p._1 - mean, 2)).sum / pairs.length)
    val rmse = math.sqrt(pairs.map(p => math.pow(p._1 - p._2, 2)).sum / pairs.length)
    // The error must be below a third of the target's population standard deviation.
    assertTrue(s"rmse $rmse, std $std", rmse < std / 3)
    // A regression StatXML has only these two sections, with no mode or target-class analysis.
    assertEquals(Seq("Node diagnostics", "Significant leaf nodes"), statSections(model))
  }

  @Test
  def regressionSplitsANoiseFreeRelation(): Unit = {
    // y is 10 below x1 = 20 and 30 from there, plus 5 where x2 is "a"
    val df = (0 until 40).map { i =>
      val x2 = Seq("a", "b")(i % 2)
      (i.toDouble, x2, (if (i < 20) 10.0 else 30.0) + (if (x2 == "a") 5 else 0))
    }.toDF("x1", "x2", "y")
    // Default settings here, not cart(); the relation is clear enough to split without the small
    // node sizes.
    val model = CART().setTargetField("y").setInputFieldList(Array("x1", "x2")).fit(df)

    // Index 0 is x1, the first input. Point 19.0 is the largest x1 on the left side, so rows 0..19
    // go left.
    val split = model.rootNode.asInstanceOf[InternalNode].split.get.asInstanceOf[ContinuousSplit]
    assertEquals((0, 19.0), (split.index, split.point))
    // Four leaves of 10, 15, 30 and 35 reproduce every y exactly.
    assertEquals(df.select("y").collect().map(_.getDouble(0)).toSeq,
      model.transform(df).select("prediction").collect().map(_.getDouble(0)).toSeq)
  }

  @Test
  def aRegressionModelLoadsAndScoresAsSaved(): Unit = {
    // y = x1 + noise in [-1, 1]; a risk pass over the held-out rows too gave this fit a risk variance below zero
    val random = new scala.util.Random(1)
    // 25 rows, each x1 value 0..4 occurring five times.
    val df = (0 until 25).map { i => (i % 5.0, i % 5 + random.nextDouble() * 2 - 1) }.toDF("x1", "y")
    val model = CART().setTargetField("y").setInputFieldList(Array("x1")).fit(df)

    val dir = Files.createTempDirectory("cart").resolve("model").toString
    model.write.save(dir)
    val loaded = CARTModel.load(dir)
    // A zero tolerance: the loaded value must be bit-for-bit the saved one.
    assertEquals(model.riskEstimationStdErr, loaded.riskEstimationStdErr, 0.0)
    assertEquals(model.transform(df).select("prediction").collect().toSeq, loaded.transform(df).select("prediction").collect().toSeq)
  }

  @Test
  def costsAndPriorsDecideAnUninformativeNode(): Unit = {
    // In each run of ten rows, yes covers i % 10 of 0..3, two even and two odd. So both x1 values
    // have a 40 percent yes share, and no split helps.
    val df = noise
    // Without costs or priors, the 60 percent majority "no" is predicted everywhere.
    assertEquals(Set("no"), predicted(cart("x1").setOverFitPreventionPct(0).fit(df).transform(df)).toSet)

    // missing a "yes" costs 5: predicting "yes" costs 0.6 per record, "no" 5 * 0.4
    val costly = cart("x1").setOverFitPreventionPct(0).setMisclassificationCosts(List(MisclassificationCosts("yes", "no", 5.0)))
    assertEquals(Set("yes"), predicted(costly.fit(df).transform(df)).toSet)

    // equal priors give both classes the same cost; the larger count wins the tie
    val equal = cart("x1").setOverFitPreventionPct(0)
      .setPriorProbability(List(PriorProbability("yes", 0.5), PriorProbability("no", 0.5)))
    assertEquals(Set("no"), predicted(equal.fit(df).transform(df)).toSet)
  }

  @Test
  def theMaxRiskDiffRuleChoosesASubtree(): Unit = {
    // the rule may keep the full tree, the first of the pruning sequence
    val df = classes
    // Only the prediction quality is checked, since the subtree chosen may differ.
    val model = cart("x1", "x2").setUseMaxRiskDiff(true).fit(df)

    val rows = model.transform(df).collect()
    val right = rows.count(r => r.getString(2) == r.getString(3))
    // Looser than the 228 in the plain fit, because the rule may pick a smaller subtree.
    assertTrue(s"$right of 240 right", right >= 200)
  }

  @Test
  def aRegressionSplitOrdersTheCategoriesByTheirMean(): Unit = {
    // y averages 0 for "a" (variance 1), 20 for "b" (variance 0) and 21 for "c" (variance 25); the
    // best split is {a} against {b, c}
    val df = (0 until 60).map { i =>
      val x2 = Seq("a", "b", "c")(i % 3)
      // For "a" (i % 3 == 0) the sign alternates +, -, +, ... so its 20 rows average 0; "c"
      // alternates 26 and 16, averaging 21.
      val sign = if (i % 2 == 0) 1.0 else -1.0
      (x2, x2 match { case "a" => sign; case "b" => 20.0; case _ => 21.0 + 5 * sign })
    }.toDF("x2", "y")
    // Depth 1 allows only the root split, so there are two leaves.
    val model = cart("x2").setMaxTreeDepth(1).setPruneTree(false).setOverFitPreventionPct(0).fit(df)

    val predictions = model.transform(df).select("x2", "prediction").collect().map(r => r.getString(0) -> r.getDouble(1)).toMap
    assertEquals(0.0, predictions("a"), 1e-9)
    // The {b, c} leaf averages (20 * 20 + 21 * 20) / 40 = 20.5, shared by both categories.
    assertEquals(20.5, predictions("b"), 1e-9)
    assertEquals(20.5, predictions("c"), 1e-9)
  }

  @Test
  def theRiskEstimateAndItsStandardErrorFollowTheMisclassifiedShare(): Unit = {
    // y is "yes" in 4 of 5 rows where x1 is 0 and in 1 of 5 where x1 is 1
    val df = (0 until 200).map(i => ((i % 2).toDouble, if (if (i % 2 == 0) i % 10 < 8 else i % 10 < 2) "yes" else "no")).toDF("x1", "y")
    // With pruning off, the tree keeps the x1 split, leaving two leaves of 100 rows each.
    val model = cart("x1").setPruneTree(false).setOverFitPreventionPct(0).fit(df)

    val rows = model.transform(df).collect()
    // Each leaf predicts its majority and misses 1 of every 5 rows, so 40 / 200 = 0.2.
    val missed = rows.count(r => r.getString(1) != r.getString(2)).toDouble / rows.length
    assertEquals(0.2, missed, 1e-9)
    val stats = parse(model.statXML()).getElementsByTagName("Statistic")
    // Finds the Statistic element by name and reads its value attribute as a double.
    def statistic(name: String) = (0 until stats.getLength).map(stats.item(_).getAttributes)
      .find(_.getNamedItem("name").getNodeValue == name).get.getNamedItem("value").getNodeValue.toDouble
    assertEquals(missed, statistic("riskEstimate"), 1e-9)
    // sqrt(0.2 * 0.8 / 200), about 0.0283.
    assertEquals(math.sqrt(missed * (1 - missed) / rows.length), statistic("riskSE"), 1e-9)
  }

  @Test
  def aModelThatNeverPredictsAClassSavesFromOnePartition(): Unit = {
    // every record is predicted "no", so the classification table of the one partition has no "yes" row
    val df = noise.coalesce(1)
    val model = cart("x1").setOverFitPreventionPct(0).fit(df)

    val dir = Files.createTempDirectory("cart").resolve("model").toString
    model.write.save(dir)
    // A save and load that fails on the missing "yes" row would stop this comparison.
    assertEquals(predicted(model.transform(df)), predicted(CARTModel.load(dir).transform(df)))
  }

  @Test
  def anOrdinalFieldsModeIsItsMostFrequentListedValueAndTheFirstWithoutValidRows(): Unit = {
    // Marks the field ordinal with the value list a, b.
    val ordinal = new MetadataBuilder().putBoolean(AttributeKeys.ORDINAL, true).putStringArray(AttributeKeys.VALUES, Array("a", "b")).build()
    // Folds each value as a one-field Row into fresh statistics, writes them as metadata for the
    // given field and reads back the mode as a category index.
    def mode(meta: Metadata, values: String*): Long = values.foldLeft(new CategoricalStatistics(0, StringType))((s, v) => s.update(Row(v)))
      .toMetadata(meta).getLong(MetadataKeys.CATE_MODE)
    // "b" occurs twice against "a" once, so the mode is index 1.
    assertEquals(1L, mode(ordinal, "a", "b", "b"))
    // a field without valid rows takes the first category, whether it has a value list or only a count
    assertEquals(Seq(0L, 0L), Seq(ordinal, new MetadataBuilder().putLong(AttributeKeys.NUM_VALUES, 2).build()).map(mode(_, null, null)))
  }

  @Test
  def partitionsWithoutValidValuesLeaveTheMeanAndVarianceOfTheOthers(): Unit = {
    // Folds the given values, one Row each, into fresh continuous statistics.
    def stats(values: Any*) = values.foldLeft(new ContinuousStatistics(0))((s, v) => s.update(Row(v)))
    // A partition holding only a null and an empty partition must not disturb the merge. The
    // result comes from 2 and 4 alone: count 2, mean 3, and variance ((2 - 3)^2 + (4 - 3)^2) / 2 =
    // 1, divided by n.
    val meta = stats(null).merge(stats()).merge(stats(2.0, 4.0)).toMetadata()
    assertEquals(Seq(2.0, 3.0, 1.0), Seq(MetadataKeys.VALID_COUNT, MetadataKeys.AVERAGE, MetadataKeys.VARIANCE).map(meta.getDouble))
  }
}
