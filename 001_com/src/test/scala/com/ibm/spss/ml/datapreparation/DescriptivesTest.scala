/*
 * Tests the descriptives estimator, which marks fields with roles and measures in the schema
 * metadata while leaving the rows untouched. It also tests the selection-strategy variant, which
 * passes rows through, and the name under which one parameter is sent. The tests fit and transform
 * the same four-row frame, then read roles through Attribute and measures through the schema's
 * data model.
 */
package com.ibm.spss.ml.datapreparation

import scala.language.reflectiveCalls

import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.attribute.{Attribute, Role}
import com.ibm.spss.utils.ParameterUtils
import com.qualara.analyticframework.api.parameters.values.RealParamValue
import com.qualara.datamodel.Measure

class DescriptivesTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  private def df: DataFrame =
    Seq((1.0, "a", 3.0), (2.0, "b", 4.0), (3.5, "c", 8.0), (4.0, "a", 1.0)).toDF("x", "c", "y")

  @Test
  def theModelTagsTheRecommendedFieldsWithTheirMeasures(): Unit = {
    val model = Descriptives().setTargetFieldList(Array("y")).fit(df)
    val out = model.transform(df)

    assertEquals(df.columns.toSeq, out.columns.toSeq)
    // Roles come from each field's metadata. y, named as target, must be TARGET, and every other
    // column, numeric or string, must be INPUT.
    val roles = out.schema.fields.map(f => f.name -> Attribute.fromStructField(f).role).toMap
    assertEquals(Some(Role.TARGET), roles("y"))
    assertEquals(Some(Role.INPUT), roles("x"))
    assertEquals(Some(Role.INPUT), roles("c"))
    val fields = out.schema.toDataModel.getFields
    assertEquals(Measure.CONTINUOUS, fields.getField("x").getMeasure)
    assertEquals(Measure.NOMINAL, fields.getField("c").getMeasure)
    assertEquals(Seq(1.0, 2.0, 3.5, 4.0), out.select("x").collect().map(_.getDouble(0)).toSeq)
    // The detail data model kept on the fitted model must hold the same description of c as the
    // transformed schema.
    assertEquals(fields.getField("c"), model.detailDM.get.getFields.getField("c"))
  }

  @Test
  def theSelectionStrategyModelPassesTheDataThrough(): Unit = {
    val out = DescriptivesSelectionStrategy().setTargetFieldList(Array("y")).setMaxPairs(2).fit(df).transform(df)
    assertEquals(df.collect().toSeq, out.collect().toSeq)
  }

  @Test
  def theOutlierThresholdIsSentUnderItsFrameworkName(): Unit = {
    // The anonymous subclass adds a member sent, reachable only by a structural call, which is why
    // reflectiveCalls is imported. It converts the current parameter map through paramNameMap.
    val de = new Descriptives() {
      def sent = ParameterUtils.paramsToAF(extractParamMap(), paramNameMap)
    }
    de.setOutlierDetectionByCatsThres(0.3)
    assertEquals(RealParamValue(0.3), de.sent.getParameter("thresholdForOutliersDetectByCats").getValue)
  }
}
