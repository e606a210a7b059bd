/*
 * Fits and applies a data-preparation step for Spark DataFrames. The estimator makes repeated
 * passes over the data: in each pass, rows go through the current transform rules, statistics
 * collectors are updated and merged, and the results go to the collector factory, until that
 * factory generates no more collectors. It then asks the factories for the final filter and
 * transform rules and captures each field's metadata into a model. The model drops rows matched by
 * row filter rules, transforms values, drops columns matched by column filter rules, and rewrites
 * output types and metadata to match.
 */
package com.ibm.spss.ml.dp

import org.apache.spark.ml.param._
import org.apache.spark.sql._
import org.apache.spark.ml.{Estimator, Model}
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.Logging
import org.apache.spark.annotation.DeveloperApi
import org.apache.spark.sql.types.{DataType, Metadata, MetadataBuilder, StructField, StructType}

case class DataPrepare() extends Estimator[DataPrepareModel] with Logging {

  override val uid = Identifiable.randomUID("ClassificationAndRegressionTree")

  /**
    * FilterRuleFactory
    */

  private val filterRuleFactory: Array[FilterRulesFactory] = Array(FilterRulesFactory.default)
  /**
   * Each factory sits in a one-element array so a setter can replace it while the field stays a
   * val; the setter returns this for chaining.
   */
  def setFilterRuleFactory(inFilterRuleFactory: FilterRulesFactory): DataPrepare = {
    filterRuleFactory(0) = inFilterRuleFactory
    this
  }

  /**
    * StatisticsCollectorFactory
    */
  private val statsCollectorFactory: Array[StatisticsCollectorFactory] =
    Array(StatisticsCollectorFactory.default)
  def setStatisticsCollectorFactory(inStatsCollectorFactory: StatisticsCollectorFactory): DataPrepare = {
    statsCollectorFactory(0) = inStatsCollectorFactory
    this
  }

  /**
    * TransformRuleFactory
    */
  private val transformRulesFactory: Array[TransformRulesFactory] = Array(TransformRulesFactory.default)
  def setTransformRulesFactor(inTransformRuleFactory: TransformRulesFactory): DataPrepare = {
    transformRulesFactory(0) = inTransformRuleFactory
    this
  }

  override def fit(dataset: DataFrame): DataPrepareModel = {
    // Transform rules are rekeyed from column name to column position with fieldIndex, which
    // throws if a rule names a column not in the schema.
    var statisticsCollectors: Array[DataStatistics] = statsCollectorFactory(0).generate(dataset.schema)
    var filterTransformRules: Map[Int, TransformRules] =
      transformRulesFactory(0).generate(dataset.schema).map(x => (dataset.schema.fieldIndex(x._1), x._2))
    // Collect statistics repeatedly until the factory asks for no more collectors
    while (statisticsCollectors.nonEmpty) {
      // The loop ends only when generate returns an empty array, and writeOut runs before the next
      // generate, so each pass's results reach the factory before it decides on more collectors.
      val mapStatsCollectors = dataset.sqlContext.sparkContext.broadcast(statisticsCollectors).value
      val mapFittingTransformRules = dataset.sqlContext.sparkContext.broadcast(filterTransformRules).value

      val updateResults =
        // Each partition feeds every transformed row to every collector, then emits (position,
        // collector) pairs; reduceByKey merges same-position collectors, so two partitions with
        // three collectors give six pairs reduced to three.
        dataset.mapPartitions(iter => {
          while (iter.hasNext) {
            val row = iter.next()
            mapStatsCollectors.foreach(p => p.update(useTransform(row, mapFittingTransformRules)))
          }
          mapStatsCollectors.zipWithIndex.map(_.swap).toIterator
        }).reduceByKey {
            case (a, b) => a.merge(b)
          }
          .collectAsMap()
          .values
          .toArray
      statsCollectorFactory(0).writeOut(dataset.schema, updateResults)

      statisticsCollectors = statsCollectorFactory(0).generate(dataset.schema)
      filterTransformRules =
        transformRulesFactory(0).generate(dataset.schema).map(x => (dataset.schema.fieldIndex(x._1), x._2))
    }
    val filterRules: Array[FilterRules] = filterRuleFactory(0).generate(dataset.schema)
    val transformRules: Map[String, TransformRules] = transformRulesFactory(0).generate(dataset.schema)
    val updatedMetadata: Map[String, Metadata] = dataset.schema.map(p => (p.name, p.metadata)).toMap
    new DataPrepareModel(transformRules, filterRules, updatedMetadata)
  }

  def useTransform(row: Row, rules: Map[Int, TransformRules]) = {
    // Only positions with a rule change: rules {1 -> r} on row (a, b, c) give (a, r.transform(b),
    // c).
    val changes: Map[Int, Any] = rules.map(x => (x._1, x._2.transform(row(x._1))))
    val nRow: Seq[Any] = for (x <- 0 to row.length - 1) yield changes.getOrElse(x, row(x))
    Row.fromSeq(nRow)
  }

  /**
   * The copy gets the same three factories, so a copied estimator fits the same way.
   */
  override def copy(extra: ParamMap): Estimator[DataPrepareModel] = copyValues(new DataPrepare()
    .setFilterRuleFactory(filterRuleFactory(0))
    .setStatisticsCollectorFactory(statsCollectorFactory(0))
    .setTransformRulesFactor(transformRulesFactory(0)), extra)

  @DeveloperApi
  override def transformSchema(schema: StructType): StructType = {
    // Fitting adds no columns, so the input schema is returned as is.
    return schema
  }
}

case class DataPrepareModel(
    transformRules: Map[String, TransformRules],
    filterRules: Array[FilterRules], updateMetas: Map[String, Metadata] = Map.empty[String, Metadata])
    extends Model[DataPrepareModel] {

  override val uid = Identifiable.randomUID("ClassificationAndRegressionTreeModel")

  override def copy(extra: ParamMap) = copyValues(new DataPrepareModel(transformRules, filterRules, updateMetas), extra)


  /**
    * Transform the input DataFrame with a schema
    * @param dataset Input dataset
    * @return transformed output dataset
    */
  override def transform(dataset: DataFrame): DataFrame = {
    /*
     * PreFilter out the discard features
     */
    val fieldFiltered = scala.collection.mutable.Map[String, Boolean]()
    // A field is excluded when any column filter rule returns true for its StructField.
    val columnFilterRules = filterRules.collect { case p: ColumnFilterRules => p }
    fieldFiltered ++= dataset.schema.fields.map { x: StructField => (x.name, columnFilterRules.exists(p => p.filter(x))) }
    val indexedExcludeColumn: scala.collection.mutable.Map[Int, Boolean] =
      fieldFiltered.map(x => (dataset.schema.fieldIndex(x._1), x._2))
    val indexTransRules: Map[Int, TransformRules] =
      transformRules.map(x => (dataset.schema.fieldIndex(x._1), x._2))
    val indexMeta: Map[Int, Metadata] = updateMetas.map(x => (dataset.schema.fieldIndex(x._1), x._2))
    // Stored metadata is written straight into the input schema's field array.
    indexMeta.foreach(x => dataset.schema.fields(x._1) = dataset.schema.fields(x._1).copy(metadata = x._2))
    // Only positions not marked excluded are kept for output.
    val mapSelectedColumn = dataset.sqlContext.sparkContext.broadcast(indexedExcludeColumn).value.filter(p => p._2 == false)
    val mapIndexTransRules = dataset.sqlContext.sparkContext.broadcast(indexTransRules).value

    val transDataSet = dataset.mapPartitions { iter =>
      {
        val selected = mapSelectedColumn.toArray.map(x => x._1)
        // Row filtering runs on the untransformed row, before transforms are applied and excluded
        // columns dropped.
        iteratorFilter(iter).map(x => fieldFilter(useTransform(x, mapIndexTransRules), selected))
      }
    }
    transDataSet.cache
    // Kept fields retain their input order, matching fieldFilter's value order.
    val transSchema = new StructType(dataset.schema.fields.filter(p => !fieldFiltered.getOrElse(p.name, false)))
    val filterOutFields = dataset.schema.fields.length - transSchema.fields.length

    // Types are placed by position in the filtered schema; rules for dropped columns give index -1
    // and are removed.
    val outType: Map[Int, DataType] = transformRules.map(x => (transSchema.fieldNames.indexOf(x._1), x._2.outDataType))
      .filter(_._1 >= 0)
    outType.foreach(x => {
      transSchema.fields(x._1) = writeTypeAndTransformedFlag(transSchema.fields(x._1), x._2)
    })

    dataset.sqlContext.createDataFrame(transDataSet, transSchema)
  }

  def useTransform(row: Row, rules: Map[Int, TransformRules]) = {
    // Same replacement as the estimator's version; rules {0 -> r} on (x, y) give (r.transform(x),
    // y).
    val changes: Map[Int, Any] = rules.toArray.map(x => (x._1, x._2.transform(row(x._1)))).toMap
    val nRow: Seq[Any] = for (x <- 0 to row.length - 1) yield changes.getOrElse(x, row(x))
    Row.fromSeq(nRow)
  }

  def iteratorFilter(iterator: Iterator[Row]): Iterator[Row] = {
    // A row is dropped if any row filter rule returns true for it; with no row rules every row
    // passes.
    iterator.filterNot(p => rowFilterRules.exists(y => y.filter(p)))
  }

  def fieldFilter(row: Row, selected: Array[Int]): Row = {
    // Values keep their row order whatever the order of selected: row (a, b, c) with selected [2,
    // 0] gives (a, c).
    Row.fromSeq(row.toSeq.zipWithIndex.filter(p => selected.indexOf(p._2) >= 0).map(_._1))
  }

  // Sets the output type and marks the field as transformed, keeping its original type in the metadata
  private[this] def writeTypeAndTransformedFlag(structField: StructField, outType: DataType): StructField = {
    // The prepare-specific block is read from the field's metadata when present, so earlier
    // entries in it survive.
    val metaStats =
      if (structField.metadata.contains(MetadataKeys.DP_METADATA)) structField.metadata.getMetadata(MetadataKeys.DP_METADATA)
      else Metadata.empty
    val builder = new MetadataBuilder().withMetadata(metaStats)
    builder.putBoolean(MetadataKeys.TRANSFORMED, true)
    builder.putString(MetadataKeys.ORIGIN_TYPE, structField.dataType.json)
    // Other top-level metadata keys stay, and the updated block replaces the old one under the
    // same key.
    val nBuilder = new MetadataBuilder().withMetadata(structField.metadata)
    nBuilder.putMetadata(MetadataKeys.DP_METADATA, builder.build())
    structField.copy(dataType = outType, metadata = nBuilder.build())
  }

  /**
   * Row filter rules are picked out once when the model is built and reused for every partition.
   */
  val rowFilterRules: Array[RowFilterRules] = filterRules.collect { case p: RowFilterRules => p }

  /**
    * :: DeveloperApi ::
    *
    * Derives the output schema from the input schema.
    */
  @org.apache.spark.annotation.DeveloperApi
  override def transformSchema(schema: StructType): StructType = {
    val fieldFiltered = scala.collection.mutable.Map[String, Boolean]()
    // The field array is cloned, so applyStatistics writes into the copy rather than the caller's
    // schema.
    val transSchema = applyStatistics(new StructType(schema.fields.clone()))
    val columnFilterRules = filterRules.collect { case p: ColumnFilterRules => p }
    fieldFiltered ++= transSchema.fields.map { x: StructField => (x.name, columnFilterRules.exists(p => p.filter(x))) }
    // seleFields holds the names of fields no column rule excludes; the filterNot keeps only those
    // names.
    val seleFields = fieldFiltered.filter(p => p._2 == false).toArray.map(x => x._1)
    StructType(transSchema.filterNot(x => seleFields.indexOf(x.name) < 0))
  }

  /**
   * The given schema's field array is changed in place: stored metadata first, then each
   * transformed column's output type, and the same schema object is returned.
   */
  def applyStatistics(schema: StructType): StructType = {
    val indexTransRules: Map[Int, TransformRules] =
      transformRules.map(x => (schema.fieldIndex(x._1), x._2))
    val indexMeta: Map[Int, Metadata] = updateMetas.map(x => (schema.fieldIndex(x._1), x._2))
    indexMeta.foreach(x => schema.fields(x._1) = schema.fields(x._1).copy(metadata = x._2))
    val outType: Map[Int, DataType] = indexTransRules.map(x => (x._1, x._2.outDataType))
    outType.foreach(x => schema.fields(x._1) = schema.fields(x._1).copy(dataType = x._2))
    schema
  }
}
