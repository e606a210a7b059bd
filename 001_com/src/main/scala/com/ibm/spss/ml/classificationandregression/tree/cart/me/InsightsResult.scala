/*
 * Serializable holder bundling insight results: variable importance keyed by integer index, leaf
 * grouping statistics, target class analysis and overall interestingness, each exposed through a
 * read-only accessor.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.qualara.ac.acmath.output.TargetClassAnalysis

class InsightsResult(
    vi: Map[Int, Double],
    gl: GroupingLeafStatistic,
    tca: TargetClassAnalysis,
    oi: OverallInterestingness) extends Serializable {
  def groupingLeaf: GroupingLeafStatistic = gl

  def variableImportance: Map[Int, Double] = vi

  def targetClassAnalysis: TargetClassAnalysis = tca

  def overallInterestingness: OverallInterestingness = oi
}
