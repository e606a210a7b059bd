package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import org.apache.spark.sql.types.StructType

/* Factory to generate a list of column filters */
private[cart] abstract class FilterRulesFactory extends Serializable {

  /**
   * Discover field that should be filtered out.
   */
  def generate(schema: StructType): Array[FilterRules]
}

private[cart] object FilterRulesFactory extends Serializable {

  /* Default filter rules */
  def default: FilterRulesFactory = {
    // Returns no filters, so every row and every column is kept.
    new FilterRulesFactory {
      def generate(schema: StructType): Array[FilterRules] = Array.empty[FilterRules]
    }
  }
}

/**
 * Factory to generate column statistics and update Metadata
 */
private[cart] abstract class StatisticsCollectorFactory extends Serializable {

  /**
   * Generate statistics collectors for the dataset.
   *
   * @param schema dataset schema
   * @return Array of Statistics corresponding to each column.
   *
   */
  def generate(schema: StructType): Array[DataStatistics]

  /**
   * Update feature fields Metadata.
   *
   * This is invoked if Statistics are collected and dataset schema needs update.
   *
   * @param schema dataset schema
   * @param stats array of statistics
   */
  def writeOut(schema: StructType, stats: Array[DataStatistics]): Unit
}

private[cart] object StatisticsCollectorFactory extends Serializable {

  /* Default statistics collector */
  def default: StatisticsCollectorFactory = {
    // Collects no statistics, and writeOut leaves the schema unchanged.
    new StatisticsCollectorFactory {
      /* Generate */
      def generate(schema: StructType): Array[DataStatistics] = Array.empty[DataStatistics]

      /* Write out */
      def writeOut(schema: StructType, stats: Array[DataStatistics]) {
        // Do nothing
      }
    }
  }
}

/* Factory to generate a list of column data rules (Transforms) */
private[cart] abstract class TransformRulesFactory extends Serializable {

  /**
   * Rules for a data transformation.
   *
   * @param schema dataset schema
   * @param collectStatsStep true denotes that transform rules are generated in the step of collecting statistics.
   *
   * @return data transformation rules keyed by column.
   *
   */
  def generate(schema: StructType,
               collectStatsStep: Boolean = false): Map[String, TransformRules]

}

private[cart] object TransformRulesFactory extends Serializable {

  /* Default transform rules */
  def default: TransformRulesFactory = {
    new TransformRulesFactory {
      def generate(schema: StructType,
                   collectStatsStep: Boolean = false): Map[String, TransformRules] =
        // An empty map means no column is transformed.
        Map.empty[String, TransformRules]
    }
  }
}
