/*
 * Fits a single CART decision tree on a Spark DataFrame and returns a CARTModel. `fit` first
 * flattens a vector features column into separate columns, if there is one, and checks the
 * settings and fields. It then runs data preparation (filter, statistics and transform rules) and
 * turns each row into a LabeledPoint whose features are the kept inputs followed by the frequency
 * and analysis-weight columns. `buildMetadata` describes that layout in a TreeMetaData. `run`
 * grows the tree one level per pass over the cached RDD, estimates risk, optionally prunes,
 * evaluates on the training rows and any held-out rows, and maps continuous split points back to
 * the original scale. Each `run` overwrites the shared field `riskEstimationStdErr`.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

import java.io.FileWriter
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types._
import org.apache.spark.ml.attribute.{ Attribute => SparkVecAttr }
import com.ibm.spss.ml.classificationandregression.tree.cart.params.CARTParams
import com.ibm.spss.ml.classificationandregression.tree.cart.Pruning.PruningWork
import com.ibm.spss.ml.classificationandregression.tree.cart.me.ModelEvaluation
import com.ibm.spss.ml.classificationandregression.tree.cart.dp._
import com.ibm.spss.ml.classificationandregression.tree.cart.split.Split
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.mllib.linalg.Vectors
import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.ml.Estimator
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.Logging
import scala.collection.mutable.Queue
import com.ibm.spss.ml.classificationandregression.tree.cart.split.ContinuousSplit
import com.ibm.spss.ml.classificationandregression.tree.cart.common.TreeException
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata._
import org.apache.spark.ml.util.MLWritable
import org.apache.spark.ml.util.MLWriter
import org.apache.spark.ml.util.MLReadable
import org.apache.spark.ml.util.MLReader
import com.ibm.spss.ml.utils.SPSSDefaultParamsReader
import com.ibm.spss.ml.utils.SPSSDefaultParamsWriter
import org.apache.spark.ml.param.Param
import com.ibm.spss.ml.VectorTransform
import scala.Array.canBuildFrom
import org.apache.spark.ml.param.StringArrayParam
import scala.collection.mutable.ArrayBuilder
import scala.collection.mutable.ArrayBuffer
import com.ibm.spss.ml.common.params.ProcessCommonRoles
import org.apache.spark.ml.param.ParamPair
import org.apache.spark.mllib.linalg.VectorUDT
import com.ibm.spss.ml.attribute.{ NominalAttribute, BinaryAttribute, Attribute }
import com.ibm.spss.ml.attribute.AttributeKeys
import scala.collection.mutable.ListBuffer
import scala.collection.mutable.{ Set => MutableSet }

/**
 * Implements an algorithm for building a single decision tree using CART.
 */

case class CART(override val uid: String = Identifiable.randomUID("ClassificationAndRegressionTree"))
  extends Estimator[CARTModel]
  with CARTParams with ProcessCommonRoles with VectorTransform with Logging with MLWritable {

  /**
   * Square root of the risk variance from the latest `run`; it stays 0.0 until `run` has finished
   * its risk estimation, and the same value is handed to the model.
   */
  var riskEstimationStdErr = 0.0

  /**
   * Builds the column layout the tree code relies on: label is the target, features are the kept
   * inputs in `inputFieldList` order, then the frequency index, then the analysis-weight index. It
   * then delegates growing, pruning and evaluation to `run`.
   */
  override def fit(dataset: DataFrame): CARTModel = {
    // When there is no usable vector column, `transformVector` returns the DataFrame unchanged and
    // an empty attribute array, so the role-based branch below is taken.
    val (changedDF, attrs) = transformVector(dataset)
    var vectorInputs = false
    val metas = ArrayBuffer.empty[String]
    // With vector inputs, `inputFieldList` is overwritten with the flattened attribute names;
    // otherwise the field roles are read from the schema.
    val afParams = if (!attrs.isEmpty) {
      for (oneMate <- attrs) {
        val name = if (oneMate.name.isDefined) oneMate.name.get else ""
        metas += name
      }

      // This flag later decides whether nominal inputs are marked as transformed and whether
      // `vectorInputIndices` is filled.
      vectorInputs = true
      set(new StringArrayParam(this, "inputFieldList", "A list of input fields"), attrs.map(x => x.name.get))
    } else {
      processRoles(changedDF.schema)
    }

    relatedSettingValidation()

    // Returns a copy of a field whose ML attribute metadata also carries TRANSFORMED = true.
    // ORIGIN_TYPE is set to the string type only when it is absent. Fields without ML attribute
    // metadata come back unchanged.
    def writeTransInfo(in: StructField): StructField = {

      if (in.metadata.contains(AttributeKeys.ML_ATTR)) {
        val meta = in.metadata.getMetadata(AttributeKeys.ML_ATTR)
        val metabuilder: MetadataBuilder = new MetadataBuilder().withMetadata(meta)

        if (!meta.contains(MetadataKeys.ORIGIN_TYPE)) metabuilder.putString(MetadataKeys.ORIGIN_TYPE, StringType.json)
        metabuilder.putBoolean(MetadataKeys.TRANSFORMED, true)

        val builder = new MetadataBuilder().withMetadata(in.metadata)
        builder.putMetadata(AttributeKeys.ML_ATTR, metabuilder.build())
        in.copy(metadata = builder.build())

      } else {
        in
      }

    }

    // Mark the nominal inputs and the encoded target as transformed when the inputs come from a vector column
    if (vectorInputs) {

      val targetAttr = Attribute.fromStructField(changedDF.schema(changedDF.schema.fieldIndex(getTargetField)))
      val nominals = attrs.map(_.isNominal)
      // Schema indices of the flattened attributes that are nominal; continuous ones map to -1 and
      // are dropped.
      val needChanges = (attrs zip nominals).map(x => if (x._2 == true) changedDF.schema.fieldIndex(x._1.name.get) else -1).filter(_ >= 0)
      val targetInd = changedDF.schema.fieldIndex(getTargetField)

      // The target counts as encoded only when it is nominal and its value count is known and
      // above 1.
      val targetEncoded = if (targetAttr.isNominal) {
        val targetNom = targetAttr.asInstanceOf[NominalAttribute]
        targetNom.getNumValues.isDefined && targetNom.getNumValues.get > 1
      } else {
        false
      }

      val modifies = if (targetEncoded) needChanges :+ targetInd else needChanges

      // Replaces each selected entry in the `schema.fields` array with its metadata-updated copy.
      modifies.foreach { ind =>
        changedDF.schema.fields(ind) = writeTransInfo(changedDF.schema.fields(ind))
      }
    }

    val schema = changedDF.schema
    val targetFieldName = getTargetField
    val inputNames = getInputFieldList
    val freqName = getFreqField
    val analysisName = getAnalysisWeightField
    val numOfBins = getNumBins
    val missingThreshold = getMissingValueThreshold
    val maxCats = getCatCountThreshold
    val majorCatThreshold = getCatMajorityThreshold
    val cvThreshold = getAbsCVThreshold

    // Fails before any data pass if the target, inputs or weight fields are missing or share
    // roles.
    checkFields(schema, targetFieldName, inputNames, freqName, analysisName)

    // Data preparation is configured with three factories (filter, statistics, transform) and is
    // then fitted and applied. Fields dropped by the filter rules vanish from `transedDF`.
    val dp = new DataPrepare().setFilterRuleFactory(new CARTFilterRulesFactory(targetFieldName, inputNames, freqName, analysisName,
      missingThreshold, majorCatThreshold, cvThreshold, maxCats))

    dp.setStatisticsCollectorFactory(new CARTStatisticsCollectorCollectorFactor(targetFieldName, inputNames, freqName, analysisName, numOfBins))

    dp.setTransformRulesFactor(new CARTTransformRuleFactory(targetFieldName, inputNames, freqName, analysisName))

    val dpModel = dp.fit(changedDF)
    val transedDF = dpModel.transform(changedDF)

    // Column name to column index in the prepared DataFrame, used to locate target, inputs and
    // weights.
    val transInfo = transedDF.schema.fields.zipWithIndex.map { case (field, ind) => (field.name, ind) }
    val meta = transInfo.toMap
    val predictorsInfo = transedDF.schema.fields.zipWithIndex.map { case (field, ind) => (ind, field.dataType) }.toMap

    val targetInd = meta.getOrElse(targetFieldName, -1)
    // The target itself can be removed by a filter rule; in that case the fit stops here.
    require(targetInd >= 0, "Target field is exclude by filter rule. Detail please see the log!")

    // The frequency index is looked up only when the frequency parameter has been set; otherwise
    // it stays -1 and no column is appended. The analysis weight below follows the same rule.
    val freqInd = if (hasParam(freqField.name)) {
      meta.getOrElse(freqName, -1)
    } else {
      -1
    }
    val freqIndList = if (freqInd != -1) List(freqInd) else Nil

    val regInd = if (hasParam(analysisWeightField.name)) {
      meta.getOrElse(analysisName, -1)
    } else {
      -1
    }
    val regIndList = if (regInd != -1) List(regInd) else Nil

    // Total valid target count from the prepared metadata. `buildMetadata` turns percentage node
    // sizes into case counts with it.
    val totalFreq = transedDF.schema.fields(targetInd).metadata.getMetadata(AttributeKeys.ML_ATTR).getDouble(MetadataKeys.VALID_COUNT).toLong

    // Inputs that survived the filter rules, kept in their original order.
    val inputFields = inputNames.filter(f => transedDF.schema.exists(field => field.name == f))
    val filterOutInputs = if (inputFields.length != inputNames.length) inputNames.filter(f => !inputFields.contains(f)) else Array.empty[String]
    if (filterOutInputs.length > 0) {
      log.warn(s"Fields [${filterOutInputs.mkString(",")}] filter out by rules.")
    }

    // Pairs (position among kept inputs, position in the original list). Example: inputs a,b,c
    // with b filtered out give (0,0) and (1,2); with nothing filtered, every pair is (i,i).
    val vectorInputIndices = if (vectorInputs) {
      if (filterOutInputs.length > 0) {
        inputFields.zipWithIndex.map { case (f, i) => (i, inputNames.indexOf(f)) }
      } else {
        Array.tabulate(inputNames.length)(x => (x, x))
      }
    } else
      Array.empty[(Int, Int)]

    // Feature vector layout: kept inputs first, then the optional frequency column, then the
    // optional analysis-weight column. `buildMetadata` computes the same trailing indices from
    // `features.length`.
    val predIndList = (inputFields.map(p => meta.getOrElse(p, -1)).toList ++ freqIndList ++ regIndList).toArray
    require(targetInd != -1, s"Target field: $targetFieldName not exist in data!")
    require(!predIndList.contains(-1), "Some input field not exist in schema!")

    // Int and Long are widened. Any other value is unboxed as Double, so a non-numeric cell throws
    // ClassCastException.
    def toDouble(value: Any): Double = value match {
      case v: Int  => v.toDouble
      case v: Long => v.toDouble
      case v       => v.asInstanceOf[Double]
    }

    // Each row becomes a LabeledPoint built lazily per partition; null cells in the target or any
    // feature become NaN.
    val nRdd = transedDF.mapPartitions { rows =>
      new Iterator[LabeledPoint] {
        override def hasNext: Boolean = rows.hasNext

        override def next(): LabeledPoint = {
          val row = rows.next()
          // null cells become NaN
          def getValue(ind: Int): Double = if (row.isNullAt(ind)) Double.NaN else toDouble(row(ind))
          new LabeledPoint(getValue(targetInd), Vectors.dense(predIndList.map(ind => getValue(ind))))
        }
      }
    }

    // The metadata is built from the prepared schema and only the kept inputs, so feature indices
    // match `predIndList`.
    val treeMetadata = buildMetadata(transedDF.schema, totalFreq, targetFieldName, inputFields, vectorInputIndices)

    // `run` makes several passes (class totals, one per tree level, risk, pruning, evaluation),
    // hence the cache. The finally clause unpersists it even when `run` throws.
    nRdd.cache()

    val model = try run(nRdd, treeMetadata) finally nRdd.unpersist()
    copyValues(model.setParent(this))

  }

  /**
   * Reads the `featuresCol` parameter by name with "" as the default. Only when that column exists
   * and is an mllib vector is it split into columns by `vector2row`; the other field inputs
   * collected below are passed along.
   */
  private[this] def transformVector(df: DataFrame): (DataFrame, Array[SparkVecAttr]) = {
    val paramsMap = extractParamMap()
    val inputFeaturesCol = paramsMap.getOrElse(new Param[String](this, "featuresCol", ""), "")
    if (inputFeaturesCol.nonEmpty && df.schema.exists(_.name == inputFeaturesCol.toString()) &&
      (df.schema(inputFeaturesCol.toString).dataType == new VectorUDT())) {

      vector2row(df, inputFeaturesCol.toString(), getOtherFieldInputs(paramsMap))
    } else
      (df, Array.empty[SparkVecAttr])
  }

  /**
   * Collects non-empty String values of every parameter whose name ends with "Field", and all
   * entries of array parameters ending with "FieldList" except `inputFieldList`. These are the
   * non-vector columns that `vector2row` is told about.
   */
  private[this] def getOtherFieldInputs(pm: ParamMap): Array[String] = {
    val fields = ArrayBuilder.make[String]
    pm.toSeq.foreach { p =>
      val name = p.param.name

      p.value match {
        case f: String if (name.endsWith("Field")) => {
          if (!f.isEmpty) fields += f
        }
        case fa: Array[String] if (name.endsWith("FieldList") && name != "inputFieldList") => {
          if (!fa.isEmpty) fa.foreach { i => fields += i }
        }
        case _ =>
      }
    }
    fields.result()
  }

  /**
   * Several parameters have int / pct option, so need to check the constraints are held for same unit
   */
  private[this] def relatedSettingValidation(): Unit = {
    // The parent size must be strictly greater than the child size, compared in the unit chosen by
    // `nodeSizeType`; equal values are rejected.
    if (getNodeSizeType.equalsIgnoreCase("percentage")) {
      val node = getMinParentCasesPct
      val child = getMinChildCasesPct
      require(node > child, minParentCasesPct.name + " should greater than " + minChildCasesPct.name)
    } else {
      val node = getMinParentCasesAbs
      val child = getMinChildCasesAbs
      require(node > child, minParentCasesAbs.name + " should greater than " + minChildCasesAbs.name)
    }
    // An empty `interestingnessWeight` is allowed; `buildMetadata` then uses three equal weights.
    if (!getInterestingnessWeight.isEmpty) {
      require(getInterestingnessWeight.length == 3, "interestingnessWeight length must be 3.")
    }
  }

  /**
   * An empty `freq` or `caseWeight` means the role is unused, so its checks are skipped. Overlap
   * with the inputs is tested case-sensitively, but target/frequency/weight clashes are tested
   * ignoring case.
   */
  private[this] def checkFields(schema: StructType, target: String, inputs: Array[String], freq: String, caseWeight: String): Unit = {
    require(schema.exists(_.name == target), s"Target field $target not exist in data.")
    require(!inputs.contains(target), s"Field $target can not be used both as input and target!")
    val misFields = inputs.filter(f => !schema.exists(x => x.name == f))
    require(misFields.length == 0, s"Fields [${misFields.mkString(",")}] not exist in data.")
    if (!freq.isEmpty) {
      require(schema.exists(_.name == freq), s"Frequency weight field $freq not exist in data.")
      require(!target.equalsIgnoreCase(freq), s"Filed $target can not be used both as target and frequency!")
      require(!inputs.contains(freq), s"Field $freq can not be used both as input and frequency!")
    }
    if (!caseWeight.isEmpty) {
      require(schema.exists(_.name == caseWeight), s"Analysis weight field $caseWeight not exist in data.")
      require(!target.equalsIgnoreCase(caseWeight), s"Filed $target can not be used both as target and analysis weight!")
      require(!inputs.contains(caseWeight), s"Field $caseWeight can not be used both as input and analysis weight!")
      require(!freq.equalsIgnoreCase(caseWeight), s"Filed $freq can not be used both as analysis weight and frequency!")
    }
  }

  /**
   * Computes class or weight totals and priors, grows the tree level by level from root id 1,
   * fixes the root, estimates risk, optionally prunes, evaluates, and decodes continuous split
   * points. It returns the model with this estimator as parent.
   */
  def run(rdd: RDD[LabeledPoint], treeMetaData: TreeMetaData): CARTModel = {

    // With `sampleRate` 0.3, about 70% of rows train and 30% are held out for pruning and test
    // evaluation, split reproducibly by `getRandomSeed`; a rate of 0 or less uses all rows for
    // training.
    val (rddTraining, rddTesting) = {
      if (treeMetaData.sampleRate > 0) {
        val rdds = rdd.randomSplit(Array(1 - treeMetaData.sampleRate, treeMetaData.sampleRate), getRandomSeed)
        (rdds(0), Some(rdds(1)))
      } else {
        (rdd, None)
      }
    }

    val nodeQueues = new Queue[InternalNode]()

    // Floor of log2(numBins + 1) + 1. Example: 32 bins give log2(33) ≈ 5.04, plus 1, so 6. It
    // bounds the category subsets that `ExhaustiveCombinations` enumerates.
    val bounds = (Math.log(getNumBins + 1) / Math.log(2) + 1).toInt
    val combinations = new split.ExhaustiveCombinations(bounds)

    // Per-class totals: `nwJs` sums frequency × analysis weight and `njs` sums frequency only.
    // Regression uses a single slot.
    val nwJs = if (treeMetaData.classNum > 1) new Array[Double](treeMetaData.classNum) else new Array[Double](1)
    val njs = if (treeMetaData.classNum > 1) new Array[Double](treeMetaData.classNum) else new Array[Double](1)
    // One pass over the whole input, including any held-out part, sums both totals per partition
    // and adds the arrays element-wise. The label is used as a class index, so class labels must
    // lie in 0 to classNum-1.
    val result = rdd.mapPartitions {
      vals =>
        {
          val stats = if (treeMetaData.classNum > 1) new Array[Double](treeMetaData.classNum) else new Array[Double](1)
          val statsN = if (treeMetaData.classNum > 1) new Array[Double](treeMetaData.classNum) else new Array[Double](1)
          while (vals.hasNext) {
            val row = vals.next()
            val freqVal = if (treeMetaData.freqFeature != -1) row.features(treeMetaData.freqFeature) else 1.0
            val regVal = if (treeMetaData.analysisFeature != -1) row.features(treeMetaData.analysisFeature) else 1.0
            if (treeMetaData.classNum > 1) {
              stats(row.label.toInt) += (freqVal * regVal)
              statsN(row.label.toInt) += freqVal
            } else {
              stats(0) += freqVal * regVal
              statsN(0) += freqVal
            }

          }

          Iterator.single((stats, statsN))
        }

    }.reduce((a, b) => {
      (a._1.zipWithIndex.map { case (num, index) => num + b._1(index) },
        a._2.zipWithIndex.map { case (num, index) => num + b._2(index) })
    })

    result._1.zipWithIndex.foreach { case (v, i) => nwJs(i) = v }
    val total = nwJs.sum

    result._2.zipWithIndex.foreach { case (v, i) => njs(i) = v }
    // Without user priors, a classification prior is each class's share of the weighted total.
    // Example: weighted totals 30 and 70 give 0.3 and 0.7.
    val prior = if (treeMetaData.classNum > 1 && !treeMetaData.userSpecifiedPrior) {
      nwJs.map(_ / total)
    } else {
      treeMetaData.prior
    }

    // The cost-adjusted prior multiplies each prior by its row sum in the cost matrix and
    // renormalises. Example: priors 0.5, 0.5 and row sums 1, 3 give 0.5, 1.5, hence 0.25, 0.75.
    val adjPrior = if (treeMetaData.classNum > 1 && getAdjustPriors && getMisclassificationCosts.size > 0) {
      val cjs = prior.indices.map(x => prior.indices.map(y => treeMetaData.cost(x * treeMetaData.classNum + y)).sum)
      val zipPrior = cjs.zip(prior).map { case (a, b) => a * b }.toArray
      val total = zipPrior.sum
      zipPrior.map(_ / total)
    } else {
      prior
    }

    val adjustTreeMetadata = if (treeMetaData.classNum > 1) treeMetaData.withPrior(adjPrior) else treeMetaData
    // The root has id 1; the parity of child ids is used later to tell left (even) from right
    // (odd) when a node is replaced by a leaf.
    var root: Node = Node.newGrowingNode(1L, None)
    if (adjustTreeMetadata.classNum > 1) {
      njs.zipWithIndex.foreach { case (v, i) => root.targetFreqCounts.put(i, v.toLong) }
    }

    val metaBc = rddTraining.sparkContext.broadcast(adjustTreeMetadata)

    nodeQueues.enqueue(root.asInstanceOf[InternalNode])

    // Each pass takes every queued node, marks only those as growable and grows them by one level;
    // the children of split nodes are queued for the next pass. The loop ends on the first pass
    // that splits nothing.
    var depth = 0
    do {
      nodeQueues.foreach(_.growable = false)
      // every queued node is grown in this pass
      val growingNodes = popNodes(nodeQueues)(nodes => true)
      growingNodes.foreach(_.growable = true)
      growNodes(root.asInstanceOf[InternalNode], rddTraining, adjustTreeMetadata, growingNodes, nodeQueues, combinations, nwJs)
      depth += 1
    } while (!nodeQueues.isEmpty)

    // A root that never got a split is turned into a leaf.
    if (root.isInternal && root.asInstanceOf[InternalNode].split.isEmpty) {
      root = root.asInstanceOf[InternalNode].asLeaf
    }
    if (treeMetaData.classNum <= 1)
      TreeRegressionStats.updateStats(root, treeMetaData, rddTraining)

    // Risk is computed on the leaves in one of three ways: regression, classification with user
    // priors, or plain classification. Pruning additionally needs the whole-tree risk values
    // stored on the nodes.
    val leafSet = MutableSet[Node]()
    RiskEstimation.collectLeafNodes(root, leafSet)
    val leafList = leafSet.toList
    var riskEstimationForTree = 0.0
    var riskEstimationVariance = 0.0
    if (adjustTreeMetadata.classNum == 1) {
      val controllerResults = RiskEstimation.dataPassForRegressionTree(rddTraining.sparkContext, rddTraining, root, adjustTreeMetadata)
      riskEstimationForTree = RiskEstimation.riskEstimationForRegrTree(root, leafList, adjustTreeMetadata, controllerResults)
      riskEstimationVariance = RiskEstimation.riskEstimationForRegrTreeVar(root, leafList, adjustTreeMetadata, controllerResults, riskEstimationForTree)
      if ($(pruneTree)) {
        val controllerResultsForPruning = RiskEstimation.dataPassForWholeRegressionTree(rdd.sparkContext, rddTraining, root, adjustTreeMetadata)
        RiskEstimation.updateRiskEstimationForWholeRegrTree(root, adjustTreeMetadata, controllerResultsForPruning, root.freqCount)
      }
    } else if (adjustTreeMetadata.userSpecifiedPrior) {
      riskEstimationForTree = RiskEstimation.riskEstimationForClassTreeWithPriors(root, leafList, adjustTreeMetadata)
      riskEstimationVariance = RiskEstimation.riskEstimationForClassTreeWithPriorsVar(root, leafList, adjustTreeMetadata)
      if ($(pruneTree)) {
        RiskEstimation.updateRiskEstimationForWholeClassTreeWithPriors(root, root, adjustTreeMetadata)
      }
    } else {
      riskEstimationForTree = RiskEstimation.riskEstimationForClassTree(root, leafList, adjustTreeMetadata)
      riskEstimationVariance = RiskEstimation.riskEstimationForClassTreeVar(root, leafList, adjustTreeMetadata, riskEstimationForTree)
      if ($(pruneTree)) {
        RiskEstimation.updateRiskEstimationForWholeClassTree(root, adjustTreeMetadata, root.freqCount)
      }
    }
    riskEstimationStdErr = Math.sqrt(riskEstimationVariance)

    // Pruning receives the held-out RDD, if any, and the max-risk-difference settings before
    // `prune` is called.
    val finalNode = if ($(pruneTree)) {
      PruningWork.setPruneSettings(adjustTreeMetadata, Some(rddTraining), rddTesting, $(useMaxRiskDiff), $(maxRiskDiff))
      PruningWork.prune(root)
    } else {
      root
    }

    // The evaluation array holds the training result first and the test result second, only when a
    // held-out part exists.
    val me = new ModelEvaluation(finalNode, adjustTreeMetadata)
    val meResult = me.evaluate(rddTraining)
    val evaluationResult = if (!rddTesting.isEmpty) {
      val meTest = new ModelEvaluation(finalNode, adjustTreeMetadata)
      val testMEResult = meTest.evaluate(rddTesting.get)

      Array(meResult, testMEResult)
    } else {
      Array(meResult)
    }

    // Split points are decoded only after evaluation, which therefore used encoded values; the
    // model stores the decoded tree.
    transNodeToOrigin(finalNode, adjustTreeMetadata)
    val model = new CARTModel(finalNode, evaluationResult, adjustTreeMetadata, riskEstimationStdErr)

    copyValues(model.setParent(this))

  }

  /**
   * Creates a fresh estimator with a new random uid and copies this one's params plus `extra` onto
   * it.
   */
  override def copy(extra: ParamMap): CART = {
    copyValues(new CART(), extra)
  }

  /**
   * The schema passes through unchanged.
   */
  override def transformSchema(schema: StructType): StructType = {
    schema
  }

  /**
   * Collects the whole RDD to the driver and writes a header line, then one "label,features…" line
   * per point.
   */
  private[this] def writeToFile(path: String, rdd: RDD[LabeledPoint], title: Array[String]): Unit = {
    val writer = new FileWriter(path)

    writer.write(title.mkString(","))
    writer.write("\n")
    rdd.collect().foreach { x =>
      {
        writer.write(x.label.toString())
        writer.write(",")
        writer.write(x.features.toArray.mkString(","))
        writer.write("\n")
      }
    }
    writer.close()
  }

  /**
   * Turns the prepared schema and settings into TreeMetaData. Feature index i is the position of
   * `inputNames(i)`, and frequency and analysis weight come right after the inputs.
   */
  private[this] def buildMetadata(schema: StructType, totalFreq: Long, targetName: String, inputNames: Array[String],
    vectorInputIndices: Array[(Int, Int)]): TreeMetaData = {
    val attrs: Map[String, Attribute] = schema.map(x => {
      x.name -> Attribute.fromStructField(x)
    }).toMap

    val targetAttr = attrs.get(targetName)
    if (targetAttr.isEmpty) {
      throw new TreeException("Target not found in dataset")
    }

    // Class count: the number of nominal values (-1 if unknown), 2 for binary, 1 for anything
    // else, which means regression.
    val numCls = targetAttr.get match {
      case na: NominalAttribute => na.getNumValues.getOrElse(-1)
      case ba: BinaryAttribute  => 2
      case _                    => 1
    }

    val orderedTarget = targetAttr.get match {
      case na: NominalAttribute => na.isOrdinal.getOrElse(false)
      case _                    => false
    }

    // A pair (category count, ordinal) per input; non-nominal, non-binary inputs get (1, false)
    // and count as continuous.
    val featureValues = inputNames.map(x => {
      attrs.getOrElse(x, throw new TreeException("field '" + x + "' not found in dataset")) match {
        case n: NominalAttribute => (n.getNumValues.getOrElse(-1), n.isOrdinal.getOrElse(false))
        case _: BinaryAttribute  => (2, false)
        case _                   => (1, false)
      }
    })

    // Maps feature index to category count for inputs with more than one category. Example: a
    // 3-valued nominal third input yields 2 -> 3. A single-valued nominal stays out of the map.
    val catFeatures = featureValues.zipWithIndex.filter(x => x._1._1 > 1).map(x => x._2 -> x._1._1).toMap
    val orderedFeatures = featureValues.zipWithIndex.filter(x => x._1._2 == true).map(x => x._2)
    val features = featureValues.zipWithIndex.map(_._2)
    val contFeatures = Map.empty[Int, Int]
    // Same trailing layout as `predIndList`: frequency at `features.length`, and analysis weight
    // after it, or at `features.length` when there is no frequency field.
    val freqInd = if (schema.fields.exists(_.name == getFreqField))
      features.length
    else -1
    val analysisInd = if (schema.fields.exists(_.name == getAnalysisWeightField)) {
      if (freqInd != -1) freqInd + 1 else features.length
    } else -1
    val usePct = getNodeSizeType.equalsIgnoreCase("percentage")
    val maxTreeDepth = getMaxTreeDepth
    val minImprove = getMinImpurityChange
    // Percentage sizes are truncated to whole cases. Example: 1000 valid cases at 2% give 20.
    val minNodeSize = if (usePct) (totalFreq * getMinParentCasesPct / 100D).toInt else getMinParentCasesAbs
    val minChildNodeSize = if (usePct) (totalFreq * getMinChildCasesPct / 100D).toInt else getMinChildCasesAbs

    val targetField = TreeField.fromStructField(schema.fields(schema.fieldIndex(targetName)))
    val inputFields = schema.fields.filter(f => inputNames.contains(f.name)).map(x => (x.name, TreeField.fromStructField(x)))
    if (targetField.isEmpty) {
      throw new TreeException(s"Target field not fill enough information, please check the metadata")
    }

    // Misclassification costs are read only for classification; regression gets an empty array.
    val costSet = if (numCls > 1) getMisclassificationCosts else Nil

    val costs = if (numCls > 1) {
      TreeMetaData.readCostFromSetting(costSet, targetField.get.asInstanceOf[NominalTreeField], numCls)
    } else {
      Array.empty[Double]
    }

    val invalidFields = inputFields.filter(x => x._2.isEmpty).map(x => x._1)
    if (invalidFields.nonEmpty) {
      throw new TreeException(s"Fields '${invalidFields.mkString(",")}' not fill enough information, please check the metadata")
    }

    val criteriaMethod = getSplitCriterion
    val criterion = Criterion.fromString(criteriaMethod)
    // The accepted criteria are used only in the error message below; an unknown criterion name is
    // rejected.
    val acceptCriterion = if (numCls > 1 && orderedTarget) {
      Array(Criterion.Gini.toString, Criterion.Twoing.toString, Criterion.OrderedTwoing.toString, Criterion.Auto.toString)
    } else if (numCls > 1 && !orderedTarget) {
      Array(Criterion.Gini.toString, Criterion.Twoing.toString, Criterion.Auto.toString)
    } else {
      Array(Criterion.LSD.toString, Criterion.Auto.toString)
    }
    if (criterion == Criterion.Unknown) {
      throw new TreeException(s"Unknown criterion '${getSplitCriterion}', it should in {${acceptCriterion.mkString(",")}}")
    }

    val rate = getOverFitPreventionPct
    val metadata = TreeMetaData(numCls, orderedTarget, features, schema)
      .withCriterion(criterion)
      .withCatFeatures(catFeatures)
      .withOrderedFeatures(orderedFeatures)
      .withContFeatures(contFeatures)
      .withMaxTreeDepth(maxTreeDepth)
      .withMinNodeSize(minNodeSize)
      .withMinImprovement(minImprove)
      .withMinChildNodeSize(minChildNodeSize)
      .withCosts(costs)
      .withSampleRate(rate)
      .withOriginNames(targetName, inputNames.zipWithIndex.map(x => (x._2, x._1)).toMap)
      .withOriginFields(inputFields.map(x => (x._1, x._2.get)).toMap + (targetName -> targetField.get))
      .withVectorInputIndices(vectorInputIndices)

    val prior = getPriorProbability
    // User priors are ordered by encoded target value, must cover every class and must sum to 1
    // within 1e-5.
    val priorArray = if (numCls > 1 && prior.length > 0) {
      require(prior.length == numCls, "Prior probability should be set for every target value")
      prior.map(x => {
        val tpVal = targetField.get.asInstanceOf[NominalTreeField].encodeString(x.targetCategory)
        (tpVal, x.probability)
      }).sortBy(x => x._1).toArray.map(_._2)
    } else {
      Array.empty[Double]
    }

    if (!priorArray.isEmpty) {
      require(math.abs(priorArray.sum - 1.0) < 0.00001, "Total of prior probabilities should be 1.0")
    }

    var finalMetaData = metadata
    if (!priorArray.isEmpty) {
      finalMetaData = metadata.withPrior(priorArray)
    }

    if (freqInd >= 0) {
      if (analysisInd >= 0) {
        finalMetaData = finalMetaData.withFrequencyFeatureInd(freqInd).withAnalysisWeightInd(analysisInd)
      } else {
        finalMetaData = finalMetaData.withFrequencyFeatureInd(freqInd)
      }
    } else if (analysisInd >= 0) {
      finalMetaData = finalMetaData.withAnalysisWeightInd(analysisInd)
    }

    // For a categorical target, the target class is the encoded `targetClass` setting, or the last
    // class index when the setting is empty.
    if (finalMetaData.isCategoricalTarget) {
      val tcStr = getTargetClass
      val encodedTC = if (getTargetClass.nonEmpty && !targetField.isEmpty) {
        targetField.get.asInstanceOf[NominalTreeField].encodeString(tcStr)
      } else {
        finalMetaData.classNum - 1
      }
      finalMetaData = finalMetaData.withTargetClass(encodedTC)
    }
    finalMetaData = finalMetaData.withSignificanceLevel(getSigLevel)
    // With no weights set, the three interestingness sub-indices are weighted equally.
    val weight = if (getInterestingnessWeight.isEmpty)
      Array(0.3333333333333333, 0.3333333333333333, 0.3333333333333333)
    else getInterestingnessWeight
    finalMetaData = finalMetaData.withSubIndexWeight(weight)
    finalMetaData
  }

  /**
   * Grows one tree level. Each task routes every row through the broadcast tree with `fallInto`
   * and adds it to the predictor stats of the growable node it lands in. Tasks emit (node id,
   * stats) for growing nodes that received rows; the stats are merged per node, and each node's
   * best split is found and collected to the driver.
   */
  private[this] def growNodes(root: InternalNode,
    rdd: RDD[LabeledPoint],
    treeMetaData: TreeMetaData,
    growingNodes: List[InternalNode],
    nodeQueues: Queue[InternalNode],
    combinations: split.Combinations,
    nwJs: Array[Double]): Unit = {

    val broadcastRoot = rdd.sparkContext.broadcast(root).value
    val broadcastGrowingNodes = rdd.sparkContext.broadcast(growingNodes).value
    // The class totals in `statsCompute` are read from predictor 0's stats, and their layout
    // depends on whether that predictor is continuous.
    val isFirstPredictorCont = if (treeMetaData.catFeatures.contains(treeMetaData.features(0))) false else true
    val growResult: scala.collection.Map[Long, (Option[split.Split], PredictorAccumStats)] = rdd.mapPartitions {
      rows =>

        while (rows.hasNext) {
          val row = rows.next()
          val node = fallInto(row.features.toArray, broadcastRoot)
          node match {
            case growNode: InternalNode =>
              if (growNode.growable) {
                val freqVal = if (treeMetaData.freqFeature != -1) row.features(treeMetaData.freqFeature) else 1.0
                val regVal = if (treeMetaData.analysisFeature != -1) row.features(treeMetaData.analysisFeature) else 1.0
                if ((growNode.stats ne null) && !growNode.stats.isEmpty) {

                  // Each predictor's accumulator is updated with the label, the row's value cast
                  // to Int, the frequency and the analysis weight. A node's first row creates
                  // fresh accumulators from the metadata.
                  growNode.stats.get.zipWithIndex.foreach { case (s, i) => s.update(row.label, row.features(i).toInt, freqVal, regVal) }
                } else {
                  growNode.stats =
                    Some(PredictorAccumStats.fromMetadata(treeMetaData).zipWithIndex.map { case (s, i) => s.update(row.label, row.features(i).toInt, freqVal, regVal) })
                }
              }
            case _ =>
          }
        }
        broadcastGrowingNodes.filter(x => (x.stats ne null) && !x.stats.isEmpty).map(x => (x.id, x.stats.get)).iterator
    }.reduceByKey {
      // Merges the two accumulator arrays of one node predictor by predictor.
      case (a, b) => a.zipWithIndex.map { case (s, i) => b(i).merge(s) }

    }.map {
      // Keeps the best split, if any, together with predictor 0's stats for computing the node's
      // prediction.
      fResult =>
        (fResult._1, (findSplit(treeMetaData.features, fResult._2, treeMetaData, combinations, nwJs), fResult._2(0)))
    }.collectAsMap()
    // A node with a split gets two children unless the stop rule refuses them. Children are queued
    // but not growable until the next pass. A node that ends up unsplit replaces itself in its
    // parent with a leaf, on the left for even ids and the right for odd ids.
    growingNodes.foreach { node =>
      {
        growResult.get(node.id) match {
          case Some((Some(split), stats)) => {
            val childNodes = Node.growingNode(node, split, None, treeMetaData.stopRule)
            if (!childNodes.isEmpty) {
              val leftChild = childNodes.get._1
              val rightChild = childNodes.get._2
              leftChild.growable = false
              rightChild.growable = false
              nodeQueues.enqueue(leftChild, rightChild)
              statsCompute(node, stats, isFirstPredictorCont, treeMetaData, nwJs)
            } else {
              statsCompute(node, stats, isFirstPredictorCont, treeMetaData, nwJs)
              if (!node.parent.isEmpty) {
                if ((node.id % 2) == 0) {
                  node.parent.get.left = Some(node.asLeaf)
                } else {
                  node.parent.get.right = Some(node.asLeaf)
                }
              }
            }
          }
          case Some((None, stats)) => {
            statsCompute(node, stats, isFirstPredictorCont, treeMetaData, nwJs)
            if (!node.parent.isEmpty) {
              if ((node.id % 2) == 0) {
                node.parent.get.left = Some(node.asLeaf)
              } else {
                node.parent.get.right = Some(node.asLeaf)
              }
            }
          }
          // A growing node that no row reached has no entry here; it is only reported and stays
          // internal without a split.
          case _ => {
            println(s"What's happened here?, Node id: ${node.id}")
          }
        }
      }
    }

  }

  /**
   * Sets a node's prediction from predictor 0's stats. Weighted counts sit at index 0 and
   * frequency counts at index 1. For a continuous predictor 0 only the entry with the largest key
   * is read; for a categorical one the entries are summed over categories.
   */
  private[this] def statsCompute(node: Node, stat: PredictorAccumStats, continuePredictor: Boolean, treeMetaData: TreeMetaData, nwJs: Array[Double]): Unit = {
    stat match {
      case stats: ClassificationAccumStats =>
        {
          val weightCounts = if (continuePredictor) {
            stats.stats.toList.map(x => (x._1, x._2.toList.sortBy(x => x._1).last._2(0)))
          } else {
            stats.stats.toList.map(x => (x._1, x._2.map(x => x._2(0)).sum))
          }
          val freqCounts = if (continuePredictor) {
            stats.stats.toList.map(x => (x._1, x._2.toList.sortBy(x => x._1).last._2(1)))
          } else {
            stats.stats.toList.map(x => (x._1, x._2.map(x => x._2(1)).sum))
          }
          freqCounts.foreach(x => node.targetFreqCounts.put(x._1, x._2.toLong))
          // p(j,t) is weighted count × prior_j / nwJs_j, normalised below to p(j|t). Example:
          // counts 10 and 5, priors 0.5 and 0.5, totals 100 and 50 give 0.05 and 0.05, hence 0.5
          // each.
          val pJtr = weightCounts.map {
            case (k, v) =>
              (k, v * treeMetaData.prior(k) / nwJs.apply(k))
          }

          val total = pJtr.toMap.values.sum

          val pJtrMap = pJtr.map { case (index, v) => (index, v / total) }.toMap

          // Expected cost of predicting class i is the sum over observed j of cost(j*classNum + i) *
          // p(j|t), the cost array having row = observed as in RiskEstimation; the prediction is
          // the class with the lowest value.
          val alls = pJtrMap.keys.map {
            case i =>
              (i, pJtrMap.keys.map(j => treeMetaData.cost(j * treeMetaData.classNum + i) * pJtrMap.get(j).get).sum)
          }

          // Ties on cost go to the class with the largest frequency count, then to the lowest
          // class index; a node with one class seen just takes it.
          val min = if (alls.size > 1) {
            val sortedAlls = alls.toArray.sortBy(_._2)
            val minPjt = sortedAlls.head._2
            val mins = sortedAlls.filter(x => x._2 == minPjt)
            if (mins.length == 1) {
              mins.head._1.toDouble
            } else {

              val freqMap = freqCounts.toMap
              val maxJs = mins.map(x => (x._1, freqMap.get(x._1).get))
              val maxCounts = maxJs.sortBy(_._2).last._2
              val maxCountJs = maxJs.filter(_._2 == maxCounts)
              if (maxCountJs.length == 1) {
                maxCountJs.head._1.toDouble
              } else {
                maxCountJs.sortBy(_._1).apply(0)._1.toDouble
              }

            }
          } else {
            // With one class present, that class is the prediction.
            alls.last._1.toDouble
          }

          node.prediction = min

        }
      // Regression prediction is index 1 of the stats for the largest key of a continuous
      // predictor 0. For a categorical one, every category's stats are folded into a copy of the
      // first entry and index 1 of the result is read.
      case stats: RegressionAccumStats => {
        val prediction = if (continuePredictor) {
          stats.stats.toList.maxBy(x => x._1)._2(1)
        } else {
          val statList = stats.stats.toList
          val result = statList(0)._2.clone()
          statList.tail.foreach(x => {
            val s = x._2
            RegressionAccumStats.updateStats(result, s(0), s(1), s(2), s(3))
          })
          result(1)
        }
        // Regression stats are zeroed here; for regression trees `run` fills them later with
        // `TreeRegressionStats.updateStats`.
        node.regressionStats = Array(0.0, 0.0, 0.0)
        node.prediction = prediction
      }
    }
  }

  /**
   * Computes each predictor's candidate split and drops absent ones and those whose impurity is
   * missing. Sorting ascending and taking the last keeps the split with the largest impurity
   * value. With no candidate it returns None, and the node becomes a leaf.
   */
  private def findSplit(
    features: Array[Int],
    stats: Array[PredictorAccumStats],
    treeMetaData: TreeMetaData,
    combinations: split.Combinations,
    nwJs: Array[Double]): Option[split.Split] = {

    val sortedResult = features.zipWithIndex.map {
      case (feature, i) =>
        Split.findFromStatistics(feature, stats(i), treeMetaData, combinations, nwJs)

    }.filter { s =>
      {
        s match {
          case Some(split) => if (MissingValue.isMissing(split.impurity)) false else true
          case _           => false
        }
      }
    }.sortBy(_.get.impurity)

    if (sortedResult.length > 0) sortedResult.last else None

  }

  /**
   * Dequeues from the front for as long as the predicate accepts the collected list plus the next
   * head; `run`'s always-true predicate empties the queue.
   */
  private def popNodes(queue: Queue[InternalNode])(f: List[Node] => Boolean): List[InternalNode] = {

    val listBuf = new ListBuffer[InternalNode]()

    while (!queue.isEmpty && f(listBuf.toList :+ queue.head)) {
      listBuf += queue.dequeue()
    }

    listBuf.toList

  }

  /**
   * Walks the subtree and decodes each continuous split point from the prepared encoding back to
   * the original numeric scale; categorical splits are left as they are. A node without a split is
   * printed, and its branch is not walked further.
   */
  private[this] def replaceNumericSplit(node: InternalNode, treeMetaData: TreeMetaData): Unit = {
    if (node.split.isEmpty) {
      println("error:" + node.toDebugString)
      return
    }
    val split = node.split.get
    val predInd = split.index
    // Looks up the input name by feature index in `inputNames`, then the field stats saved by
    // `withOriginFields`; a name without stats leaves that node and its subtree unchanged.
    val predName = treeMetaData.inputNames.get(predInd).get
    val field = treeMetaData.originFields.get(predName)
    if (field.isEmpty) {
      return
    }
    val fieldStats = field.get
    if (!fieldStats.isCategorical) {
      val contStats = fieldStats.asInstanceOf[NumericTreeField]
      val contSplit = split.asInstanceOf[ContinuousSplit]
      val splitPoint = getDoubleValue(contStats.decodeDouble(contSplit.point), DoubleType)
      node.split = Some(contSplit.withPoint(splitPoint))

    }
    if (node.left.get.isInternal) {
      replaceNumericSplit(node.left.get.asInstanceOf[InternalNode], treeMetaData)
    }

    if (node.right.get.isInternal) {
      replaceNumericSplit(node.right.get.asInstanceOf[InternalNode], treeMetaData)
    }
  }

  /**
   * Decoding runs only when some feature is continuous, origin fields were recorded and the root
   * is internal.
   */
  private[this] def transNodeToOrigin(node: Node, treeMetaData: TreeMetaData): Unit = {
    if (treeMetaData.features.exists(x => treeMetaData.catFeatures.get(x).isEmpty) &&
      treeMetaData.originFields.size > 0 && node.isInternal) {
      replaceNumericSplit(node.asInstanceOf[InternalNode], treeMetaData)
    }
  }

  /**
   * Saves the estimator's params with the SPSS default params writer.
   */
  override def write: MLWriter = new SPSSDefaultParamsWriter(this)

}

object CART extends MLReadable[CART] {
  /**
   * Loads a saved estimator with the SPSS default params reader.
   */
  override def read: MLReader[CART] = new SPSSDefaultParamsReader[CART]

}
