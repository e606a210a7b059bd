/*
 * Tests the conversion between Spark schemas carrying attribute metadata and the framework
 * DataModel. The first test builds a data frame whose columns carry nominal, ordinal, numeric,
 * binary, output and geo attributes, and checks the measures, roles and contents of its data
 * model. It then reloads the model from XML, turns it back into a schema and checks that each
 * attribute survives. The second test builds a data model by hand to check flag value order and
 * the dropping of missing values from categories.
 */
package com.ibm.spss.datamodel.implicits

import com.ibm.spss.SparkTestContext
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.attribute._
import com.qualara.datamodel.{BaseFieldContent, DataModel, Field, Fields, Measure, ModelFieldRole, Role => DMRole, Storage,
  Structure, ValidValue, ValidValues}
import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class DataModelImplicitsTest {

  /**
   * colour is a non-ordinal nominal with labels and the target role; after the round trip it must
   * keep its labels and report isOrdinal as Some(false).
   */
  private val colour = NominalAttribute(values = Some(Array("red", "green", "blue")),
    labels = Some(Array("Red", "Green", "Blue")), role = Some(Role.TARGET), label = Some("Colour"))
  /**
   * size is ordinal and sets no role, so the data model is expected to give it INPUT.
   */
  private val size = NominalAttribute.defaultAttr.withOrdinal.withValues(Array("S", "M", "L"))
  /**
   * age's statistics must come back exactly: 1.0, 90.0, 2.0 and 40.0, with a valid count of 3.
   */
  private val age = NumericAttribute(min = Some(1.0), max = Some(90.0), std = Some(2.0), mean = Some(40.0),
    validCount = Some(3), role = Some(Role.INPUT))
  private val member = BinaryAttribute.defaultAttr.withValues("N", "Y").withRole(Role.SPLIT)
  /**
   * An output attribute predicting the string target colour; in the data model it becomes a model
   * field with the predictedValue role.
   */
  private val predicted = NumericAttribute(role = Some(Role.NONE), outputAttr = Some(OutputAttribute(
    feature = Some(ResultFeature.PREDICTED_VALUE), targetField = Some("colour"), targetFieldStorage = Some(DataStorage.STRING))))
  /**
   * probability sets no role, so it is expected to come back as INPUT while keeping its output
   * attribute that names the value red.
   */
  private val probability = NumericAttribute(outputAttr = Some(OutputAttribute(
    feature = Some(ResultFeature.PROBABILITY), targetField = Some("colour"), value = Some("red"))))
  /**
   * A point geo attribute of depth 1 on a column that is an array of doubles.
   */
  private val place = GeoFieldAttribute(depth = Some(1), geoAttribute = GeoAttribute(GeoTypeResult.Point, 2,
    Some(4326), Some("WGS84"), Some(false), None, Some(GeoEnvelopeAttribute(0.0, 10.0, 5.0, 0.0))))

  /**
   * id carries no metadata, and its Long type is expected to become INT storage in the data model.
   */
  private val schema = StructType(Seq(
    StructField("colour", StringType, true, colour.toMetadata()),
    StructField("size", StringType, true, size.toMetadata()),
    StructField("age", DoubleType, true, age.toMetadata()),
    StructField("member", StringType, true, member.toMetadata()),
    StructField("predicted", StringType, true, predicted.toMetadata()),
    StructField("probability", DoubleType, true, probability.toMetadata()),
    StructField("id", LongType, true),
    StructField("place", ArrayType(DoubleType), true, place.toMetadata())))

  @Test
  def schemaBecomesDataModelAndBack(): Unit = {
    val df = SparkTestContext.sqlContext.createDataFrame(
      SparkTestContext.sc.parallelize(Seq(Row("red", "M", 30.0, "Y", "red", 0.5, 1L, Seq(1.0, 2.0)))), schema)
    val dm = df.dataModel
    val fields = dm.getFields
    // Measures follow the kind of attribute: the ordinal nominal gives ORDINAL and the binary
    // gives FLAG. The numerics, the string predicted, the unannotated id and the geo array all
    // give CONTINUOUS.
    assertEquals(Seq(Measure.NOMINAL, Measure.ORDINAL, Measure.CONTINUOUS, Measure.FLAG, Measure.CONTINUOUS,
      Measure.CONTINUOUS, Measure.CONTINUOUS, Measure.CONTINUOUS), fields.asScala.map(_.getMeasure).toSeq)
    // Roles set in the attributes are kept, and the columns without one (size, probability, id,
    // place) become INPUT.
    assertEquals(Seq(DMRole.TARGET, DMRole.INPUT, DMRole.INPUT, DMRole.SPLIT, DMRole.NONE, DMRole.INPUT, DMRole.INPUT, DMRole.INPUT),
      fields.asScala.map(_.getRole).toSeq)
    assertEquals(Seq("red", "green", "blue"),
      fields.getField("colour").getBaseFieldContent.getValues.asScala.map(_.getValue).toSeq)
    assertEquals(Storage.INT, fields.getField("id").getStorage)
    // The predicted field's model field carries the predictedValue role and names colour as its
    // target.
    val mf = fields.getField("predicted").getBaseFieldContent.getModelField
    assertEquals(ModelFieldRole.fromString("predictedValue"), mf.getRole)
    assertEquals("colour", mf.getTargetField)

    // the data model goes to the executors as XML
    val shipped = new DataModel()
    // A new DataModel is filled from the XML string, so the checks below cover only what the XML
    // keeps.
    shipped.fromXMLString(dm.toXmlString)
    // Each field of the rebuilt schema is read back as an attribute, in column order.
    val back = shipped.toSchema.fields.map(Attribute.fromStructField)

    val c = back(0).asInstanceOf[NominalAttribute]
    assertEquals(Seq("red", "green", "blue"), c.values.get.toSeq)
    assertEquals(Seq("Red", "Green", "Blue"), c.labels.get.toSeq)
    assertEquals((Some(Role.TARGET), Some("Colour"), Some(false)), (c.role, c.label, c.isOrdinal))
    val s = back(1).asInstanceOf[NominalAttribute]
    // size must come back ordinal, with its values still in the order S, M, L.
    assertEquals((Some(true), Seq("S", "M", "L")), (s.isOrdinal, s.values.get.toSeq))
    val a = back(2).asInstanceOf[NumericAttribute]
    assertEquals(Seq(1.0, 90.0, 2.0, 40.0), Seq(a.min, a.max, a.std, a.mean).map(_.get))
    assertEquals(Some(3), a.validCount)
    val m = back(3).asInstanceOf[BinaryAttribute]
    assertEquals((Seq("N", "Y"), Some(Role.SPLIT)), (m.values.get.toSeq, m.role))
    // The whole output attribute, including the target field storage, must compare equal after the
    // round trip.
    assertEquals(predicted.outputAttr, back(4).outputAttr)
    assertEquals(Some(Role.NONE), back(4).role)
    assertEquals(probability.outputAttr, back(5).outputAttr)
    // id, which had no attribute, comes back with INT storage.
    assertEquals(Some(DataStorage.INT), back(6).storage)
    assertEquals(place.geoAttribute, back(7).asInstanceOf[GeoFieldAttribute].geoAttribute)
    assertEquals(Some(1), back(7).asInstanceOf[GeoFieldAttribute].depth)
    // place's column type stays an array of doubles after the round trip.
    assertEquals(ArrayType(DoubleType), shipped.toSchema.apply("place").dataType)
  }

  /**
   * The flag is a boxed Boolean so that category values can pass null for it.
   */
  private def values(vs: (String, java.lang.Boolean)*): ValidValues = {
    val b = new ValidValues.Builder()
    vs.foreach { case (v, flag) => b.addValidValue(new ValidValue.Builder().setValue(v).setFlagValue(flag).build()) }
    b.build()
  }

  @Test
  def flagPutsItsTrueValueLastAndCategoriesLeaveMissingValuesOut(): Unit = {
    // Every field built here is a primitive string input; only the name, measure and content vary.
    def field(name: String, measure: Measure, content: BaseFieldContent) = new Field.Builder().setName(name)
      .setStorage(Storage.STRING).setStructure(Structure.PRIMITIVE).setMeasure(measure).setRole(DMRole.INPUT)
      .setBaseFieldContent(content).build()
    val dm = new DataModel.Builder().setFields(new Fields.Builder()
      .addField(field("flag", Measure.FLAG, new BaseFieldContent.Builder().setValues(values("T" -> true, "F" -> false)).build()))
      .addField(field("cat", Measure.NOMINAL, new BaseFieldContent.Builder().setValues(values("a" -> null, "?" -> null, "b" -> null))
        .setMissingValues(values("?" -> null)).build()))
      .build()).build()
    val back = dm.toSchema.fields.map(Attribute.fromStructField)
    // The binary values come back as F, T, with the true value last.
    assertEquals(Seq("F", "T"), back(0).asInstanceOf[BinaryAttribute].values.get.toSeq)
    // ? is both a valid value and a missing value, so the nominal values keep only a and b.
    assertEquals(Seq("a", "b"), back(1).asInstanceOf[NominalAttribute].values.get.toSeq)
  }
}
