/*
 * Builds a Min or Max statistic, chosen by name, for field idx of schema.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.sql.types._

object StatisticFactory {
  def getStatistic(name: String, schema: StructType, idx: Int): Statistic = {
    // Any other name, including null, throws a MatchError.
    name match {
      case "min" => new Min(idx, schema)
      case "max" => new Max(idx, schema)
    }
  }
}
