package com.ibm.spss.afdirectors

import com.ibm.spss.afdirectors.jobs.dataparallel.DataParallelJob
import com.ibm.spss.afdirectors.jobs.join.JoinJob
import com.ibm.spss.afdirectors.jobs.nonequijoin.NonEquiJoinJob
import com.ibm.spss.afdirectors.jobs.taskparallel.TaskParallelJob
import com.ibm.spss.exception.JobRunException
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorapi.plans.{ DataParallelPlan, ExecutionPlan, JoinExecutionPlan, NonEquiJoinPlan, TaskParallelPlan }
import com.qualara.analyticframework.directorrunner.{ DirectorRunner, PluginProvider }
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import org.apache.spark.sql.SQLContext

/**
 * Runs the director of a work item: each plan the director issues runs as the Spark job of its
 * type, and its results go back to the director, until it issues no more plans and gives its
 * results. A failing director run ends in a JobRunException that names the director.
 */
object AFController {

  def executeDirector(dw: DirectorWork)(runner: DirectorRunner, ctx: SQLContext): DirectorExecutionResults = {
    val director = dw.getDirector
    try {
      var work = dw
      var lastResults: DirectorExecutionResults = null
      var plan = director.nextPlan(work, lastResults)
      while (plan != null) {
        work = new DirectorWork.Builder(dw).setExecutionPlan(plan).build()
        lastResults = runPlan(plan, work, runner.getPluginProvider)(ctx)
        plan = director.nextPlan(work, lastResults)
      }
      director.getResults(work, lastResults)
    } catch {
      case e: Exception =>
        val d = director.getDescriptor
        throw JobRunException(s"Director ${d.getModuleId}:${d.getDirectorId} failed: ${e.getMessage}", e)
    }
  }

  private def runPlan(plan: ExecutionPlan, work: DirectorWork, provider: PluginProvider)(implicit ctx: SQLContext): DirectorExecutionResults =
    plan match {
      case _: JoinExecutionPlan => JoinJob(work, provider)
      case _: NonEquiJoinPlan => NonEquiJoinJob(work, provider)
      case _: TaskParallelPlan => TaskParallelJob(work, provider)
      case _: DataParallelPlan => DataParallelJob(work, provider)
      case _ => throw new UnsupportedOperationException("No job runs a plan of type " + plan.getClass.getName)
    }
}
