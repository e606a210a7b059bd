/*
 * Runs the utility jobs on a small frame. These are PMML merging, rule filtering, predictor
 * importance, dataset summary update, field re-encoding and data model enrichment. They are
 * checked through the PMML, statistics and data model they produce. Most of the inputs are built
 * as PMML or data model XML strings by the helpers pmml and nominal.
 */
package com.ibm.spss.ml.utils

import scala.collection.JavaConverters._

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.attribute.{NominalAttribute, Role}
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.utils.DataFrameImplicits._
import com.ibm.spss.utils.ContainersUtils
import com.qualara.datamodel.DataModel
import com.qualara.datamodel.Measure
import com.qualara.datamodel.dataSummaries.{DatasetSummaries, FieldSummaries, FieldSummary}
import com.qualara.utilities.mimetype.MimeType

class UtilityJobsTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  /**
   * y is 2 × x1, so x1 is the predictor that fully determines it.
   */
  private def df: DataFrame = Seq((1.0, 5.0, "b"), (2.0, 1.0, "c"), (3.0, 4.0, "a"), (4.0, 2.0, "a"))
    .toDF("x1", "x2", "c").withColumn("y", $"x1" * 2)

  /**
   * A minimal regression tree whose single node scores 1. It has y as the target and one mining
   * field named by model.
   */
  private def pmml(model: String) = s"""<PMML xmlns="http://www.dmg.org/PMML-4_2" version="4.2"><Header/>
    <DataDictionary numberOfFields="2"><DataField name="y" optype="continuous" dataType="double"/>
    <DataField name="$model" optype="continuous" dataType="double"/></DataDictionary>
    <TreeModel modelName="$model" functionName="regression"><MiningSchema>
    <MiningField name="y" usageType="predicted"/><MiningField name="$model"/></MiningSchema>
    <Node score="1"><True/></Node></TreeModel></PMML>"""

  /**
   * Data model XML for a single nominal string field c that holds the given values.
   */
  private def nominal(values: String*): String = StructType(Seq(StructField("c", StringType, true,
    NominalAttribute.defaultAttr.withValues(values.toArray).toMetadata()))).toDataModel.toXmlString

  @Test
  def pmmlMergeGivesOnePMMLWithBothModels(): Unit = {
    // The merged dictionary counts y once plus x1 and x2, which gives numberOfFields 3.
    val merged = PMMLMerge(pmml("x1"), pmml("x2")).run
    val out = ContainersUtils.extract(merged.containers, Seq("PMML.xml"))
    assertEquals(1, out.size)
    Seq("modelName=\"x1\"", "modelName=\"x2\"", "numberOfFields=\"3\"")
      .foreach(s => assertTrue(out.head, out.head.contains(s)))
  }

  @Test
  def rulesFilteringKeepsTheRulesWithinTheBounds(): Unit = {
    // Rules are given as (confidence, support) pairs.
    val rules = Seq((0.9, 0.3), (0.4, 0.2), (0.7, 0.05)).map { case (c, s) =>
      s"""<AssociationRule support="$s" confidence="$c" lift="1.5" antecedent="1" consequent="2"/>""" }
    val filter = RulesFiltering(s"""<PMML xmlns="http://www.dmg.org/PMML-4_2" version="4.2"><DataDictionary/>
      <AssociationModel functionName="associationRules" numberOfRules="3">${rules.mkString}</AssociationModel></PMML>""")
      .setFilterByConfidence(true).setMinConfidence(0.5).setFilterByRuleSupport(true).setMinRuleSupport(0.1)
      .setOutStatXML(true)
    // Running the filter keeps only 0.9/0.3. The 0.4 rule fails the 0.5 confidence minimum, and
    // the 0.7 rule fails the 0.1 support minimum at 0.05.
    filter.run
    val kept = filter.toPMML()
    assertTrue(kept, kept.contains("confidence=\"0.9\"") && kept.contains("numberOfRules=\"1\""))
    assertFalse(kept, kept.contains("confidence=\"0.4\"") || kept.contains("confidence=\"0.7\""))
    // statXML is read after run and counts the one kept rule.
    assertTrue(filter.statXML(), filter.statXML().contains("kept=\"1\""))
  }

  @Test
  def predictorImportancesSumToOneAndRankThePredictors(): Unit = {
    // Adds x2 and c as mining fields beside x1, so all three predictors are ranked.
    val model = PredictorImportance(pmml("x1").replace("<MiningField name=\"x1\"/>",
      "<MiningField name=\"x1\"/><MiningField name=\"x2\"/><MiningField name=\"c\"/>")).fit(df)
    assertTrue(model.toPMML(), model.toPMML().contains("modelName=\"x1\""))
    val stat = ContainersUtils.extract(model.containers, Seq("StatXML.xml")).head
    // Reads each predictor's name and importance out of the statistics XML. The number pattern
    // allows exponent notation.
    val values = "name=\"(\\w+)\" importance=\"([0-9.E-]+)\"".r.findAllMatchIn(stat)
      .map(m => m.group(1) -> m.group(2).toDouble).toMap
    assertEquals(Set("x1", "x2", "c"), values.keySet)
    assertEquals(1.0, values.values.sum, 1e-9)
    assertTrue(stat, values("x1") > values("x2") && values("x1") > values("c"))
  }

  @Test
  def updateDatasetSummariesWritesTheGivenSummariesIntoTheDataModel(): Unit = {
    // A valid count of 3 for x2 differs from its 4 actual values, so the result must come from the
    // given summary.
    val summary = new FieldSummary.Builder().setFieldName("x2").setValidCount(3).build()
    val given = new DataModel.Builder(df.dataModel).setDataSummaries(new DatasetSummaries.Builder()
      .setFieldSummaries(new FieldSummaries.Builder().addFieldSummary(summary).build()).build()).build()
    val manager = LocalContainerManager()
    // The data model is exported under key "k", which the update job then reads through
    // setInputContainerKeys.
    manager.exportContainers("k", List(ContainersUtils.makeContainer(given.toXmlString, "DataModel.xml",
      MimeType.APPLICATION_VND_SPSS_DATAMODEL_XML.getMimeType, "summaries")))
    val updated = UpdateDatasetSummaries(manager).setInputContainerKeys(List("k"))
      .setUpdateSummaries(true).transform(df)

    assertEquals(3, updated.dataModel.getDataSummaries.getFieldSummaries.getFieldSummary("x2").getValidCount.intValue)
    // The rows come out unchanged; only the data model changes.
    assertEquals(df.collect().toSeq, updated.collect().toSeq)
  }

  @Test
  def reEncodeFieldGivesTheCodesOfTheValuesOfTheNamedDataModels(): Unit = {
    val reencoded = ReEncodeField(List(nominal("a", "b"), nominal("b", "c")))
      .setReencodeFieldSetting(ReEncodeFieldValue(List("c"), Some(NominalField(List("dataModel0", "dataModel1")))))
      .transform(df)
    // The values b, c, a, a code as 1, 2, 0, 0, following the order a, b, c of the two named data
    // models' values taken together.
    assertEquals(Seq(1, 2, 0, 0), reencoded.select("c").collect().map(_.get(0)).toSeq)

    val ordered = ReEncodeField(List(nominal("a")))
      .setReencodeFieldSetting(ReEncodeFieldValue(List("c"), ordinalFields = List(OrdinalField("c", List("c", "b")))))
      .transform(df)
    // The ordinal list c, b codes c as 0 and b as 1. a is not in the list and gets null.
    assertEquals(Seq(1, 0, null, null), ordered.select("c").collect().map(_.get(0)).toSeq)
  }

  @Test
  def enrichCarriesADataModelOntoTheDataFrame(): Unit = {
    // Gives c a nominal attribute with values a, b and c and the target role, and leaves the other
    // fields as they are.
    val schema = StructType(df.schema.fields.map(f => if (f.name != "c") f else
      f.copy(metadata = NominalAttribute.defaultAttr.withValues(Array("a", "b", "c")).withRole(Role.TARGET).toMetadata())))
    // enrich turns the column metadata into data model fields, whose measure, role and values are
    // checked below.
    val field = df.enrich(schema).dataModel.getFields.getField("c")
    assertEquals(Measure.NOMINAL, field.getMeasure)
    assertEquals(com.qualara.datamodel.Role.TARGET, field.getRole)
    assertEquals(Seq("a", "b", "c"), field.getBaseFieldContent.getValues.asScala.map(_.getValue).toSeq)
  }
}
