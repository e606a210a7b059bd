/*
 * Bundles variable importance by index, a leaf grouping statistic, unusual leaf nodes, an optional
 * target class analysis and an overall interestingness value, and exposes each through an
 * accessor; the companion apply only forwards to the constructor.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

private[cart] class InsightResult(
    vi: Map[Int, Double],
    gl: GroupingLeafStatistic,
    uln: UnusualLeafNodes,
    tca: Option[CARTTargetClassAnalysis],
    oi: OverallInterestingness
    ) {
  def groupingLeaf = gl
  def variableImportance = vi
  def targetClassAnalysis = tca
  def overallInterestingness = oi
  def unusalLeafNodes = uln
}

private[cart] object InsightResult {
  def apply(
    vi: Map[Int, Double],
    gl: GroupingLeafStatistic,
    uln: UnusualLeafNodes,
    tca: Option[CARTTargetClassAnalysis],
    oi: OverallInterestingness
    ) = {
    new InsightResult(vi, gl, uln, tca, oi)
  }
}
