/*
 * Tests that AFController.executeDirector carries out each kind of execution plan on Spark data
 * frames. Each test wraps one plan in PlanDirector, passes named input data frames through run,
 * and checks the first data frame result. The cases are sorting inside each reducer for a
 * data-parallel plan, one task per instruction stream, an equi-join on matching fields keeping the
 * chosen output fields, and meeting every large record with every small one.
 */
package com.ibm.spss.afdirectors

import java.io.ByteArrayInputStream
import java.nio.file.Files

import scala.collection.JavaConversions._

import org.apache.spark.sql.{ DataFrame, Row }
import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.SparkTestContext
import com.ibm.spss.dataframe.DataFrameResult
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.common.AFRunner
import com.qualara.analyticframework.api.stream.{ Components, DataConnections, ExecutionStream, StreamComponent }
import com.qualara.analyticframework.directorapi.{ Director, DirectorDescriptor, DirectorExecutionResults }
import com.qualara.analyticframework.directorapi.plans._
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan.{ JoinField, MatchingFields }
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec.Direction
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.utilities.functional.Tuple2
import com.qualara.utilities.path.Path

class AFControllerTest {

  private val sqlContext = SparkTestContext.sqlContext
  import sqlContext.implicits._

  /** Issues the one plan, then gives the plan's results. */
  private class PlanDirector(plan: ExecutionPlan) extends Director {
    override def getDescriptor = new DirectorDescriptor("test", "plan")
    /**
     * last is null on the first call, so the plan is returned once; any later call returns null.
     */
    override def nextPlan(work: DirectorWork, last: DirectorExecutionResults): ExecutionPlan = if (last == null) plan else null
    override def getResults(work: DirectorWork, last: DirectorExecutionResults): DirectorExecutionResults = last
  }

  /**
   * Builds a stream of one component, node, connected to application. Its module is standin for
   * the cross component and test for any other.
   */
  private def stream(componentId: String): ExecutionStream = new ExecutionStream.Builder()
    .setComponents(new Components(new StreamComponent.Builder().setId("node").setModuleId(if (componentId == "cross") "standin" else "test").setComponentId(componentId).build()))
    .setDataConnections(new DataConnections().connect("node", "application")).build()

  /**
   * The location names the input, and the plans refer to their inputs by these names: data, left,
   * right, large and small.
   */
  private def input(name: String, df: DataFrame) = new DataFrameResult(df) { location = name }

  private def run(plan: ExecutionPlan, data: DataFrameResult*): DataFrame = {
    // The input data model comes from the first input only, and each run gets a new temporary
    // context directory.
    val work = new DirectorWork.Builder().setDirector(new PlanDirector(plan))
      .setInputDataModel(data.head.df.dataModel)
      .setContextPath(new Path(Files.createTempDirectory("af").toString))
      .setData(new DirectorExecutionResults(data: _*)).build()
    // Only the first DataFrameResult in the director's results is returned; get throws if there is
    // none.
    AFController.executeDirector(work)(AFRunner, sqlContext).collectFirst { case r: DataFrameResult => r.df }.get
  }

  @Test
  def aDataParallelPlanSortsEachReducerByTheSortAndSecondarySortFields(): Unit = {
    // Eight rows with three keys, spread over three partitions before the plan runs.
    val df = Seq(("b", 1), ("a", 2), ("c", 5), ("b", 3), ("a", 7), ("c", 4), ("a", 1), ("b", 9)).toDF("k", "v").repartition(3)
    val plan = new DataParallelPlan(stream("pass"), stream("pass")) with SortSpec {
      def getSortingFields = List(new Tuple2("k", Direction.ASC))
      def getSecondarySortingFields = List(new Tuple2("v", Direction.DESC))
    }
    // glom keeps the partitions apart, so each element of parts is one reducer's rows in their
    // output order.
    val parts = run(plan, input("data", df)).rdd.glom().collect().map(_.map(r => (r.getString(0), r.getAs[Number](1).intValue)).toSeq)

    // All eight rows must come back. Further down, the count of distinct keys per partition,
    // summed, equals 3 only if no key appears in two partitions.
    assertEquals(8, parts.map(_.size).sum)
    // Each partition must already be ordered by k ascending, then v descending; the a rows, for
    // example, run (a,7), (a,2), (a,1).
    parts.foreach(p => assertEquals(p.sortBy(r => (r._1, -r._2)), p))
    // each key is in one reducer only
    assertEquals(3, parts.flatMap(_.map(_._1).distinct).length)
  }

  @Test
  def aTaskParallelPlanRunsOneTaskPerInstruction(): Unit = {
    // Two instruction streams, holding the UTF-8 bytes of first and second.
    val instructions = List("first", "second").map(s => new ByteArrayInputStream(s.getBytes("UTF-8")): java.io.InputStream)
    // The instructions are passed as a named list, and each is expected to give one output row
    // carrying its bytes.
    val plan = new TaskParallelPlan(stream("pass"), null, new Tuple2("instructions", seqAsJavaList(instructions)))
    val out = run(plan, input("data", Seq(Tuple1(1)).toDF("x")))

    // The tasks' output order is not fixed, so the decoded strings are sorted before they are
    // compared.
    assertEquals(Seq("first", "second"), out.collect().map(r => new String(r.getSeq[Byte](0).toArray, "UTF-8")).toSeq.sorted)
  }

  @Test
  def aJoinPlanJoinsTwoInputsOnTheMatchingFieldsWithTheOutputFields(): Unit = {
    val left = Seq((1, "a"), (2, "b"), (3, "c")).toDF("id", "l")
    val right = Seq((3, "z"), (1, "x"), (4, "w")).toDF("rid", "r")
    // Joins left.id to right.rid, keeping id and l from left and r from right. Ids 1 and 3 match
    // while 2 and 4 drop out, giving (1,a,x) and (3,c,z).
    val plan = new JoinExecutionPlan(null, List(new MatchingFields(new JoinField("left", "id"), new JoinField("right", "rid"))),
      mapAsJavaMap(Map("left" -> seqAsJavaList(List("id", "l")), "right" -> seqAsJavaList(List("r")))))
    val out = run(plan, input("left", left), input("right", right))

    assertEquals(Seq("id", "l", "r"), out.columns.toSeq)
    assertEquals(Seq(Row(1, "a", "x"), Row(3, "c", "z")), out.collect().toSeq.sortBy(_.getInt(0)))
  }

  @Test
  def aNonEquiJoinPlanMeetsEachLargeRecordWithEachSmallRecord(): Unit = {
    val large = Seq(Tuple1(1), Tuple1(2)).toDF("n")
    // coalesce(1) leaves the small input in a single partition.
    val small = Seq(Tuple1("p"), Tuple1("q"), Tuple1("r")).toDF("s").coalesce(1)
    // large names the input whose records each meet all small records, so two large by three small
    // give six rows.
    val plan = new NonEquiJoinPlan(List(stream("cross")), "large", null)
    val out = run(plan, input("large", large), input("small", small))

    assertEquals(Seq("n", "s"), out.columns.toSeq)
    assertEquals(Seq((1, "p"), (1, "q"), (1, "r"), (2, "p"), (2, "q"), (2, "r")),
      out.collect().map(r => (r.getAs[Number](0).intValue, r.getString(1))).toSeq.sorted)
  }
}
