/*
 * Trains a C5 classification tree from a DataFrame as a Spark ML Estimator and returns a C5Model.
 * train optionally expands a vector features column into fields and marks nominal fields as
 * encoded. It then validates the role settings and fits a data-preparation transformer made of
 * statistics, row filters and a target encoder. Next it builds C5Metadata, turns rows into a
 * cached LabeledPoint RDD and fills in the weight totals, all of which run needs. run grows the
 * tree breadth-first from a queue of LearningNodes, taking memory-bounded batches: records are
 * binned into one StatMatrix per node, merged with reduceByKey, and the best split per node is
 * chosen on the executors and collected to the driver. The grown tree is then pre-pruned, pruned
 * and has its thresholds snapped to cut points before conversion into the model with its
 * classification table.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5

import scala.collection.mutable
import scala.collection.mutable.{ ArrayBuffer, ArrayBuilder, ListBuffer }

import org.apache.spark.Logging
import org.apache.spark.ml.Estimator
import org.apache.spark.ml.attribute.Attribute
import org.apache.spark.ml.param.{ Param, ParamMap }
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.mllib.linalg.Vectors
import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types._

import com.ibm.spss.ml.VectorTransform
import com.ibm.spss.ml.attribute
import com.ibm.spss.ml.attribute.{BinaryAttribute, NominalAttribute, NumericAttribute, UnresolvedAttribute}
import com.ibm.spss.ml.classificationandregression.tree.c5.base._
import com.ibm.spss.ml.classificationandregression.tree.c5.base.Aggregator._
import com.ibm.spss.ml.classificationandregression.tree.c5.base.LearningNode.splitNode
import com.ibm.spss.ml.classificationandregression.tree.c5.dp._
import com.ibm.spss.ml.classificationandregression.tree.c5.evaluator.SplitResult
import com.ibm.spss.ml.classificationandregression.tree.c5.matrix.StatMatrix
import com.ibm.spss.ml.classificationandregression.tree.c5.me.MeAndInsightsBase
import com.ibm.spss.ml.classificationandregression.tree.c5.metadata._
import com.ibm.spss.ml.classificationandregression.tree.c5.params._
import com.ibm.spss.ml.classificationandregression.tree.c5.prune._
import com.ibm.spss.ml.classificationandregression.tree.c5.stoprule._
import com.ibm.spss.ml.common.params.ProcessCommonRoles
import com.ibm.spss.ml.utils.{ SPSSDefaultParamsReadable, SPSSDefaultParamsWritable }

/**
 * Class building C5
 */

case class C5(override val uid: String = Identifiable.randomUID("ClassificationAndRegressionTree")) extends Estimator[C5Model]
  with ProcessCommonRoles with VectorTransform with C5Params with SPSSDefaultParamsWritable with Logging {

  /**
   * Spark's two-argument transformSchema delegates to the one-argument override below, which
   * returns the schema unchanged. copyValues then copies this estimator's params onto the trained
   * model.
   */
  override def fit(dataset: DataFrame): C5Model = {
    val schema = transformSchema(dataset.schema, logging = true)
    copyValues(train(dataset, schema).setParent(this))
  }

  protected def train(dataset: DataFrame, schema: StructType): C5Model = {

    // An empty attribute array means no vector column was expanded, and that flag steers both the
    // role handling and the metadata build below.
    val (changedDF, attrs) = transformVector(dataset)

    var vectorInputs = false
    if (attrs.nonEmpty) {
      // When a vector was expanded, the input list becomes the names of the expanded attributes
      // instead of roles taken from the schema.
      this.setInputFieldList(attrs.map(x => x.name.get))
      vectorInputs = true
    } else {
      processRoles(changedDF.schema)
    }
    if (vectorInputs) {
      // handleLabelFeatures writes into the fields array of the schema it is given, so nominal
      // fields carry dp_isEncoded before dataPreparation reads that flag.
      changedDF.schema.foreach(handleLabelFeatures(_, changedDF.schema))
    }
    if (C5.isDebug) {
      changedDF.printSchema()
      changedDF.show
    }

    // Runs before dataPreparation, so a wrong or reused field name fails here rather than partway
    // through the statistics pass.
    validateSettings(changedDF.schema)
    val transformer = dataPreparation(changedDF, changedDF.schema)
    val transformed = transformer.transform(changedDF)
    if (C5.isDebug) {
      println("after dp---------------")
      transformed.printSchema()
      transformed.show
    }

    // validateSettings has already rejected a target missing from this schema, so validate can
    // index it directly.
    validate(changedDF.schema, changedDF)

    val metadata: C5Metadata = C5Metadata.buildMetadata(transformed, this, changedDF.schema, vectorInputs)
    val rdd = C5.toRDD(transformed, changedDF.schema, metadata)
    // The RDD is cached because calcWeights makes one pass over it and run makes one pass per
    // batch of nodes, plus pruning and evaluation.
    rdd.cache()
    // Fills averageWeight, weightMul and the case count on metadata. The require below and all
    // split scoring depend on those values, so this must come first.
    C5.calcWeights(rdd, metadata)

    // A zero total frequency weight stops training here.
    require(metadata.caseCount > 0, "Empty data is not allowed.")

    val model = run(rdd, metadata, transformer, changedDF.schema)
    rdd.unpersist()
    model
  }

  private[this] def transformVector(df: DataFrame) = {
    // The lookup uses a Param named featuresCol owned by this estimator; when no value is set, the
    // empty default sends the frame through unchanged.
    val inputFeaturesCol = extractParamMap().getOrElse[String](new Param[String](this, "featuresCol", ""), "")

    if (inputFeaturesCol.nonEmpty && df.schema.exists(x => x.name.equals(inputFeaturesCol))
      && df.schema(inputFeaturesCol).dataType.equals(new org.apache.spark.mllib.linalg.VectorUDT)) {

      // The names of the other role fields are handed to vector2row together with the vector
      // column.
      val otherFields: Array[String] = getOtherFieldInputs(extractParamMap())
      vector2row(df, inputFeaturesCol, otherFields)
    } else {
      (df, Array.empty[Attribute])
    }
  }

  /**
   * Collects every non-empty String value of a param whose name ends in "Field", plus every
   * element of Array[String] params ending in "FieldList" except inputFieldList. For example,
   * targetField "y", freqField "" and an empty list give Array("y"). Duplicates are kept, and the
   * order follows ParamMap.toSeq.
   */
  private[this] def getOtherFieldInputs(pm: ParamMap): Array[String] = {
    val fields = ArrayBuilder.make[String]
    pm.toSeq foreach { pp =>
      val name = pp.param.name
      if (name.endsWith("Field") && pp.value.isInstanceOf[String]) {
        val v: String = pp.value.asInstanceOf[String]
        if (!v.isEmpty()) {
          fields += v
        }
      } else if (name.endsWith("FieldList") && !name.equals("inputFieldList") && pp.value.isInstanceOf[Array[String]]) {
        val v: Array[String] = pp.value.asInstanceOf[Array[String]]
        if (!v.isEmpty) {
          v.foreach(i => fields += i)
        }
      }
    }
    fields.result()
  }

  /**
   * Validate the target setting in C5 algorithm.
   */
  private def validate(schema: StructType, dataset: DataFrame): Unit = {
    val idx = MetaUtils.indexOf(getTargetField, schema)
    val field = schema(idx)
    val attribute = com.ibm.spss.ml.attribute.Attribute.fromStructField(field)
    require(attribute.isNominal, "Continuous target is not allowed.")

    // values is an Option of the category labels; a non-nominal, non-binary attribute is rejected
    // here even though isNominal passed.
    val values = attribute match {
      case nominal: NominalAttribute => nominal.values
      case binary: BinaryAttribute => binary.values
      case _ => throw new NoSuchElementException("The attribute is not supported")
    }
    if (getTargetClass != null && !getTargetClass.equals("")) {
      // A non-empty TargetClass must be one of the target's category values, when they are known.
      require(values.forall(_.contains(getTargetClass)), "TargetClass is invalidate")
    }
  }

  /**
   * The parameters' setting validation for C5.
   */
  private def validateSettings(schema: StructType): Unit = {
    // mapFields records every role field claimed so far, in the order target, inputs, frequency,
    // analysis weight. The first field that appears twice raises an error. For example, target "y"
    // with inputs ("a", "y") fails on "y" as an input.
    val mapFields = new ArrayBuffer[String]
    var target = getTargetField
    var targetIdx = MetaUtils.indexOf(target, schema)
    mapFields.append(target)
    if (targetIdx == -1) throw new IllegalArgumentException("The target field '" + target + "' is invalid")
    var field = schema.fields(targetIdx)
    var attr = attribute.Attribute.fromStructField(field).withIndex(targetIdx)
    if (!attr.isNominal) throw new IllegalArgumentException("The target field '" + target + "' should be categorical field.")
    getInputFieldList.foreach { input =>
      if (mapFields.contains(input)) throw new IllegalArgumentException("The input field '" + input + "' has been used")
      mapFields.append(input)
      var inputIdx = MetaUtils.indexOf(input, schema)
      if (inputIdx == -1) throw new IllegalArgumentException("The input field '" + input + "' is invalid")
    }
    val fre = getFreqField
    if (!fre.equals("") && !fre.isEmpty) {
      if (mapFields.contains(fre)) throw new IllegalArgumentException("The frequency field '" + fre + "' has been used")
      mapFields.append(fre)
      var freIdx = MetaUtils.indexOf(fre, schema)
      if (freIdx == -1) throw new IllegalArgumentException("The frequency weight '" + fre + "' is invalid")
    }
    val analyWeight = getAnalysisWeightField
    if (!analyWeight.equals("") && !analyWeight.isEmpty) {
      if (mapFields.contains(analyWeight)) throw new IllegalArgumentException("The analysis weight field '" + analyWeight + "' has been used")
      mapFields.append(analyWeight)
      var analyIdx = MetaUtils.indexOf(analyWeight, schema)
      if (analyIdx == -1) throw new IllegalArgumentException("The analysis weight '" + analyWeight + "' is invalid")
    }
    val nodeSizeType = getNodeSizeType
    // The node size type is compared without regard to case, so "Percentage" and "ABSOLUTE" are
    // both accepted.
    if (!nodeSizeType.equalsIgnoreCase("percentage") && !nodeSizeType.equalsIgnoreCase("absolute"))
      throw new IllegalArgumentException("The specifying param for node size type '" + nodeSizeType + "' is invalid")
    // An empty interestingness weight array is allowed; a non-empty one must have exactly three
    // entries.
    if (!getInterestingnessWeight.isEmpty) {
      require(getInterestingnessWeight.size == 3, "interestingnessWeight length must be 3.")
    }
  }

  /**
   * data preparation.
   */
  def dataPreparation(
    dataset: DataFrame,
    schema: StructType): DataTransformer = {

    // Assembles a DataStatistic from an input-column filter, row filters and per-field statistics,
    // then fits it on the dataset to get the DataTransformer. The schema's field metadata is
    // rewritten in place first, because every statistic is built against that schema.
    val input = getInputFieldList
    val targets = Array[String](getTargetField)
    val freqField: String = getFreqField
    var weight: Weight = DefaultWeight
    val analysisWeightField: String = getAnalysisWeightField

    //statistic transfrom
    val in = new InputTransformer(input, targets, freqField, analysisWeightField)
    val missing = new MissingRowFilter(input, schema)
    val dataStatistic = new DataStatistic().addColumnFilter(in).addRowTransformer(missing)

    // Nominal attributes lose their stored value count and binary attributes stay as they are, so
    // the statistics pass decides the categories again.
    schema.foreach { field =>
      val attr = attribute.Attribute.fromStructField(field)
      val newAttr = if (attr.isNominal) {
        attr match {
          case nominal: NominalAttribute => nominal.withoutNumValues
          case binary: BinaryAttribute => binary
        }
      } else attr
      val index = MetaUtils.indexOf(field.name, schema)
      schema.fields(index) = StructField(field.name, field.dataType, field.nullable, newAttr.toMetadata())
    }

    // Fields whose metadata resolves to no ML attribute are replaced in the schema with the
    // numeric or nominal default chosen by modifyAttribute.
    schema.fields.map { x =>
      val id = MetaUtils.indexOf(x.name, schema)
      val attr = attribute.Attribute.fromStructField(x)
      if (attr == UnresolvedAttribute) schema.fields(id) = modifyAttribute(x) else x
    }

    // The frequency field also switches weight from DefaultWeight to FrequencyWeight, which is why
    // this step precedes the input loop: the binning and continuous statistics take that weight.
    if (freqField != null && freqField.length() != 0) {
      dataStatistic.addStatistic(new FrequencyStatistic(freqField, schema))
      weight = new FrequencyWeight(freqField, schema)
    }
    if (analysisWeightField != null && analysisWeightField.length() != 0) {
      // Only when an analysis weight field is set is a row filter keyed on that field added.
      dataStatistic.addRowTransformer(new NegativeZeroRowFilter(analysisWeightField, schema))
    }

    // Input names absent from the schema (index -1) are skipped. Each remaining input gets a
    // sparsity statistic; nominal inputs also get a category statistic, and others get
    // equal-frequency binning plus a continuous statistic.
    input.foreach { x =>
      val idx = MetaUtils.indexOf(x, schema)
      if (idx != -1) {
        val field = schema.fields(idx)
        val attr = attribute.Attribute.fromStructField(field)
        dataStatistic.addStatistic(new SparsityStatistic(x, schema, getMissingThreshold))
        if (attr.isNominal) {
          val index = MetaUtils.indexOf(x, schema)
          // dp_isEncoded is present only on fields that handleLabelFeatures marked, that is,
          // nominal fields of an expanded vector.
          val isEncoded = schema(index).metadata.contains("dp_isEncoded")
          dataStatistic.addStatistic(new CategoricalStatistic(x, schema,
            getCatCountThreshold, getCatMajorityThreshold, isEncoded = isEncoded))
        } else {
          dataStatistic.addStatistic(new EqualFrequencyBinning(x, schema, getNumBins, weight))
          dataStatistic.addStatistic(new ContinuousStatistic(x, schema, getAbsCVThreshold, weight))

        }
      }
    }

    targets.foreach { x =>
      val index = MetaUtils.indexOf(x, schema)
      val isEncoded = schema(index).metadata.contains("dp_isEncoded")
      dataStatistic.addStatistic(new CategoricalStatistic(x, schema,
        getCatCountThreshold, getCatMajorityThreshold, isEncoded = isEncoded) {
        // The target's transformers are overridden. An unencoded target gets a CategoricalEncoder
        // over its observed values plus a NegativeRowFilter, while an encoded one gets only the
        // filter.
        override def toTransformers(schema: StructType): Array[ColumnTransformer] = {
          if (!isEncoded) {
            var values: Array[String] = value.values match {
              case s: StringArrayStatisticValue =>
                s.getValue
              case d: DoubleArrayStatisticValue =>
                // Numeric target values are sorted before conversion to strings, so values 2.0 and
                // 1.0 are encoded in the order 1.0, 2.0 after DataReader.toDataType.
                d.getValue.sorted.map { x => DataReader.toDataType(x, dataType).toString }
            }
            Array(new CategoricalEncoder(name, schema, values), new NegativeRowFilter(name, schema))
          } else Array(new NegativeRowFilter(name, schema))
        }
      })
    }

    // fit runs all registered statistics over the dataset and yields the transformer applied in
    // train.
    dataStatistic.fit(dataset)
  }

  /**
   * Only nominal or binary fields are rewritten: their category values are dropped and
   * dp_isEncoded=true is added to their metadata. The new StructField replaces the old one in the
   * given schema's fields array, and its name comes from the attribute, which must therefore have
   * one.
   */
  private def handleLabelFeatures(field: StructField, schema: StructType): Unit = {
    def isFieldEncoded(field: StructField, schema: StructType): Boolean = {
      val attribute = com.ibm.spss.ml.attribute.Attribute.fromStructField(field)
      if (attribute.isNominal) true else false
    }

    // only nominal fields are marked as encoded
    val isEncoded = isFieldEncoded(field, schema)
    if (isEncoded) {
      val attribute = com.ibm.spss.ml.attribute.Attribute.fromStructField(field)
      val newAttr = attribute match {
        case n: NominalAttribute =>
          if (n.values.isDefined) {
            n.withoutValues()
          } else n
        case b: BinaryAttribute =>
          if (b.values.isDefined) {
            var values = b.values.get.zipWithIndex.map(x => x._2.toString )
            b.withoutValues()
          } else b
      }
      val index = MetaUtils.indexOf(field.name, schema)
      var buider = new MetadataBuilder()
      buider.putBoolean("dp_isEncoded", true)
      var metadata = newAttr.toMetadata(buider.build())
      schema.fields(index) = StructField(
        newAttr.name.get,
        schema(field.name).dataType,
        schema(field.name).nullable,
        metadata)
    }
  }

  /** 
   * unresolved field may contain numeric or categorical values; this function resolve it. 
   */
  private def modifyAttribute(field: StructField): StructField = {
    // Int, Long, Double and Float columns become numeric attributes and every other type becomes
    // nominal; for example, a StringType column is treated as categorical. The rebuilt field is
    // always nullable.
    val numeric = field.dataType match {
      case IntegerType | LongType | DoubleType | FloatType => true
      case _ => false
    }
    val attr = if (numeric) NumericAttribute.defaultAttr else NominalAttribute.defaultAttr
    StructField(field.name, field.dataType, nullable = true, attr.toMetadata())
  }

  /**
   * Run C5 algorithm.
   */
  private def run(
    input: RDD[LabeledPoint],
    metadata: C5Metadata,
    transformer: DataTransformer = null,
    schema: StructType = null): C5Model = {

    val timer = new TimeTracker()
    timer.start("total")

    timer.start("findSplitsBins")
    timer.stop("findSplitsBins")

    // init the queue
    val nodeQueue = new mutable.Queue[LearningNode]()
    // The root carries the candidate split for every non-weight feature from createSplits;
    // findBestSplits later reads those through treeBc.splits.
    val root = new LearningNode(LearningNode.generateId(0), None, None, None, -1, Some(createSplits(metadata)), null, 0, -1.0)
    nodeQueue.enqueue(root)
    // Each round drains as many queued nodes as fit the memory budget. findBestSplits may add
    // children through splitNode, and the loop ends once no node is waiting.
    while (!nodeQueue.isEmpty) {
      val (nodesForGroup, nodeToIndex) = C5.selectNodesToSplit(nodeQueue, metadata)
      assert(!nodesForGroup.isEmpty, "C5 selected empty nodesForGroup.  Error for unknown reason.")
      timer.start("findBestSplits")
      C5.findBestSplits(input, metadata, root, nodesForGroup, nodeToIndex, nodeQueue, timer)
      timer.stop("findBestSplits")
    }
    // The order matters: pre-pruning, then data-based pruning, then threshold snapping, so
    // snapping touches only splits that survive pruning.
    root.prePrune(metadata)
    Prune.prune(root, metadata, input)
    modifyNodesThreshold(root)

    // The output fields follow metadata.schema order but take their type and metadata from the
    // schema passed in, so node conversion sees each field as it was before preparation.
    val originalSchema = toOriginal(schema, metadata.schema)
    var rootNode = root.toNode(originalSchema, metadata)
    var model = new C5Model(rootNode, metadata, transformer.toEncodeTransformer, originalSchema)
    // Without an analysis weight, the table comes from the tree's own node statistics. With one,
    // the model is evaluated on the training RDD and the table copied into an n×n array.
    val ls = if (metadata.analysisWeightIndexInLP == -1) {
      rootNode.classificationTable(metadata)
    } else {
      val me = new MeAndInsightsBase(model, model.metadata)
      val me_Insights = me.evaluate(input)
      val table = me_Insights.getClassificationTable.get
      // getCell reads the null row of a class no record is predicted as, as zeros.
      Array.tabulate(table.table.length, table.table.length)(table.getCell)
    }
    model.classificationTable = ls
    model
  }

  /**
   * Visits the tree breadth-first. Every split node with a non-zero count whose
   * EqualFrequencySplit threshold is not one of its cut points gets the bracketing lower point
   * from searchThreshold. For example, points (1, 2, 3, 4) with threshold 2.5 become 2.
   */
  private def modifyNodesThreshold(rootNode: LearningNode): Unit = {
    val queue = new mutable.Queue[LearningNode]()
    if (rootNode != null) queue.enqueue(rootNode)
    while (!queue.isEmpty) {
      val node = queue.dequeue()
      if (node.split != None && node.split != null && node.count != 0) {
        node.split.get match {
          case eq: EqualFrequencySplit =>
            if (!eq.points.contains(eq.threshold)) {
              eq.threshold = searchThreshold(eq)
            }
          case _ =>
        }
      }
      val nodes = node.getChildren
      if (nodes != null && nodes != None) {
        nodes.foreach { n => queue.enqueue(n) }
      }
    }

  }

  /**
   * This returns the lower of the two points that bracket the threshold: points (1, 3, 5) with
   * threshold 4 give 3. It returns -1.0 when no pair brackets it, but a threshold above the last
   * point gives the last point and NaN stays NaN (the search would not end for them).
   */
  private def searchThreshold(split: EqualFrequencySplit): Double = {
    val threshold = split.threshold
    val points = split.points
    var left = 0
    var right = points.length - 1
    // Requires at least two points; a single-point array skips both this check and the loop and
    // returns -1.0.
    if (right > 0 && !(threshold < points(right))) return math.min(threshold, points(right))

    // The search narrows [left, right] around the threshold. With points (1, 3, 5) and threshold
    // 0, right moves to 1 and then 0, the loop ends, and -1.0 is returned. Callers pass only
    // thresholds not equal to any point.
    while (left < right) {
      val mid = (right - left) / 2 + left
      if (threshold > points(mid) && threshold < points(mid + 1)) return points(mid)
      if (threshold > points(mid)) left = mid
      if (threshold < points(mid)) right = mid

    }
    return -1.0
  }

  /**
   * Each transformed field is matched to the same-named field of the original schema, and the
   * result keeps the transformed order.
   */
  private def toOriginal(originSchema: StructType, transformedSchema: StructType): StructType = {
    StructType(transformedSchema.fields.map { x =>
      val idx = MetaUtils.indexOf(x.name, originSchema)
      val field = originSchema.fields(idx)
      StructField(field.name, field.dataType, field.nullable, field.metadata)
    })
  }

  /**
   * Collects the nodes of the tree into all, split and leaf node lists.
   */
  private def collectNodes(
    node: LearningNode,
    allNodes: ListBuffer[LearningNode],
    splitNodes: ListBuffer[LearningNode],
    leafNodes: ListBuffer[LearningNode]): Unit = {
    // The root, id 1, is added once at the top. After that, each node's children are appended
    // together before any of them is descended into, so root 1 with children 2, 3, where 2 has
    // children 4, 5, gives 1, 2, 3, 4, 5.
    if (node.id == 1) {
      allNodes.append(node)
      if (node.isLeaf) {
        leafNodes.append(node)
      } else splitNodes.append(node)
    }
    if (!node.isLeaf) {
      val nodes = node.children
      if (nodes.isDefined) {
        nodes.get.foreach { n =>
          allNodes.append(n)
          if (n.isLeaf) {
            leafNodes.append(n)
          } else splitNodes.append(n)
        }
      }
      nodes.get.foreach(collectNodes(_, allNodes, splitNodes, leafNodes))
    }
  }

  /**
   * Create a Map of Feature -> Split.
   */
  private def createSplits(metadata: C5Metadata): Map[Int, Split] = {
    // Produces a map from featureIndex to the root's candidate split, and frequency and analysis
    // weight columns get no entry.
    metadata.featureAttributes.flatMap { attr =>
      val featureIndex = attr.featureIndex
      if (featureIndex != metadata.frequencyWeightIndexInLP && featureIndex != metadata.analysisWeightIndexInLP) {
        attr.attribute match {

          case nominal: NominalAttribute =>
            val numValues = nominal.values.get.length
            val categories = Range(0, numValues).map { i =>
              // Without merging, each category is its own group; with categoryMerge all start in
              // group 0. For example, three values give {0→0, 1→1, 2→2} or {0→0, 1→0, 2→0}.
              if (metadata.categoryMerge) (i, 0)
              else (i, i)
            }.toMap
            Iterator((featureIndex, new CategoricalSplit(featureIndex, categories)))

          case numeric: NumericAttribute =>
            // The cut points, min and max are read from the featureAttributes entry at position
            // featureIndex.
            val attr = metadata.featureAttributes(featureIndex)
            Iterator((featureIndex, new EqualFrequencySplit(featureIndex, attr.cutPoints, attr.min, attr.max)))

          case binary: BinaryAttribute =>
            val numValues = binary.values.get.length
            val categories = Range(0, numValues).map { i =>
              if (metadata.categoryMerge) (i, 0)
              else (i, i)
            }.toMap
            Iterator((featureIndex, new CategoricalSplit(featureIndex, categories)))

          case _ => Iterator.empty
        }
      } else Iterator.empty
    }.toMap
  }

  override def copy(extra: ParamMap): C5 = copyValues(new C5(), extra)

  override def transformSchema(schema: StructType): StructType = schema
}

/**
 * Create the C5 object. Provide the functions that are used in training model.
 */
object C5 extends SPSSDefaultParamsReadable[C5] with Serializable with Logging {

  /**
   * A mutable flag read by train, findBestSplits, selectBest, printGrowInfo and binOp4Children to
   * print diagnostics.
   */
  var isDebug = false

  val minLeaf = 0.05

  /**
   * C5 selects the nodes to be split in a tree layer.
   *
   * @param nodeQueue  Queue of nodes to split.
   * @param metadata   Learning and dataset metadata
   * @return  (nodesForGroup, nodeToIndex)
   *          nodesForGroup:  Set.  This set of nodes will be split in this
   *                         communication round.
   *                         To avoid exceeding the memory limit,
   *                         this may be a subset of the queued nodes.
   *          nodeToIndex:  Map.  This maps node ids to an index so
   *                         that statistics may be received in a compact way.
   */
  def selectNodesToSplit[T <: LearningNode](
    nodeQueue: mutable.Queue[T],
    metadata: C5Metadata): (Array[LearningNode], Map[Int, Int]) = {

    // Collect some nodes to split.
    val mutableNodes4Batch = new ArrayBuffer[LearningNode]()
    // Indices are handed out from 0 in dequeue order. A node that does not fit pushes memUsage
    // past the budget and ends the loop, so the indices of the taken nodes stay contiguous, which
    // findBestSplits relies on to size its nodes array.
    val mutableNodeToIndex = new mutable.HashMap[Int, Int]()
    var numNodesInGroup = 0
    val maxMemoryUsage = metadata.maxMemoryInMB
    var memUsage: Long = 0L
    while (!nodeQueue.isEmpty && memUsage < maxMemoryUsage) {
      val node = nodeQueue.head
      val featureSubset: Option[Array[Int]] = None
      // Check if enough memory remains to add this node to the group.
      val nodeMemUsage =
        // Every node costs the same, 8 bytes per aggregate cell. For example, numBins (3, 4) with
        // 2 classes cost 14 × 8 = 112.
        aggregateSizeForNode(metadata, featureSubset) * 8L
      if (memUsage + nodeMemUsage <= maxMemoryUsage) {
        nodeQueue.dequeue()
        mutableNodes4Batch += node
        mutableNodeToIndex(node.id) = numNodesInGroup
      }
      numNodesInGroup += 1
      memUsage += nodeMemUsage
    }

    val nodes4Batch = mutableNodes4Batch.toArray
    val nodeToIndex: Map[Int, Int] = mutableNodeToIndex.toMap
    (nodes4Batch, nodeToIndex)
  }

  /**
   * "aggregation" statistics which are numBins.
   *
   * @param metadata  Learning and dataset metadata
   * @return Size of the "aggregation" statistics: the sum of numBins times the number of classes.
   */
  private def aggregateSizeForNode(
    metadata: C5Metadata,
    featureSubset: Option[Array[Int]]): Long = {

    // The feature subset is not consulted; the size depends only on the bin counts and the class
    // count.
    metadata.numBins.sum * metadata.numClasses
  }

  /**
   * C5 chooses the best feature split for input nodesForGroup.
   *
   * @param input  Training data.
   * @param metadata  Learning and dataset metadata
   * @param root      Root node of the tree.
   * @param nodesForGroup  Set.  Nodes at one level of the tree in breadth-first order,
   *                      which are a subset of the tree nodes/leaves to process for this round.
   * @param id2Index  Map.  Mapping from node id to nodeIndex.
   * @param nodeQueue  Queue.  Queue of nodes for training.
   * @param timer  Time tracker for detailed time tracking(find split, choose split, etc).
   */
  def findBestSplits(
    input: RDD[LabeledPoint],
    metadata: C5Metadata,
    root: LearningNode,
    nodesForGroup: Array[LearningNode],
    id2Index: Map[Int, Int],
    nodeQueue: mutable.Queue[LearningNode],
    timer: TimeTracker = new TimeTracker): Unit = {

    val numNodes = nodesForGroup.length
    val nodes = new Array[LearningNode](numNodes)
    // Places each batch node at its compact index so per-index results can be matched back to
    // nodes.
    nodesForGroup.foreach { node => nodes(id2Index(node.id)) = node }

    timer.start("chooseSplits")

    // In each partition, iterate all instances and compute aggregate stats for each node,
    // yield a (nodeIndex, nodeAggregateStats) pair for each node.
    // After a `reduceByKey` operation,
    // stats of a node will be shuffled to a particular partition and be combined together,
    // then best splits for nodes are found there.
    // Finally, only best Splits for nodes are collected to driver to construct best tree.

    val id2IndexBc = input.sparkContext.broadcast(id2Index).value
    val treeBc = input.sparkContext.broadcast(root).value
    val nodesBc = input.sparkContext.broadcast(nodes).value

    val partitionAggregates: RDD[(Int, StatMatrix)] = input.mapPartitions { points =>
      // Construct a nodeStatsAggregators array to hold node aggregate stats,
      // each node will have a nodeStatsAggregator
      val nodeStatsAggregators = Array.tabulate(numNodes) { _ =>
        // Each partition gets a fresh StatMatrix per batch node, and every record of the partition
        // is routed from the root and binned into them.
        StatMatrix.createStatMatrix(metadata)
      }

      // iterator all instances in current partition and update aggregate stats
      points.foreach(binOperation(metadata, treeBc, id2IndexBc, nodeStatsAggregators, _))

      nodeStatsAggregators.view.zipWithIndex.map(_.swap).iterator

    }

    // Calculate best splits for all nodes in a group
    val nodeToBestSplits =
      // Matrices with the same node index are merged, the best split is chosen on the executors,
      // and only (stats, split) pairs reach the driver.
      partitionAggregates.reduceByKey((a, b) => a.merge(b)).map {
        case (nodeIndex, aggStats) =>
          val node = nodes(nodeIndex)

          // find best split for each node
          val (stats, split) =
            binsToBestSplit(aggStats, nodesBc(nodeIndex), treeBc.splits.get)
          (nodeIndex, (stats, split))
      }.collectAsMap()

    timer.stop("chooseSplits")

    nodesForGroup.foreach { node =>
      // This is the node id; id2Index turns it into the compact index the results are keyed by.
      val nodeIndex = node.id
      val aggNodeIndex = id2Index(nodeIndex)
      val (stats, split) = nodeToBestSplits(aggNodeIndex)

      node.prediction = stats.prediction
      node.count = stats.count
      node.stats = stats

      if (isDebug) printGrowInfo(node, split) // print grow info if debug is on.

      // A node proceeds if its split was preset or a split was found. When no stop rule matches,
      // splitNode receives the queue and the root; otherwise the node is not passed to splitNode.
      if (!node.split.isEmpty || split != null) {
        if (node.split.isEmpty) {
          node.split = Some(split)
        }

        val stopRuleResult = StopRule.acceptStop(node, metadata.stopRule)
        if (stopRuleResult == StopRuleResult.NoMatchRule) {
          splitNode(nodeQueue, root, node, stats, metadata)
        }
      }
    }
  }

  // for debug
  // print the split info to the console.
  // For each split, the split feature index along with the total count is printed out
  def printGrowInfo(node: LearningNode, split: Split): Unit = {
    // Lists ancestor ids from the parent upward, ending with 0 for the root's missing parent. For
    // example, node 4 under 2 under 1 prints " 2  1  0 ".
    def parentToString(node: LearningNode): String = {
      var result: String = ""
      val parentid = if (!node.parent.isEmpty) node.parent.get.id else 0

      result += " " + parentid + " "
      if (parentid != 0) result += parentToString(node.parent.get)
      result
    }

    // -1 marks that no split was chosen for this node.
    val featureIndex = if (split == null) -1 else split.featureIndex
    println("id: " + node.id + " count: " + node.stats.count + " index: " + featureIndex + " parent id : " + parentToString(node))
  }

  /**
   * True only when the node has children and every one of them has stats; a node without children
   * gives false, and the scan stops at the first child lacking stats.
   */
  def allReady(node: LearningNode): Boolean = {
    if (!node.children.isEmpty) {
      val children = node.children.get
      var allReady = true
      var i = 0
      while (i < children.length && allReady) {
        if (children(i).stats == null) allReady = false
        i = i + 1
      }
      allReady
    } else false
  }

  /**
   * Common internal function to aggregate statistics for node.
   *
   * Performs aggregation over the instance represented by label and features, increases
   * the statistics in the according bin.
   *
   * @param agg  StatMatrix to store the counts of the aggregates.
   * @param input  Labeled point.
   * @param node  Current node.
   * @param instanceWeight  Weight of an instance.
   * @param analysisWeight  Weight of an instance for analysis.
   */
  private def mixedBinSeqOp(
    agg: StatMatrix,
    input: LabeledPoint,
    node: LearningNode,
    instanceWeight: Double,
    analysisWeight: Double): Unit = {

    val label = input.label
    // find the bin index for each feature.
    val numFeatures = agg.metadata.numFeatures
    for (featureIndex <- 0 until numFeatures) {
      // Find the bin index for this feature.
      val feature = input.features(featureIndex)
      // Bin 0 is reserved for missing values, so real bins are shifted up by one.
      val binIndex = if (agg.metadata.isContinuous(featureIndex)) { // Continuous feature
        val split = node.findContinuousSplit(featureIndex)
        split match {
          case efSplit: EqualFrequencySplit if java.lang.Double.isNaN(efSplit.threshold) =>
            split.predict(feature) + 1
          case efSplit: EqualFrequencySplit if !java.lang.Double.isNaN(efSplit.threshold) =>
            val v = split.predict(feature)
            // With a threshold set, predict result 0 goes to bin 1 and result 1 to bin cut + 2,
            // and anything else lands in bin 0. For example, cut 3 sends the right side to bin 5.
            if (v == 0) 1 else if (v == 1) efSplit.cut + 2 else 0
          case _ => split.predict(feature) + 1
        }
      } else {
        // A category index k lands in bin k + 1, and -1 (missing) lands in bin 0.
        if (feature == -1) 0 else feature.toInt + 1
      }

      // NaN means no analysis weight column. A positive analysis weight multiplies the instance
      // weight, and the result is then divided by the average weight when that is non-zero. For
      // example, weights 2 and 3 with average 1.5 give 4, while analysis weight 0 gives 2 / 1.5.
      var weight = instanceWeight
      if (!java.lang.Double.isNaN(analysisWeight)) {
        if (analysisWeight > 0.0) weight = instanceWeight * analysisWeight
        if (agg.metadata.averageWeight != 0) weight /= agg.metadata.averageWeight
      }
      agg.update(featureIndex, binIndex, label, weight)
    }
  }

  def binsToBestSplit(
    binMatrix: StatMatrix,
    node: LearningNode,
    splits: Map[Int, Split]): (NodeStats, Split) = {

    // A node with a preset split is scored only on that split's feature. Otherwise every feature
    // is scored with its own aggregator and selectBest picks among them.
    if (!node.split.isEmpty) {
      // in this case split is initialized, choose best by this feature.
      val agg = createAggregator(binMatrix, splits, node)

      val (result, stats, split) =
        agg.selectBestSplit(node.split.get.featureIndex, node, node.splits.get)
      (stats, split)
    } else {
      val splitStats = (0 until binMatrix.metadata.numFeatures).map { featureIndex =>

        val agg = createAggregator(binMatrix, splits, node)
        val (result, stats, split) =
          agg.selectBestSplit(featureIndex, node, node.splits.get)
        (result, stats, split)
      }.toArray

      selectBest(splitStats, node, binMatrix.metadata)
    }
  }

  /*
   * Choose the best split for all features.
   * First, choose the feature with the highest gain ratio.
   * Then choose the final feature according to the highest information gain.
   */
  def selectBest(
    aggStats: Array[(SplitResult, NodeStats, Split)],
    node: LearningNode,
    metadata: C5Metadata): (NodeStats, Split) = {
    // The first pass disqualifies features by setting their gain to Float.MinValue. A feature
    // survives only if its gain exceeds epsilon and either multi-valued splits are allowed or its
    // category count is below 0.3 × caseCount; continuous features count as 0 there.
    val epsilon = metadata.epsilon
    var cases = node.count

    var possible = 0
    var avGain = 0.0
    for (i <- 0 until aggStats.length) {
      val (result, stats, split) = aggStats(i)
      val numBin = if (metadata.isContinuous(split.featureIndex)) 0
      else metadata.featureAttributes(split.featureIndex).numBin

      if (result.gain > epsilon &&
        (metadata.isMultiVal || numBin < 0.3 * metadata.caseCount)) {
        possible += 1
        avGain += result.gain
      } else {
        val r = new SplitResult(Float.MinValue, result.info,
          result.threshold, result.cut, result.categories, result.branch)
        aggStats(i) = (r, stats, split)
      }

    }
    // With no eligible feature, the first feature's stats come back with a null split, which
    // findBestSplits treats as no split found.
    if (possible == 0) return (aggStats(0)._2, null)

    if (cases == 0) cases = aggStats(0)._2.count
    avGain = avGain / possible.toDouble
    var mdl = Information.log2(possible) / cases
    // The gain bar blends the mean eligible gain with an MDL-style term. For example, gains 0.2
    // and 0.4 give avGain 0.3, and mdl is Information.log2(2) divided by the node's case count.
    val minGain = avGain * metadata.avGainWt + mdl * metadata.mdlWt

    var bestGainRate = -metadata.epsilon
    var bestBranch = -1
    var bestGain = Float.MinValue
    var bestStats = aggStats(0)._2
    var bestSplit: Split = null
    for ((result, stats, split) <- aggStats) {
      // Only splits whose gain reaches 99.9% of the bar and whose split info is positive compete,
      // ranked by gain ratio.
      if (result.gain >= 0.999 * minGain && result.info > 0) {
        val gainRate = result.gain / result.info
        // Continuous and ordered or binary splits count as 3 branches. An unordered categorical
        // with more than two bins counts its merged branches, or numBins + 1 without merging.
        val branch = if (metadata.isContinuous(split.featureIndex)) 3
        else if (metadata.numBins(split.featureIndex) > 2 && !metadata.isOrdered(split.featureIndex)) {
          if (metadata.categoryMerge) result.branch
          else metadata.numBins(split.featureIndex) + 1
        } else 3
        if (isDebug) println("NodeID: " + node.id + "; " + "gainRate: " + gainRate + ";" +
          "bestGainRate: " + bestGainRate + ";" + "featureIndex: " + split.featureIndex)
        // A ratio within 0.1% of the best wins if it uses fewer branches, or the same count with
        // more gain. For example, best 0.500 with 5 branches loses to 0.4996 with 3, since 0.4996
        // > 0.4995.
        if (gainRate > bestGainRate ||
          gainRate > 0.999 * bestGainRate && //0.1% tolerance
            (branch < bestBranch || branch == bestBranch &&
              result.gain > bestGain)) {
          bestGainRate = gainRate
          bestBranch = branch
          bestGain = result.gain
          bestStats = stats
          bestSplit = split
        }
      }
    }
    (bestStats, bestSplit)
  }

  def binOperation(
    metadata: C5Metadata,
    root: LearningNode,
    id2Index: Map[Int, Int],
    agg: Array[StatMatrix],
    input: LabeledPoint): Array[StatMatrix] = {

    // The frequency weight is read from its slot in the feature vector and defaults to 1; a
    // missing analysis weight column is signalled by NaN.
    val instanceWeight = if (metadata.frequencyWeightIndexInLP != -1) {
      input.features(metadata.frequencyWeightIndexInLP)
    } else 1.0
    val analysisWeight = if (metadata.analysisWeightIndexInLP != -1) {
      input.features(metadata.analysisWeightIndexInLP)
    } else Double.NaN
    bin4Node(metadata, root, id2Index, agg, input, instanceWeight, analysisWeight)

    agg
  }

  def bin4Node(
    metadata: C5Metadata,
    root: LearningNode,
    id2Index: Map[Int, Int],
    agg: Array[StatMatrix],
    input: LabeledPoint,
    instanceWeight: Double,
    analysisWeight: Double): Unit = {

    // When routing stops at a node with no children, the record is binned only if that node
    // belongs to the batch; otherwise binOp4Children spreads it over the node's children.
    val (node, children) = root.predictImpl(input.features)
    if (children == null) {
      // leaf node
      val idx = id2Index.get(node.id)
      if (!idx.isEmpty) mixedBinSeqOp(agg(idx.get), input, node, instanceWeight, analysisWeight)
    } else binOp4Children(metadata, node, id2Index, agg, input, instanceWeight, analysisWeight)
  }

  /**
   * Matches the missing codes mixedBinSeqOp puts in bin 0: NaN for continuous features and -1 for
   * categorical ones.
   */
  def isMissing(isContinuous: Boolean, value: Double): Boolean =
    if (isContinuous) value.isNaN else (value == -1)

  def binOp4Children(
    metadata: C5Metadata,
    node: LearningNode,
    id2Index: Map[Int, Int],
    agg: Array[StatMatrix],
    input: LabeledPoint,
    instanceWeight: Double,
    analysisWeight: Double): Unit = {

    if (node.children.nonEmpty) {
      val children = node.children.get
      children.foreach { x =>
        // The record is split across all children in proportion to their counts. For example, a
        // child with count 30 under a parent whose stats count is 100 receives 0.3 of the instance
        // weight, so weight 2 becomes 0.6.
        val fraction = x.count / node.stats.count
        val w = instanceWeight * fraction
        if (x.split.nonEmpty) {
          // split != None
          val featureIndex = x.split.get.featureIndex
          val isContinuous = !metadata.featureAttributes(featureIndex).attribute.isNominal
          // If the record is also missing the child's own split feature, it is spread again below
          // that child; otherwise it is routed normally from the child.
          if (isMissing(isContinuous, input.features(featureIndex))) {
            binOp4Children(metadata, x, id2Index, agg, input, w, analysisWeight)
          } else bin4Node(metadata, x, id2Index, agg, input, w, analysisWeight)
        } else {
          // split = None
          val idx = id2Index.get(x.id)
          if (!idx.isEmpty) {
            // x is leaf
            if (isDebug && (x.id == 74 || x.id == 110)) {
              println("************* id: " + x.id + ", weight: " + w + ", analysisWeight:" + analysisWeight + ", fraction:" + fraction + ", parentNodeCount:" + node.count)
            }

            // The analysis weight passes through unchanged; only the instance weight carries the
            // fractions.
            mixedBinSeqOp(agg(idx.get), input, x, w, analysisWeight)
          }
        }
      }
    }
  }

  /**
   * Aggregates a record straight into the given index with the same weight reading as
   * binOperation, without routing through the tree.
   */
  def nodeBinSeqOp(
    metadata: C5Metadata,
    node: LearningNode,
    nodeIndex: Int,
    agg: Array[StatMatrix],
    input: LabeledPoint): Unit = {

    val instanceWeight = if (metadata.frequencyWeightIndexInLP != -1) {
      input.features(metadata.frequencyWeightIndexInLP)
    } else 1.0
    val analysisWeight = if (metadata.analysisWeightIndexInLP != -1) {
      input.features(metadata.analysisWeightIndexInLP)
    } else Double.NaN

    mixedBinSeqOp(agg(nodeIndex), input, node, instanceWeight, analysisWeight)
  }

  def calcWeights(input: RDD[LabeledPoint], metadata: C5Metadata): Unit = {
    // Each partition yields one Weights, even when empty, and the results are merged into totals.
    // The class frequencies hold two entries when cost weights are enabled.
    val weights = input.mapPartitions { points =>
      val w = new Weights()
      if (metadata.costWeights) {
        w.classFreq = new Array[Double](2)
      }
      points.foreach(updateWeights(metadata, _, w))
      Iterator(w)
    }.reduce((a, b) => a.merge(b))

    if (metadata.analysisWeightIndex != -1) {
      // The mean combined weight per unit of frequency weight; mixedBinSeqOp divides by it so
      // analysis weights average to one.
      metadata.averageWeight = weights.analysisSum / weights.freqSum
    }

    if (metadata.costWeights) {
      val costs = metadata.costs
      // The multipliers are scaled so their frequency-weighted mean is 1. For example, class
      // counts 80 and 20 with costs 1 and 4 give sum 1.6, so the multipliers are 0.625 and 2.5,
      // and 0.625×80 + 2.5×20 = 100.
      val sum = (costs(1)(0) * weights.classFreq(0) + costs(0)(1) * weights.classFreq(1)) / (weights.classFreq(0) + weights.classFreq(1))
      metadata.weightMul = new Array[Double](2)
      metadata.weightMul(0) = costs(1)(0) / sum
      metadata.weightMul(1) = costs(0)(1) / sum
    }
    // The case count comes from the frequency weights alone, not the analysis-weighted sum.
    metadata.updateCaseCount(weights.freqSum)
  }

  def updateWeights(
    metadata: C5Metadata,
    input: LabeledPoint,
    weights: Weights): Unit = {
    val instanceWeight = if (metadata.frequencyWeightIndexInLP != -1) {
      input.features(metadata.frequencyWeightIndexInLP)
    } else 1.0
    val analysisWeight = if (metadata.analysisWeightIndexInLP != -1) {
      input.features(metadata.analysisWeightIndexInLP)
    } else Double.NaN

    // analysisSum gets frequency × positive analysis weight, while freqSum gets the frequency
    // weight alone. For example, weights 2 and 3 add 6 and 2.
    var weight = instanceWeight
    if (!java.lang.Double.isNaN(analysisWeight) && analysisWeight > 0) {
      weight *= analysisWeight
    }

    weights.analysisSum += weight
    weights.freqSum += instanceWeight
    if (metadata.costWeights) {
      // With cost weights the label indexes a two-entry array, so labels must be 0 or 1.
      weights.classFreq(input.label.toInt) += weight
    }
  }

  def toRDD(dataset: DataFrame, schema: StructType, metadata: C5Metadata): RDD[LabeledPoint] = {
    dataset.map { row =>
      // Feature positions follow metadata.featureAttributes order, with weight columns included,
      // which is why the weights are later read back through the *IndexInLP positions.
      val features: Array[Double] = metadata.featureAttributes.map { x => DataReader.toDouble(row(x.index)) }
      new LabeledPoint(DataReader.toDouble(row(metadata.targetAttribute.index)), Vectors.dense(features))
    }
  }

}
