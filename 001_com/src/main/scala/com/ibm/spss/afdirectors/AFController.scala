package com.ibm.spss.afdirectors

import com.ibm.spss.exception.JobRunException
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorrunner.DirectorRunner
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import org.apache.spark.sql.SQLContext

/**
 * Runs the director of a work item and gives its results. A failing director run ends in a
 * JobRunException that names the director.
 */
object AFController {

  def executeDirector(dw: DirectorWork)(runner: DirectorRunner, ctx: SQLContext): DirectorExecutionResults = {
    val director = dw.getDirector
    val plan = director.nextPlan(dw, null)
    if (plan != null)
      throw new UnsupportedOperationException("No job runs a plan of type " + plan.getClass.getName)
    try {
      director.getResults(dw, null)
    } catch {
      case e: Exception =>
        val d = director.getDescriptor
        throw JobRunException(s"Director ${d.getModuleId}:${d.getDirectorId} failed: ${e.getMessage}", e)
    }
  }
}
