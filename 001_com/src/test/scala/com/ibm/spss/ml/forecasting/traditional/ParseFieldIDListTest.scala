package com.ibm.spss.ml.forecasting.traditional

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.attribute.{NominalAttribute, NumericAttribute}
import com.qualara.ac.acmetadata.VarListHelper
import org.apache.spark.sql.types._
import org.junit.Assert._
import org.junit.Test

class ParseFieldIDListTest {

  // a prepared time-series table: split field, dimension field, metric field, then each series' values as a list
  private val schema = StructType(Seq(
    StructField("store", StringType, true, NominalAttribute.defaultAttr.withValues(Array("s1", "s2")).toMetadata()),
    StructField("region", StringType, true, NominalAttribute.defaultAttr.withValues(Array("east", "west", "north")).toMetadata()),
    StructField("metric", StringType, true, NominalAttribute.defaultAttr.withValues(Array("sales", "cost")).toMetadata()),
    StructField("values", ArrayType(DoubleType), true, NumericAttribute(numAttributes = Some(12)).toMetadata())))

  @Test
  def wildcardsExpandOverTheValuesOfTheirFields(): Unit = {
    val varList = VarListHelper.createVarList(schema.toDataModel)
    // the split field is a wildcard in every entry; "" leaves the region open too; "south" is no region
    val ids = parseFieldIDList(Some(List(List("", "cost"), List("west", "sales"), List("south", "sales"))),
      varList, Array(0, 1, 2), Array(0))
    assertEquals(List("0-0-1", "0-1-0", "0-1-1", "0-2-1", "1-0-1", "1-1-0", "1-1-1", "1-2-1"), ids.map(_.toString).sorted)
  }
}
