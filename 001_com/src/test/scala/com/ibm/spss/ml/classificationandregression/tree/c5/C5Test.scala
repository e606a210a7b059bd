package com.ibm.spss.ml.classificationandregression.tree.c5

import java.io.ByteArrayInputStream
import java.nio.file.Files
import javax.xml.parsers.DocumentBuilderFactory

import org.apache.spark.sql.{ DataFrame, Row }
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.classificationandregression.tree.c5.pmml._
import com.ibm.spss.ml.utils.DataFrameImplicits._

class C5Test {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  // y is "yes" when x1 is above 5 and x2 is not "c"; every 10th row is flipped; w weighs 2 for "a"
  private def rows = (0 until 200).map { i =>
    val x1 = (i * 37 % 100) / 10.0
    val x2 = Seq("a", "b", "c")(i % 3)
    val yes = (x1 > 5 && x2 != "c") != (i % 10 == 0)
    (x1, x2, if (yes) "yes" else "no", if (x2 == "a") 2.0 else 1.0)
  }

  private def nominal(df: DataFrame) = df.setNominalMeasure(Array("x2", "y"), force = true)

  private def df: DataFrame = nominal(rows.toDF("x1", "x2", "y", "w"))

  private def c5 = C5().setTargetField("y").setInputFieldList(Array("x1", "x2"))

  private def predictions(scored: DataFrame): Seq[String] = scored.select("prediction").collect().map(_.getString(0))

  private def parse(xml: String) =
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))

  @Test
  def fitScoresExportsAndReloads(): Unit = {
    val model = c5.fit(df)
    model.setOutProbabilityCategory(true)
    val scored = model.transform(df)

    val hits = scored.select("y", "prediction").collect().count(r => r.getString(0) == r.getString(1))
    val majority = rows.groupBy(_._3).values.map(_.size).max
    assertTrue(s"$hits right, majority $majority", hits > majority)
    scored.select("probability-no", "probability-yes").collect().foreach { r =>
      assertEquals(1.0, r.getDouble(0) + r.getDouble(1), 1e-9)
    }

    assertEquals(1, parse(model.toPMML).getElementsByTagName("TreeModel").getLength)
    assertNotNull(parse(model.statXML).getDocumentElement)

    val path = Files.createTempDirectory("c5").resolve("model").toString
    model.write.save(path)
    assertEquals(predictions(scored), predictions(C5Model.load(path).transform(df)))
  }

  @Test
  def theEstimatorKeepsItsParamsWhenSavedAndLoaded(): Unit = {
    val path = Files.createTempDirectory("c5").resolve("estimator").toString
    c5.setMaxTreeDepth(3).setNodeSizeType("absolute").write.save(path)
    val back = C5.load(path)
    assertEquals(("y", 3, "absolute"), (back.getTargetField, back.getMaxTreeDepth, back.getNodeSizeType))
    assertArrayEquals(Array[AnyRef]("x1", "x2"), back.getInputFieldList.toArray[AnyRef])
  }

  @Test
  def weightedAndMissingRunsFit(): Unit = {
    // with an analysis weight the classification table is counted again by scoring the rows
    val ones = nominal(rows.map(r => (r._1, r._2, r._3, 1.0)).toDF("x1", "x2", "y", "w"))
    val plain = c5.fit(ones).classificationTable.map(_.toSeq).toSeq
    assertEquals(plain, c5.setAnalysisWeightField("w").fit(ones).classificationTable.map(_.toSeq).toSeq)

    // every 7th x1 is missing: those rows go down all branches of an x1 split
    val missing = nominal(rows.zipWithIndex.map { case (r, i) => (if (i % 7 == 0) None else Some(r._1), r._2, r._3, r._4) }
      .toDF("x1", "x2", "y", "w"))
    val model = c5.setAnalysisWeightField("w").fit(missing)
    assertEquals(200, predictions(model.transform(missing)).count(_ != null))

    // x1 alone sets one of three classes, "c" the most; a missing x1 stops at the root's two-way split
    val three = (0 until 200).map { i =>
      val x1 = (i % 100) / 10.0
      (x1, Seq("a", "b")(i % 2), if (x1 < 3) "a" else if (x1 < 5) "b" else "c")
    }
    val threeModel = c5.fit(nominal(three.toDF("x1", "x2", "y")))
    assertEquals(Seq("c"), predictions(threeModel.transform(nominal(Seq((None: Option[Double], "a", "c")).toDF("x1", "x2", "y")))))
  }

  @Test
  def anInputWithMoreValuesThanBinsInOnePartOfTheDataIsBinnedOverAllOfIt(): Unit = {
    // the first part of the data holds 5 values of x1, the second 100, more than the 10 bins
    val data = (0 until 200).map { i =>
      val x1 = if (i < 100) (i % 5).toDouble else i.toDouble
      (x1, Seq("a", "b")(i % 2), if (x1 >= 140) "yes" else "no")
    }
    val parts = nominal(sqlContext.sparkContext.parallelize(data, 2).toDF("x1", "x2", "y"))
    val model = c5.setNumBins(10).fit(parts)
    assertEquals(data.map(_._3), predictions(model.transform(parts)))
  }

  @Test
  def aPercentageMinimumNodeSizeStopsTheSplits(): Unit = {
    // 60% of the 200 rows makes 120 the minimum node size, so the root cannot be split in two
    val model = c5.setNodeSizeType("percentage").setPctMinNodeSize(60).fit(df)
    assertEquals(1, predictions(model.transform(df)).distinct.size)
  }

  @Test
  def theExportsDescribeTheTargetTableAndModelSize(): Unit = {
    val model = c5.fit(df)
    val target = parse(model.toPMML).getElementsByTagName("Target").item(0).asInstanceOf[org.w3c.dom.Element]
    assertEquals("categorical", target.getAttribute("optype"))

    val stat = parse(model.statXML)
    val matrices = stat.getElementsByTagName("Matrix")
    val table = (0 until matrices.getLength).map(matrices.item(_).asInstanceOf[org.w3c.dom.Element])
      .find(_.getAttribute("description") == "classificationTable").get
    val cells = table.getElementsByTagName("Array").item(0).getTextContent.trim.split("\\s+").map(_.toLong).toSeq
    assertEquals(model.classificationTable.flatten.toSeq, cells)

    // a tree of more than 3 nodes scores below the top model size score
    val statistics = stat.getElementsByTagName("Statistic")
    val sizeScore = (0 until statistics.getLength).map(statistics.item(_).asInstanceOf[org.w3c.dom.Element])
      .find(_.getAttribute("name") == "modelSizeInterestingness").get.getAttribute("value").toDouble
    assertTrue(s"model size score $sizeScore", sizeScore < 1.0)
  }

  @Test
  def aWeightedModelThatNeverPredictsAClassSavesFromOnePartition(): Unit = {
    // x1 tells nothing of y, so every record is predicted "no" and the one partition's table has no "yes" row
    val noise = nominal((0 until 200).map(i => ((i % 2).toDouble, "a", if (i % 10 < 4) "yes" else "no", 1.0))
      .toDF("x1", "x2", "y", "w").coalesce(1))
    val model = c5.setAnalysisWeightField("w").fit(noise)
    assertNotNull(parse(model.statXML).getDocumentElement)
    val path = Files.createTempDirectory("c5").resolve("model").toString
    model.write.save(path)
    assertEquals(predictions(model.transform(noise)), predictions(C5Model.load(path).transform(noise)))
  }

  @Test
  def predicatesOnBooleanAndDateColumnsCompareTheValuesAsText(): Unit = {
    val dict = DataDictionary(Array(DataField("b", "", OpType.Categorical, DataType.Boolean, None),
      DataField("d", "", OpType.Continuous, DataType.Date, None)))
    val row = Row(true, java.sql.Date.valueOf("2020-03-01"))
    assertTrue(new SimplePredicate(OperatorType.Equal, "true", "b", dict).evaluate(row))
    assertFalse(new SimplePredicate(OperatorType.IsMissing, null, "b", dict).evaluate(row))
    assertFalse(new SimpleSetPredicate(SimpleSetBooleanOpType.IsIn, Array[Any]("false"), "b", dict).evaluate(row))
    assertTrue(new SimplePredicate(OperatorType.LessOrEqual, "2020-12-31", "d", dict).evaluate(row))
  }
}
