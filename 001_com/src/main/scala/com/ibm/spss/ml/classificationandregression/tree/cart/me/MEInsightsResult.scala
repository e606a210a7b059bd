/*
 * Bundles the outcome of one tree evaluation: the three statistics, the optional target class
 * analysis and the interestingness scores, each exposed through a read-only accessor.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import com.qualara.ac.acmath.output.TargetClassAnalysis

class MEInsightsResult(em: EvaluationStatistic, gl: GroupingLeafStatistic, vi: VariableImportanceStat, tca: TargetClassAnalysis, oi: OverallInterestingness) {

  def evaluation: EvaluationStatistic = em
  def groupingLeaf: GroupingLeafStatistic = gl
  def variableImportance: VariableImportanceStat = vi
  def targetClassAnalysis: TargetClassAnalysis = tca
  def treeInterestingness: OverallInterestingness = oi

  override def toString(): String = {
    // tca is null for regression targets, so it prints as NULL.
    val tcsStr = if (tca == null) "NULL" else tca.toString()
    "MEInsightsResult( em = " + em.toString() + ", gl = " + gl.toString() + ", vi = " + vi.toString() + ", tca =" + tcsStr + ", oi = " + oi.toString()
  }

}
