package com.ibm.spss.afdirectors

import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorrunner.DirectorRunner
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import org.apache.spark.sql.SQLContext

/**
 * Runs the director of a work item and gives its results.
 */
object AFController {

  def executeDirector(dw: DirectorWork)(runner: DirectorRunner, ctx: SQLContext): DirectorExecutionResults = {
    val director = dw.getDirector
    val plan = director.nextPlan(dw, null)
    if (plan != null)
      throw new UnsupportedOperationException("No job runs a plan of type " + plan.getClass.getName)
    director.getResults(dw, null)
  }
}
