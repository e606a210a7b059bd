/*
 * Read-only view exposing the merged classification table and grouping-leaf result from an
 * evaluation.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.me

class MeAndInsightsResult(em: EvaluationMeasures, gl: GroupingLeafStatistics) {
  def getClassificationTable: Option[ClassificationTable] = {
    em.classificationTable
  }
  def groupingLeaf: GroupingLeafResult = {
    gl.getGroupingLeaf
  }
}
