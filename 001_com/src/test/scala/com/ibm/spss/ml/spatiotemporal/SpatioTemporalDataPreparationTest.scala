/*
 * Tests the spatio-temporal data preparation stages: regular data joined to a layout, a second run
 * reusing that layout, point events matched to the nearest geo location, and the save and load of
 * the stage params. Each input is labelled by the name of its underlying RDD through named. Each
 * test registers the layout with addInput before calling transform on the main data.
 */
package com.ibm.spss.ml.spatiotemporal

import java.nio.file.Files

import org.apache.spark.sql.DataFrame
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.spatiotemporal.params._

class SpatioTemporalDataPreparationTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  /** An input of the preparation is known by the name of its rows. */
  private def named(df: DataFrame, name: String): DataFrame = { df.rdd.setName(name); df }

  @Test
  def regularDataIsJoinedToTheLayoutOfItsLocations(): Unit = {
    val layout = named(Seq(("a", 0.0, 1.0), ("b", 5.0, 5.0)).toDF("loc", "x", "y"), "layout")
    val regular = named(Seq(("a", 1, 10.0), ("b", 1, 20.0), ("a", 2, 11.0), ("c", 1, 7.0)).toDF("loc", "t", "v"), "regular")
    val stdp = SpatioTemporalDataPreparation().setDataBundleType("regular").setHasLayoutForRegDataBundle(true)
      .setRegularData(RegularData("loc", "t", List("v"))).setLayoutData(LayoutData("loc", List("x", "y")))
    // The layout goes in as an extra input; the regular data is the frame that transform receives.
    stdp.addInput(layout)
    // The layout's non-key columns x and y follow the regular data's columns. Rows of a location
    // with no layout (c here) are dropped, as in an inner join on loc.
    val joined = stdp.transform(regular)

    // The time field t was built from Ints but comes back as a long, which is why the rows below
    // are read with getLong.
    assertEquals(Seq("loc", "t", "v", "x", "y"), joined.columns.toSeq)
    // c has no layout and drops out
    assertEquals(Set(("a", 1L, 10.0, 0.0, 1.0), ("a", 2L, 11.0, 0.0, 1.0), ("b", 1L, 20.0, 5.0, 5.0)),
      joined.collect().map(r => (r.getString(0), r.getLong(1), r.getDouble(2), r.getDouble(3), r.getDouble(4))).toSet)
  }

  @Test
  def aSecondRunJoinsItsOwnDataToTheSameLayout(): Unit = {
    val layout = named(Seq(("a", 0.0, 1.0), ("b", 5.0, 5.0)).toDF("loc", "x", "y"), "layout")
    val stdp = SpatioTemporalDataPreparation().setDataBundleType("regular").setHasLayoutForRegDataBundle(true)
      .setRegularData(RegularData("loc", "t", List("v"))).setLayoutData(LayoutData("loc", List("x", "y")))
    stdp.addInput(layout)
    stdp.transform(named(Seq(("a", 1, 10.0)).toDF("loc", "t", "v"), "regular"))
    // The second transform, on data labelled "more", yields only its own row, b at t=2, with b's
    // layout 5.0, 5.0. No row of the first run carries over into it.
    val second = stdp.transform(named(Seq(("b", 2, 30.0)).toDF("loc", "t", "v"), "more"))

    assertEquals(Seq(("b", 2L, 30.0, 5.0, 5.0)),
      second.collect().map(r => (r.getString(0), r.getLong(1), r.getDouble(2), r.getDouble(3), r.getDouble(4))).toSeq)
  }

  @Test
  def pointEventsGetTheirNearestLocationOfTheGeoData(): Unit = {
    val geo = named(Seq(("a", 0.0, 0.0), ("b", 10.0, 10.0)).toDF("loc", "x", "y"), "geo")
    val events = named(Seq((1, 1.0, 2.0, 5.0), (2, 9.0, 7.0, 6.0), (3, 4.0, 4.5, 7.0)).toDF("id", "ex", "ey", "time"), "events")
    val stdp = SpatioTemporalDataPreparationWithGeoData().setDataBundleType("point")
      .setPointOccData(PointOccurrence(List("ex", "ey"), "time", List("id"))).setLayoutData(LayoutData("loc", List("x", "y")))
    stdp.addInput(geo)
    // Each event is matched by its ex and ey coordinates. For example, event 3 at (4, 4.5) lies
    // about 6.0 from a at (0, 0) and about 8.1 from b at (10, 10) in plane distance, so it gets a.
    val matched = stdp.transform(events)

    // The matched location's key column loc is appended after the event columns.
    assertEquals(Seq("id", "ex", "ey", "time", "loc"), matched.columns.toSeq)
    assertEquals(Map(1L -> "a", 2L -> "b", 3L -> "a"), matched.collect().map(r => r.getLong(0) -> r.getString(4)).toMap)
  }

  @Test
  def theSpatioTemporalParamsComeBackFromASavedStage(): Unit = {
    val dir = Files.createTempDirectory("stdp")
    val stdp = SpatioTemporalDataPreparation().setRegularData(RegularData("loc", "t", List("v", "w")))
      .setLayoutData(LayoutData("loc", List("x", "y"))).setPointOccData(PointOccurrence(List("x", "y"), "t", List("id")))
      .setNewFields(NewFields(List("location" -> "nearest", "time" -> "step")))
    stdp.write.save(dir.resolve("stdp").toString)
    val back = SpatioTemporalDataPreparation.load(dir.resolve("stdp").toString)
    // Each param is looked up in the loaded stage by name, because a Param belongs to the instance
    // that declares it. The values are then compared.
    Seq(stdp.regularData, stdp.layoutData, stdp.pointOccData, stdp.newFields).foreach { p =>
      assertEquals(stdp.getOrDefault(p), back.getOrDefault(back.getParam(p.name)))
    }

    val star = GeneralizedSpatialAssociationRule().setSameEncoding(SameEncoding(List(List("a", "b"), List("c"))))
      .setEventCoordinates(EventCoordinates(List("x", "y"))).setPairsToExclude(PairsToExclude(List("a" -> "b")))
    star.write.save(dir.resolve("star").toString)
    val starBack = GeneralizedSpatialAssociationRule.load(dir.resolve("star").toString)
    // The association rule stage's params carry upper-case member names and are checked by name in
    // the same way.
    Seq(star.SameEncoding, star.EventCoordinates, star.PairsToExclude).foreach { p =>
      assertEquals(star.getOrDefault(p), starBack.getOrDefault(starBack.getParam(p.name)))
    }
  }
}
