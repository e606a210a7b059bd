/*
 * Prepares a DataFrame for CART tree building. The estimator first gives columns without ML
 * attribute metadata a default attribute based on their type. It then repeatedly runs statistics
 * collectors over the rows no row filter rule rejects, writes the results into the schema
 * metadata, and asks the factory for collectors again until it returns none. Finally it generates
 * transform rules and snapshots each column's metadata into a model. The model reapplies that
 * metadata, drops rows matched by row filters and columns matched by column filters, applies
 * per-column transforms, and marks transformed columns in their metadata.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute._
import org.apache.spark.Logging
import org.apache.spark.annotation.DeveloperApi
import org.apache.spark.ml.{Estimator, Model}
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Row}

import scala.collection.mutable

private[cart] case class DataPrepare() extends Estimator[DataPrepareModel] with Logging {

  val uid = Identifiable.randomUID("DataPrepare")

  /**
   * Each factory sits in a one-element array so the setters can replace it while the field stays a
   * val; the defaults apply until a setter is called.
   */
  private val filterRuleFactory = Array(FilterRulesFactory.default)
  private val statsCollectorFactory = Array(StatisticsCollectorFactory.default)
  private val transformRulesFactory = Array(TransformRulesFactory.default)

  /** @group setParam */
  def setFilterRuleFactory(inFilterRuleFactory: FilterRulesFactory): DataPrepare = {
    this.filterRuleFactory(0) = inFilterRuleFactory
    this
  }

  /** @group setParam */
  def setStatisticsCollectorFactory(inStatsCollectorFactory: StatisticsCollectorFactory): DataPrepare = {
    this.statsCollectorFactory(0) = inStatsCollectorFactory
    this
  }

  /** @group setParam */
  def setTransformRulesFactor(inTransformRuleFactory: TransformRulesFactory): DataPrepare = {
    this.transformRulesFactory(0) = inTransformRuleFactory
    this
  }

  /**
    * Fits a model to the input data.
    */
  override def fit(dataset: DataFrame): DataPrepareModel = {
    // Local tally of rows per partition: index 0 counts every row and index 1 counts rows that
    // passed the row filters; merge adds both counters, and the counting itself happens inline in
    // the mapPartitions below.
    class CountStatistics extends OneFieldStatistics(-1) {
      /**
        * Count the total input number and valid number
        *
        * (total number, valid number)
        */
      val count: Array[Long] = Array(0l, 0l)

      /**
        * Write out accumulate data to metadata field
        *
        * @param input the origin metadata
        * @return updated metadata
        */
      override def toMetadata(input: Metadata): Metadata = ???

      /**
        * Merge another data statistics
        *
        * @param dataStatistics the other data statistics to be added
        * @return merged data statistics
        */
      override def merge(dataStatistics: DataStatistics): this.type = {
        val other = dataStatistics.asInstanceOf[CountStatistics]
        count(0) += other.count(0)
        count(1) += other.count(1)
        this
      }

      /**
        * Update statistics
        *
        * @param row data row
        * @return the statistics updated
        */
      override def update(row: Row): this.type = ???

      override def same(dataStatistics: DataStatistics): Boolean =
        dataStatistics.isInstanceOf[CountStatistics]
    }

    // Only columns lacking ML_ATTR get a default attribute: numeric types become numeric,
    // BooleanType becomes binary, and everything else becomes nominal.
    val notSetAttr = dataset.schema
      .filter(field => !field.metadata.contains(AttributeKeys.ML_ATTR))

    val metas = notSetAttr.map(field => {
      val attribute = field.dataType match {
        case x if x.isInstanceOf[NumericType] =>
          NumericAttribute.defaultAttr
        case BooleanType =>
          BinaryAttribute.defaultAttr
        case StringType =>
          NominalAttribute.defaultAttr
        case _ => NominalAttribute.defaultAttr
      }

      (field.name -> attribute.toMetadata(field.metadata))
    })
    // The metadata is stored by replacing entries of dataset.schema.fields in place, and the
    // factory calls below generate from dataset.schema.
    metas.foreach { case (name, md) =>
      val ind = dataset.schema.fieldIndex(name)
      val field = dataset.schema.fields(ind)
      dataset.schema.fields(ind) = field.copy(metadata = md)
    }

    var statisticsCollectors = statsCollectorFactory(0).generate(dataset.schema)
    // Rule names are turned into column indices with fieldIndex, which throws if a name is not in
    // the schema.
    var filterTransformRules: Map[Int, TransformRules] =
      transformRulesFactory(0).generate(dataset.schema, true)
        .map { case (name, rule) => (dataset.schema.fieldIndex(name), rule) }

    val filterRules = filterRuleFactory(0).generate(dataset.schema)
    // Only row-level filters matter while collecting statistics; column filters are applied later
    // by the model.
    val rowFilterRule = filterRules.filter(rule => rule.isInstanceOf[RowFilterRules])

    // Each pass collects statistics with the current collectors, writes them out, and regenerates
    // the collectors from the updated schema; the loop ends only when generate returns an empty
    // collection.
    while (statisticsCollectors.nonEmpty) {
      // The broadcast value is read back at once on the driver, so the closure captures the
      // collectors themselves.
      val mapStatsCollectors = dataset.sqlContext.sparkContext.broadcast(statisticsCollectors).value
      val mapRowFilterRules = dataset.sqlContext.sparkContext.broadcast(rowFilterRule).value

      // Each partition emits (index, statistics) pairs with CountStatistics at the last index, so
      // reduceByKey merges the partial results for the same collector across partitions.
      val updateResults = dataset.mapPartitions(iter => {
        val countStatistics = new CountStatistics()
        iter.foreach(row => {
          countStatistics.count(0) += 1l
          if (!mapRowFilterRules.exists(rule => rule.asInstanceOf[RowFilterRules].filter(row))) {
            mapStatsCollectors.foreach(rule => rule.update(row))
            countStatistics.count(1) += 1l
          }
        })
        (mapStatsCollectors :+ countStatistics).zipWithIndex.map(statsWithIndex => statsWithIndex.swap).toIterator
      })
        .reduceByKey((statA, statB) => statA.merge(statB))
        .collectAsMap()
        .values
        .toArray
      // Example: 100 rows that are all rejected by row filters give count(0)=100 and count(1)=0,
      // so require fails with "No valid record in dataset!"; a non-empty partition set with no
      // rows fails with "No record in dataset!".
      val count = updateResults.find(_.isInstanceOf[CountStatistics])
      var msg = {
        if (count.get.asInstanceOf[CountStatistics].count(0) == 0) s"No record in dataset!"
        else s"No valid record in dataset!"
      }
      require(count.get.asInstanceOf[CountStatistics].count(1) > 0, msg)

      // The count tally is removed so writeOut receives only the factory's own collectors.
      val filterUpdateResult = updateResults.filter(rule => !rule.isInstanceOf[CountStatistics])
      statsCollectorFactory(0).writeOut(dataset.schema, filterUpdateResult)
      statisticsCollectors = statsCollectorFactory(0).generate(dataset.schema)
      filterTransformRules =
        transformRulesFactory(0).generate(dataset.schema, true)
          .map { case (name, rule) => (dataset.schema.fieldIndex(name), rule) }
    }

    // The final rules are generated with the flag set to false, whereas the loop used true.
    val transformRules = transformRulesFactory(0).generate(dataset.schema, false)

    // Every column's metadata after statistics, keyed by name, so the model can restore it on the
    // data it transforms.
    val updatedMetadata = dataset.schema.map(field => field.name -> field.metadata).toMap

    new DataPrepareModel(transformRules, filterRules, updatedMetadata)
  }

  /**
   * Wraps each indexed rule in a UDF and casts the result to the rule's outDataType; columns
   * without a rule are selected unchanged.
   */
  private[this] def useTransform(dataFrame: DataFrame, rules: Map[Int, TransformRules]): DataFrame = {
    val cols = dataFrame.schema.fields.zipWithIndex
      .map {
        case (field, ind) =>
          val rule = rules.get(ind)
          if (rule.isDefined) {
            val transUdf = udf {
              (data: Any) => {
                rule.get.transform(data)
              }
            }
            transUdf(dataFrame.col(field.name))
              .cast(rule.get.outDataType)
          } else {
            dataFrame.col(field.name)
          }
      }

    dataFrame.select(cols: _*)
  }

  /**
   * The new estimator receives the same factory instances as this one.
   */
  override def copy(extra: ParamMap): Estimator[DataPrepareModel] = copyValues(new DataPrepare()
    .setFilterRuleFactory(filterRuleFactory(0))
    .setStatisticsCollectorFactory(statsCollectorFactory(0))
    .setTransformRulesFactor(transformRulesFactory(0)), extra)

  @DeveloperApi
  override def transformSchema(schema: StructType): StructType = schema
}

/**
 * transformRules and updateMetas are keyed by column name and resolved to indices against each
 * dataset they are applied to.
 */
private[cart] case class DataPrepareModel(transformRules: Map[String, TransformRules],
                                          filterRules: Array[FilterRules],
                                          updateMetas: Map[String, Metadata] = Map.empty[String, Metadata]
                                         ) extends Model[DataPrepareModel] {

  val uid: String = Identifiable.randomUID("DataPrepareModel")

  /**
   * Row filters are selected once here so iteratorFilter does not retest rule types for every row.
   */
  val rowFilterRules: Array[RowFilterRules] =
    filterRules.filter(rule => rule.isInstanceOf[RowFilterRules])
      .map(rule => rule.asInstanceOf[RowFilterRules])

  /**
    * Creates a copy of this instance with a randomly generated uid
    * and some extra params. This implementation treats uid as an immutable thing thus
    * and returns a new instance. This is similar to ```shallow copy```. Subclasses should
    * override this method if the shallow copy is not sufficient for them.
    */
  override def copy(extra: ParamMap): DataPrepareModel =
    copyValues(new DataPrepareModel(transformRules, filterRules, updateMetas), extra)

  override def transform(dataset: DataFrame): DataFrame = {
    val fieldFiltered = mutable.Map.empty[String, Boolean]

    {
      val columnFilterRules = filterRules.filter(rule => rule.isInstanceOf[ColumnFilterRules])
        .map(rule => rule.asInstanceOf[ColumnFilterRules])
      // A column is marked excluded if any column filter rule matches its StructField.
      fieldFiltered ++= dataset.schema.fields.map(field =>
        (field.name, columnFilterRules.exists(rule => rule.filter(field)))
      )
    }
    val indexedExcludeColumn = fieldFiltered.map {
      case (name, excluded) =>
        val ind = dataset.schema.fieldIndex(name)
        (ind, excluded)
    }
    val indexTransRules = transformRules.map {
      case (name, rules) =>
        val ind = dataset.schema.fieldIndex(name)
        (ind, rules)
    }
    val indexMeta = updateMetas.map {
      case (name, meta) =>
        (dataset.schema.fieldIndex(name), meta)
    }
    // Restores the fitted metadata by writing into the dataset's schema fields array in place.
    indexMeta.foreach { case (i, meta) =>
      dataset.schema.fields(i) = dataset.schema.fields(i).copy(metadata = meta)
    }
    // Keeps only the columns whose excluded flag is false.
    val mapSelectedColumn = dataset.sqlContext.sparkContext.broadcast(indexedExcludeColumn)
      .value.filter(x => x._2 == false)
    val mapIndexTransRules = dataset.sqlContext.sparkContext.broadcast(indexTransRules).value

    // Per row: rows matched by a row filter are dropped, the transforms are applied by index on
    // the full row, and only then are excluded columns removed, so the rule indices still refer to
    // the input layout.
    val transDataSet = dataset.mapPartitions(iter => {
      // indices of the columns kept in the output
      val selected = mapSelectedColumn.toArray.map(x => x._1)
      iteratorFilter(iter).map(row =>
        fieldFilter(useTransform(row, mapIndexTransRules), selected)
      )
    })
    // The output schema keeps the input field order minus excluded columns, matching the order
    // fieldFilter produces.
    val transSchema = new StructType(dataset.schema.fields.filter(p => !fieldFiltered.getOrElse(p.name, false)))
    val filterOutFields = dataset.schema.fields.length - transSchema.fields.length

    // Rules for dropped columns give index -1 in the output schema and are discarded.
    val outType = transformRules.map(x =>
      (transSchema.fieldNames.indexOf(x._1), x._2.outDataType))
      .filter(_._1 >= 0)
    outType.foreach { case (i, t) =>
      transSchema.fields.update(i, writeTypeAndTransformedFlag(transSchema.fields(i), t))
    }

    dataset.sqlContext.createDataFrame(transDataSet, transSchema)

  }

  def useTransform(row: Row, rules: Map[Int, TransformRules]): Row = {

    // Example: for row (a, b, c) and a rule at index 1, changes is Map(1 -> t(b)), and the rebuilt
    // row is (a, t(b), c).
    val changes: Map[Int, Any] = rules.toArray.map { x =>
      val i = x._1
      val rule = x._2
      (i, rule.transform(row(i)))
    }.toMap

    val nRow = for (x <- 0 to row.length - 1) yield changes.getOrElse(x, row(x))
    Row.fromSeq(nRow)
  }

  def iteratorFilter(iterator: Iterator[Row]): Iterator[Row] = {
    iterator.filterNot { row: Row =>
      rowFilterRules.exists(rule => rule.filter(row))
    }
  }

  /**
   * Keeps columns in their original order, whatever the order of selected; for example, selected
   * [2, 0] on (a, b, c) gives (a, c).
   */
  def fieldFilter(row: Row, selected: Array[Int]): Row =
    Row.fromSeq(row.toSeq.zipWithIndex.filter { case (column, index) =>
      selected.indexOf(index) >= 0
    }.map(_._1))

  /**
   * Records in the nested DP_METADATA block that the field was transformed, and sets ORIGIN_TYPE
   * only if it is absent, so an earlier original type is kept; the field's type becomes outType.
   */
  private[this] def writeTypeAndTransformedFlag(structField: StructField, outType: DataType): StructField = {
    val metaStats = {
      if (structField.metadata.contains(MetadataKeys.DP_METADATA))
        structField.metadata.getMetadata(MetadataKeys.DP_METADATA)
      else
        Metadata.empty
    }
    val builder = new MetadataBuilder().withMetadata(metaStats)

    builder.putBoolean(MetadataKeys.TRANSFORMED, true)
    if (!metaStats.contains(MetadataKeys.ORIGIN_TYPE))
      builder.putString(MetadataKeys.ORIGIN_TYPE, structField.dataType.json)

    val nBuilder = new MetadataBuilder().withMetadata(structField.metadata)
    nBuilder.putMetadata(MetadataKeys.DP_METADATA, builder.build())

    structField.copy(dataType = outType, metadata = nBuilder.build())
  }

  /**
    * :: DeveloperApi ::
    *
    * Derives the output schema from the input schema.
    */
  @DeveloperApi
  override def transformSchema(schema: StructType): StructType = {
    val fieldFiltered = mutable.Map.empty[String, Boolean]
    // The fields array is cloned because applyStatistics overwrites entries of the schema it
    // receives.
    val transSchema = applyStatistics(new StructType(schema.fields.clone()))

    {
      val columnFilterRules = filterRules.filter(rule => rule.isInstanceOf[ColumnFilterRules])
        .map(rule => rule.asInstanceOf[ColumnFilterRules])

      fieldFiltered ++= transSchema.fields.map(field =>
        (field.name, columnFilterRules.exists(rule => rule.filter(field)))
      )
    }

    val seleFields = fieldFiltered.filter(p=>p._2==false).toArray.map(x=>x._1)
    // A field is kept only when its name is among the non-excluded names.
    StructType(transSchema.filterNot(p=>seleFields.indexOf(p.name)<0))
  }

  /**
   * Mutates and returns the given schema: it restores the fitted metadata and sets each
   * transformed column's type to the rule's outDataType, without the TRANSFORMED flag that
   * transform writes; any rule or metadata name missing from the schema makes fieldIndex throw.
   */
  def applyStatistics(schema: StructType): StructType = {
    val indexTransRules = transformRules.map {
      case (name, rules) =>
        val ind = schema.fieldIndex(name)
        (ind, rules)
    }

    val indexMeta = updateMetas.map {
      case (name, meta) =>
        (schema.fieldIndex(name), meta)
    }

    indexMeta.foreach { case (i, meta) =>
      schema.fields(i) = schema.fields(i).copy(metadata = meta)
    }

    val outType = indexTransRules.map(x => (x._1, x._2.outDataType))
    outType.foreach { case (i, t) => schema.fields(i) = schema.fields(i).copy(dataType = t) }
    schema
  }

}
