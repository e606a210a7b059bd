/*
 * Builds and applies a data-preparation pipeline for Spark DataFrames. DataStatistic makes
 * repeated passes over the data. In each pass every unfinished Statistic is updated row by row
 * within partitions, the partial results are merged by position, and each statistic that reaches
 * Finish is turned into column filters or row transformers. The passes stop when no statistic is
 * left unfinished, and the result is a DataTransformer holding the accumulated filters and
 * transformers. DataTransformer keeps only the columns its output schema names, runs each row
 * through the transformers in order, and drops rows that become null. The companion object
 * converts categorical encoders to and from JSON.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.dp

import org.apache.spark.ml.{Estimator, Model}
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.types.StructType
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable
import org.json4s.JsonAST.JValue

/**
 * Filters and transformers added by hand sit in the same arrays that fit appends to, so fitting
 * one instance twice keeps both runs' output.
 */
class DataStatistic extends Estimator[DataTransformer] with Serializable {
  override val uid: String = Identifiable.randomUID("DataStatistic")
  var statistics: Array[Statistic] = Array.empty
  var transformers: Array[RowTransformer] = Array.empty
  var filters: Array[ColumnTransformer] = Array.empty

  def addStatistic(stats: Statistic): this.type = {
    statistics = statistics ++ Array(stats)
    this
  }

  def addRowTransformer(transformer: RowTransformer): this.type = {
    transformers ++= Array(transformer)
    this
  }

  def addColumnFilter(filter: ColumnTransformer): this.type = {
    filters ++= Array(filter)
    this
  }

  override def fit(dataset: DataFrame): DataTransformer = {
    var stats = statistics
    // Statistics already finished for the schema alone are converted before any data pass, so the
    // loop scans data only when something is still unfinished.
    stats = updateStatistic(stats.zipWithIndex.map(_.swap).toMap, dataset.schema)
    while(!stats.isEmpty) {
      val statisticsBc = dataset.rdd.sparkContext.broadcast(stats).value
      val schemaBc = dataset.rdd.sparkContext.broadcast(dataset.schema).value
      // Each task updates its own copy of the captured statistics, then emits them keyed by
      // position so reduceByKey merges partial results of the same statistic across partitions.
      val reduceStats = dataset.mapPartitions(points => {
        points.foreach(row => {
          statisticsBc.foreach(localStat => {
            localStat.update(row)
          })
        })
        statisticsBc.zipWithIndex.map(_.swap).iterator
      }).reduceByKey(_.merge(_))

      // Merged statistics refresh their state on executors before collection; updateStatistic
      // refreshes them again on the driver and returns only those still unfinished, which decides
      // whether another pass runs.
      val globalStats = reduceStats.map(x=>{
        x._2.refreshState(schemaBc)
        x
      }).collectAsMap()

      stats = updateStatistic(globalStats.toMap, dataset.schema)
    }
    new DataTransformer(filters, transformers)
  }

  /**
   * Map keys serve only for merging; unfinished statistics are repacked into a new array, so
   * positions are reassigned each pass. A produced transformer matching none of the three cases
   * throws a MatchError.
   */
  def updateStatistic(stats: Map[Int, Statistic], schema: StructType): Array[Statistic] = {
    var result: Array[Statistic] = Array.empty
    for (elem <- stats) {
      val stat = elem._2
      val state = stat.refreshState(schema)
      if (state == StatisticState.Finish) {
        stat.toTransformers(schema).foreach {
          case transformer: ValueTransformer =>
            transformers ++= Array(transformer)
          case transformer: RowTransformer =>
            transformers ++= Array(transformer)
          case transformer: ColumnTransformer =>
            filters ++= Array(transformer)
        }
      } else {
        result ++= Array(stat)
      }
    }
    result
  }

  override def transformSchema(schema: StructType): StructType = {
    schema
  }

  override def copy(extra: ParamMap): DataStatistic = copyValues(new DataStatistic, extra)

}

class DataTransformer(var filters: Array[ColumnTransformer],var transforms: Array[RowTransformer]) extends Model[DataTransformer] with Serializable {

  override val uid: String = Identifiable.randomUID("DataTransformer")
  var isOptimized :Boolean = false
  /**
   * The schema flows through every filter and then every transformer, so a column dropped by a
   * filter is already absent when transformers see the schema.
   */
  override def transformSchema(schema: StructType): StructType = {
    var newSchema = schema
    filters.foreach(filter => {
      newSchema = filter.transformSchema(newSchema)
    })
    transforms.foreach(transform => {
      newSchema = transform.transformSchema(newSchema)
    })
    newSchema
  }

  def schemaNames(schema: StructType): Array[String] = {
    schema.fields.map(_.name)
  }

  /**
   * Gives, for each output field, its position in the input schema by name, the shape
   * normalTransfer expects for fieldsIndexs.
   */
  def schemaIndices(newSchema: StructType, schema: StructType): Array[Int] = {
    newSchema.fields.map(x =>MetaUtils.indexOf(x.name, schema))
  }

  override def copy(extra: ParamMap): DataTransformer = copyValues(new DataTransformer(filters, transforms), extra)

  /**
   * Only MatchField transformers whose field is not found (matchField returns -1) are removed; all
   * others are kept in order.
   */
  def replaceFiltered(schema: StructType): Array[RowTransformer] = {
    transforms.filter({
      case t:MatchField => {
        var remain = true
        val idx = t.matchField(schema)
        if (idx == -1)
          remain = false
        remain
      }
      case _ => true
    })
  }

  /**
   * Works on the argument, not the field, and returns the result, so the caller must store it.
   * Runs of ValueTransformers are emitted before the next other transformer, keeping input order:
   * [V1, V2, R, V3] gives [V1, V2, R, V3]. Setting isOptimized makes transform use
   * optimizedTransfer.
   */
  def optimize(transforms: Array[RowTransformer]): Array[RowTransformer] = {
    var result:List[RowTransformer] = Nil
    var valueTransformers:List[ValueTransformer] = Nil
    var index = 0
    for( index <- 0 until transforms.length){
      val x = transforms(index)
      if (x.isInstanceOf[ValueTransformer]){
        valueTransformers = valueTransformers :+ x.asInstanceOf[ValueTransformer]
      }else{
        if(valueTransformers.length > 0) {
          valueTransformers.sortBy(_.idx)
          result = result ::: valueTransformers
        }

        valueTransformers = Nil
        result = result :+ x
      }
    }
    // Keep value transformers that follow the last row transformer
    if(valueTransformers.length > 0)
      result = result ::: valueTransformers
    isOptimized = true
    result.toArray
  }

  def clearNonEncoder(): Unit = {
    transforms = transforms.filter(x => x.isInstanceOf[CategoricalEncoder])
  }

  /**
   * With isFiltered false the row is first projected onto fieldsIndexs. A null from any
   * transformer stops the chain and is returned, and transform later drops it.
   */
  def normalTransfer(row: Row, isFiltered:Boolean = false, fieldsIndexs: Array[Int] = null): Row = {
    var t: Row = row
    // Filtering input columns
    if (!isFiltered){
      val seq = fieldsIndexs.map(index => row(index)).toSeq
      t = Row.fromSeq(seq)
    }
    // Apply all transformers to row
    var i = 0
    while(t != null && i < transforms.length){
      val transformer = transforms(i)
      t = transformer.transform(t)
      i += 1
    }
    t
  }

  /**
   * Consecutive ValueTransformers edit one copied value array in place at their idx, and a Row is
   * rebuilt only before a row-level transformer or at the end. Example: [V at 0, V at 2, R] copies
   * the row once, changes slots 0 and 2, wraps them, then calls R.
   */
  def optimizedTransfer(row: Row): Row = {
    var t: Any = row
    var i = 0
    var needCreate : Boolean = true
    var values: Array[Any] = null
    while(t != null && i < transforms.length){
      val transformer = transforms(i)
      if(transformer.isInstanceOf[ValueTransformer]){
        val valueTransformer =transformer.asInstanceOf[ValueTransformer]
        // t must be instance of Row
        if(needCreate){
          values = t.asInstanceOf[Row].toSeq.toArray
          needCreate = false
        }

        val idx=valueTransformer.idx
        values(idx) = valueTransformer.transform(values(idx))
      }else {
        // values is non-null only if a value step ran since the last row step, so unchanged rows
        // are passed on as they are.
        if(values != null)
          t=new org.apache.spark.sql.catalyst.expressions.GenericRow(values)
        t = transformer.transform(t.asInstanceOf[Row])
        values = null
        needCreate = true
      }
      i += 1
    }
    if(values != null)
      t = new org.apache.spark.sql.catalyst.expressions.GenericRow(values)
    t.asInstanceOf[Row]
  }

  override def transform(dataset: DataFrame): DataFrame = {
    val newSchema = transformSchema(dataset.schema)
      // Filtering input columns firstly
    val fields = schemaNames(newSchema)
    // Projects to the output schema's columns by name and in its order; an empty field list makes
    // head throw.
    val filtered = dataset.select(fields.head, fields.tail: _*)

      // Overwrites the model's transformer list, so later calls see the pruned list.
      transforms = replaceFiltered(filtered.schema)
      val transformed = filtered.mapPartitions(points => {
        points.map(row => {
          if(isOptimized){
            optimizedTransfer(row)
          }else{
            // isFiltered is true because the select already projected the columns, so no index
            // array is needed.
            normalTransfer(row,true)
          }
        })
      })

    // Rows nulled by a transformer are removed before the DataFrame is rebuilt with the computed
    // schema.
    dataset.sqlContext.createDataFrame(transformed.filter(x => x != null), newSchema)
  }

  /**
   * Same filtering as clearNonEncoder, but returns this for chaining.
   */
  def toEncodeTransformer(): DataTransformer = {
    transforms = transforms.filter(x=>x.isInstanceOf[CategoricalEncoder])
    this
  }

  /**
   * Linear search that returns the first transformer with that name, or null if none matches.
   */
  def getEncoder(name : String):Encoder = {
    for (t <- transforms){
      val encoder = t.asInstanceOf[Encoder]
      if(encoder.name == name)
        return encoder
    }
    null
  }

  def removeEncoder(name : String):Unit = {
    transforms = transforms.filter(x=>x.asInstanceOf[Encoder].name != name)
  }
}
object DataTransformer extends Serializable {
  def jValueEncode(transformer: RowTransformer):JValue = {
    import org.json4s._
    import org.json4s.JsonDSL._
    import org.json4s.jackson.JsonMethods._
    var json: JObject = null
    transformer match{
      case x: CategoricalEncoder =>
        // A categorical encoder becomes an object with its name and its values as a list.
        json = ("name" -> x.name) ~ ("values" -> x.values.toList)
      case x: ContinuousEncoder => null
    }
    render(json)
  }

  /**
   * Only a JSON array is accepted, and each element is decoded as a CategoricalEncoder in order;
   * any other JValue throws.
   */
  def jValueDecode(jValue: JValue, schema: StructType):Array[RowTransformer] = {
    import org.json4s._
    import scala.collection.mutable.ListBuffer
    implicit val formats = DefaultFormats
    val transforms = new ListBuffer[RowTransformer]()

    jValue match {
      case JArray(children)=> for(w <- children){
        transforms.append(decodeValue(w, schema))
      }
      case _ =>{
        throw new IllegalArgumentException("Cannot decode JValue to StructType.")}
    }

    transforms.toArray
  }

  def decodeValue(jValue: JValue, schema: StructType): CategoricalEncoder = {
    import org.json4s._

    implicit val formats = DefaultFormats
    // Extraction with DefaultFormats throws if name or values is missing or has the wrong type.
    val name = (jValue \ "name").extract[String]
    val values = (jValue \ "values").extract[Array[String]]

    new CategoricalEncoder(name, schema ,values)
  }
}
