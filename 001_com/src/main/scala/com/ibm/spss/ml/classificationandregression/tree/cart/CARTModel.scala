/*
 * Scores rows with a trained classification or regression tree and summarizes the tree for export.
 * transform encodes each row's inputs into a double array in model feature order, reading either
 * named columns or one vector column. It fills missing continuous values with the field mean,
 * walks the tree to a leaf, and appends the prediction plus optional per-class confidence and
 * probability columns, whose layout transformSchema must match. The export methods build an
 * insight summary (variable importance, leaf grouping, unusual leaves, target-class ranking,
 * overall interestingness) and pass it with the tree to a PMML or StatXML writer.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

import com.ibm.spss.ml.classificationandregression.tree.cart.dp.getDoubleValue
import com.ibm.spss.ml.classificationandregression.tree.cart.dp.CategoricalEncoder
import com.ibm.spss.ml.classificationandregression.tree.cart.dp.DoubleEncoder
import com.ibm.spss.ml.classificationandregression.tree.cart.dp.NoChangeTransform
import com.ibm.spss.ml.classificationandregression.tree.cart.dp.TransformRules
import com.qualara.math.matrix.DenseRectMatrix
import scala.collection.mutable.{HashMap => MuHashMap}
import org.apache.spark.ml.util._
import org.apache.spark.ml.param._
import org.apache.spark.ml.Model
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.types.DoubleType
import org.apache.spark.sql.types.IntegerType
import org.apache.spark.sql.types.LongType
import org.apache.spark.sql.types.StringType
import org.apache.spark.sql.Row
import org.apache.spark.mllib.linalg.Vector
import org.apache.spark.mllib.linalg.VectorUDT
import com.qualara.analyticframework.api.ApplicationInfo
import org.apache.spark.mllib.pmml.PMMLExportable
import java.io.OutputStream
import java.io.BufferedOutputStream
import java.io.OutputStreamWriter
import java.io.FileWriter
import com.ibm.spss.ml.classificationandregression.tree.cart.me._
import com.ibm.spss.ml.classificationandregression.tree.cart.output.{CARTPMMLWriter, CARTStatXmlWriter}
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata._
import com.ibm.spss.ml.classificationandregression.tree.cart.params.CARTParams

/**
 * Holds the fitted tree and its metadata; uid defaults to a fresh random id, so a model gets a new
 * uid unless one is passed in, as the reader does.
 */
case class CARTModel(
    val rootNode: Node,
    val modelEvaluationResults: Array[EvaluationResult],
    val treeMetaData: TreeMetaData,
    val riskEstimationStdErr: Double,
    override val uid: String = Identifiable.randomUID("ClassificationAndRegressionTreeModel"))
  extends Model[CARTModel] with CARTParams with PMMLExportable with MLWritable {

  private val fromVectorFeatures = if (!treeMetaData.vectorInputIndices.isEmpty) true else false
  private val target = treeMetaData.targetName
  private val classification = (treeMetaData.classNum > 1)
  private var appInfo: ApplicationInfo = null

  // transform rule (with input name) for each model feature, None if the feature has no input name
  private[this] val transRules: Array[Option[(String, TransformRules)]] = treeMetaData.features.map { x =>
    if (treeMetaData.inputNames.get(x).isDefined) {
      val name = treeMetaData.inputNames.get(x).get
      val field = treeMetaData.originFields.get(name).get
      // A categorical field with recorded values gets a CategoricalEncoder over them, a
      // categorical field without values passes its raw value through, and a numeric field gets a
      // DoubleEncoder; every named input must have an entry in originFields or get throws.
      val encoder: TransformRules = if (field.isCategorical) {
        val catField = field.asInstanceOf[NominalTreeField]
        if (catField.values.nonEmpty) {
          new CategoricalEncoder(catField.values, catField.originType)
        } else {
          new NoChangeTransform(catField.originType)
        }
      } else {
        val contField = field.asInstanceOf[NumericTreeField]
        new DoubleEncoder(contField.originType)
      }
      Some((name, encoder))
    } else {
      None
    }
  }

  // A missing continuous value is scored as the field's mean, as training imputes it and as the
  // PMML's missingValueReplacement says; the tree has no surrogates to route it.
  private[this] val missingReplace: Array[Double] = treeMetaData.features.map { x =>
    treeMetaData.inputNames.get(x).flatMap(treeMetaData.originFields.get) match {
      // Unnamed or non-numeric features map to NaN, so their missing values are still NaN after
      // substitution.
      case Some(field: NumericTreeField) => field.mean
      case _                             => Double.NaN
    }
  }

  override def transform(dataset: DataFrame): DataFrame = {

    // The target name must be present in originFields; its original type decides how the
    // prediction value is built.
    val targetField = treeMetaData.originFields.get(treeMetaData.targetName).get
    val targetType = targetField.originType

    val fields = dataset.schema.fieldNames

    // -1 means scoring from named columns; the vector branch overwrites it with the vector
    // column's index, and rawRowToDoubleArray switches on that value.
    var featureInd = -1
    val indexTrans = if (treeMetaData.vectorInputIndices.isEmpty) {
      // scored data are not from Vector

      transRules.map { x =>
        if (!x.isDefined) {
          None
        } else {
          // Pairs the dataset column that holds the input name, found by exact field-name match,
          // with that input's rule.
          Some((fields.indexOf(x.get._1), x.get._2))
        }
      }
    } else {
      // scored data are from Vector

      val features = getFeaturesCol
      println(s"featuresCol:$features")

      // check validation for featuresCol
      require(
        dataset.schema.fieldIndex(features) >= 0,
        s"Transform data should include the featuresCol:$features !")
      // Position of the vector column, later passed to rawRowToDoubleArray so feature values are
      // read from that vector.
      featureInd = dataset.schema.fieldIndex(features)
      require(dataset.schema.fields(featureInd).dataType == new VectorUDT(), "Transform data featuresCol must be \"Vector\"!")

      // from input name to transform rule
      val mapNameRule = transRules.filter(p => p.isDefined).map(p => p.get).toMap

      // from input index to transform rule
      val nameIndex = treeMetaData.inputNames
      // Each vectorInputIndices entry maps a model feature key to its position in the vector; the
      // result pairs that position with the rule for the feature's input name, or None when the
      // name has no rule.
      treeMetaData.vectorInputIndices.map { x =>
        val inModelName = nameIndex.get(x._1).get
        val rule = mapNameRule.get(inModelName)
        if (!rule.isDefined) {
          None
        } else {
          Some(x._2, rule.get)
        }
      }
    }

    // The broadcast values are read back right away, so the map closure carries the index rules
    // and target field as ordinary captured objects.
    val indexTransValue = dataset.rdd.sparkContext.broadcast(indexTrans).value
    val targetFieldValue = dataset.rdd.sparkContext.broadcast(targetField).value
    val targetTypeValue = dataset.rdd.sparkContext.broadcast(targetType).value

    val mapResult = dataset.map { row =>
      // Builds the feature array in model order, then replaces each NaN with that feature's
      // imputed value from missingReplace.
      val array = rawRowToDoubleArray(row, indexTransValue, featureInd).zipWithIndex
        .map { case (v, i) => if (v.isNaN) missingReplace(i) else v }
      val finalLeaf = score(array)
      val prediction = finalLeaf.prediction
      val predicted = toTargetValue(prediction, targetFieldValue)

      // Columns are appended in the fixed order prediction, confidences, probabilities, matching
      // transformSchema; changing one order without the other misaligns values and schema.
      var finalRow: Row = null
      if (targetTypeValue == StringType) {
        finalRow = Row.fromSeq(row.toSeq :+ predicted.toString)
      } else {
        finalRow = Row.fromSeq(row.toSeq :+ predicted)
      }

      // Total training count in the leaf, the denominator for both confidence and probability.
      val sum = finalLeaf.targetFreqCounts.values.sum.toDouble

      // Confidence is Laplace-smoothed as (count + 1) / (total + classNum), so a class absent from
      // the leaf still gets 1 / (total + classNum); with counts {0: 3, 1: 1} and two classes,
      // total 4 gives 4/6 ≈ 0.667 and 2/6 ≈ 0.333.
      if (treeMetaData.isCategoricalTarget && getOutConfidence) {
        for (i <- 0 until treeMetaData.classNum) {
          if (!finalLeaf.targetFreqCounts.get(i).isDefined) {
            finalRow = Row.fromSeq(finalRow.toSeq :+ 1.0 / (sum + treeMetaData.classNum))
          } else {
            val p = (finalLeaf.targetFreqCounts.get(i).get + 1L) / (sum + treeMetaData.classNum)
            finalRow = Row.fromSeq(finalRow.toSeq :+ p)
          }
        }
      }

      // Probabilities are raw shares count / total, one per class when outProbabilityCategory is
      // set and otherwise only for the predicted class index; with counts {0: 3, 1: 1}, class 0
      // gives 0.75 and class 1 gives 0.25.
      if (treeMetaData.isCategoricalTarget && $(outProbability)) {
        if ($(outProbabilityCategory)) {
          val targetField = treeMetaData.originFields.get(treeMetaData.targetName).get
          for (i <- 0 until treeMetaData.classNum) {
            if (!finalLeaf.targetFreqCounts.get(i).isDefined) {
              finalRow = Row.fromSeq(finalRow.toSeq :+ 0.0)
            } else {
              val p = finalLeaf.targetFreqCounts.get(i).get / sum.toDouble
              finalRow = Row.fromSeq(finalRow.toSeq :+ p)
            }
          }
        } else {
          if (!finalLeaf.targetFreqCounts.get(prediction.toInt).isDefined) {
            finalRow = Row.fromSeq(finalRow.toSeq :+ 0.0)
          } else {
            val p = finalLeaf.targetFreqCounts.get(prediction.toInt).get / sum.toDouble
            finalRow = Row.fromSeq(finalRow.toSeq :+ p)
          }
        }
      }

      finalRow
    }

    // The output schema comes from transformSchema on the input schema, so the Row values appended
    // above must follow its column order and types.
    val schema = transformSchema(dataset.schema)
    dataset.sqlContext.createDataFrame(mapResult, schema)
  }

  /**
   * Decodes a numeric class index or regression value through the target field and casts it to the
   * column's type: categorical targets keep their original type, while continuous targets come out
   * as Double; any other type reaches assert(false).
   */
  private def toTargetValue(prediction: Double, targetField: TreeField): Any = {
    val targetType = targetField.originType
    val pred = targetField.decode(prediction)
    if (treeMetaData.isCategoricalTarget) {
      targetType match {
        case DoubleType => pred.asInstanceOf[Double];
        case IntegerType => pred.asInstanceOf[Integer];
        case StringType => pred.asInstanceOf[String].toString;
        case LongType => pred.asInstanceOf[Long]
        case _ => assert(false)
      }
    } else {
      targetType match {
        case DoubleType => pred.asInstanceOf[Double];
        case IntegerType => pred.asInstanceOf[Double];
        case LongType => pred.asInstanceOf[Double];
        case _ => assert(false)
      }
    }
  }

  /**
   * Returns one double per indexTrans entry. With featuresInd -1, a ruled entry transforms the
   * value at its dataset column and an unruled entry reads the column at the feature's own
   * position with getDouble; otherwise both read from the vector, ruled entries at their mapped
   * vector position. getDoubleValue converts each transformed value by the rule's output type.
   */
  private def rawRowToDoubleArray(row: Row, indexTrans: Array[Option[(Int, TransformRules)]], featuresInd: Int): Array[Double] = {
    if (featuresInd == -1) {
      indexTrans.zipWithIndex.map { p =>
        val x = p._1
        if (!x.isDefined) {
          row.getDouble(p._2) // value of a field without transform rule
        } else {
          getDoubleValue(x.get._2.transform(row(x.get._1)), x.get._2.outDataType)
        }
      }
    } else {
      var features = row(featuresInd).asInstanceOf[Vector]

      indexTrans.zipWithIndex.map { p =>
        val x = p._1
        if (!x.isDefined) {
          features(p._2)
        } else {
          getDoubleValue(x.get._2.transform(features(x.get._1)), x.get._2.outDataType)
        }
      }
    }
  }

  /**
   * Walks from the root, letting each internal node's isLeft test on the whole feature array pick
   * the child, until a leaf is reached; each internal node on the path needs its child Option set.
   */
  private def score(row: Array[Double]): LeafNode = {
    var prediction: Double = Double.NaN
    var node = rootNode
    while (!node.isInstanceOf[LeafNode]) {
      val index = node.asInstanceOf[InternalNode].split.get.index
      if (node.asInstanceOf[InternalNode].isLeft(row)) {
        node = node.asInstanceOf[InternalNode].left.get
      } else {
        node = node.asInstanceOf[InternalNode].right.get
      }
    }
    node.asInstanceOf[LeafNode]
  }

  /**
   * The prediction column takes the target's original type for categorical targets and Double
   * otherwise. Confidence columns are named confidenceCol-category for class indices 0 until
   * classNum, and probability columns are named the same way or form a single probabilityCol; all
   * of them are non-nullable.
   */
  override def transformSchema(schema: StructType): StructType = {
    val targetType = if (treeMetaData.isCategoricalTarget) {
      val targetField = treeMetaData.originFields.get(treeMetaData.targetName).get
      targetField.originType
    } else {
      DoubleType
    }
    val predictedFieldName = getPredictionCol
    var retSchema = schema.add(StructField(predictedFieldName, targetType, true))

    if (treeMetaData.isCategoricalTarget && getOutConfidence) {
      val targetField = treeMetaData.originFields.get(treeMetaData.targetName).get
      for (i <- 0 until treeMetaData.classNum) {
        val category = toTargetValue(i, targetField)
        retSchema = retSchema.add(StructField(getConfidenceCol + "-" + category, DoubleType, false))
      }
    }

    if (treeMetaData.isCategoricalTarget && $(outProbability)) {
      if ($(outProbabilityCategory)) {
        val targetField = treeMetaData.originFields.get(treeMetaData.targetName).get
        for (i <- 0 until treeMetaData.classNum) {
          val category = toTargetValue(i, targetField)
          retSchema = retSchema.add(StructField(getProbabilityCol + "-" + category, DoubleType, false))
        }
      } else {
        retSchema = retSchema.add(StructField(getProbabilityCol, DoubleType, false))
      }
    }
    retSchema
  }

  /**
   * Builds a model on the same tree and metadata with a fresh uid, then copies current params and
   * the extras onto it.
   */
  override def copy(extra: ParamMap): CARTModel = {
    val copied = new CARTModel(rootNode, modelEvaluationResults, treeMetaData, riskEstimationStdErr)
    copyValues(copied, extra)
  }

  /**
   * Export the model to a local file in PMML format
   *
   */
  override def toPMML(localPath: String): Unit = {
    val PMMLStr = toPMML()
    // FileWriter uses the platform default charset and overwrites an existing file.
    val fileWriter = new FileWriter(localPath)
    fileWriter.write(PMMLStr)
    fileWriter.close
  }

  /**
   * Export the model to a OutputStream in PMML format
   *
   */
  override def toPMML(outputStream: OutputStream): Unit = {
    val PMMLStr = toPMML()
    val bufferedOutputStream = new BufferedOutputStream(outputStream)
    val outputStreamWriter = new OutputStreamWriter(bufferedOutputStream);
    outputStreamWriter.write(PMMLStr)
    // Closing the writer flushes the buffer and also closes the caller's stream.
    outputStreamWriter.close
  }

  /**
   * Export the model to a string in StatXML format
   *
   */
  def statXML(): String = saveStatXML

  /**
   * Export the model to a string in PMML format
   *
   */
  override def toPMML(): String = savePMML

  /**
   * Sets the application details passed to the PMML writer; until this is called, savePMML passes
   * a null appInfo.
   */
  def setApplicationInfo(name: String, version: String, vendor: String, copyright: String): Unit = {
    appInfo = new ApplicationInfo {
      override def getCopyrightNotice(): String = copyright
      override def getVendor(): String = vendor
      override def getName(): String = name
      override def getVersion(): String = version
    }
  }

  private def savePMML: String = {

    val insightResult = insight

    val writer = new CARTPMMLWriter(rootNode, treeMetaData, modelEvaluationResults, Some(insightResult))
    writer.exportPMML(appInfo)
  }

  private def saveStatXML: String = {

    val insightResult = insight

    val writer = new CARTStatXmlWriter(rootNode, treeMetaData, modelEvaluationResults, insightResult,
      this, this, riskEstimationStdErr)
    writer.exportStatXML()
  }

  /**
   * Splits the tree into leaf and node maps once, and derives the five insight parts from those
   * maps or from the root.
   */
  private[cart] def insight: InsightResult = {
    val (leafMap, nodeMap) = ModelEvaluation.leavesAndNodes(rootNode)

    val vi = variableImportance
    val gl = groupingLeafNodes(leafMap)
    val tca = targetClassAnalysis(treeMetaData.targetClass, leafMap)
    val uln = unusualLeafNodes
    val oi = treeInterestingness(nodeMap.size, uln, leafMap)
    InsightResult(vi, gl, uln, tca, oi)
  }

  private def treeInterestingness(modelSize: Int, uln: UnusualLeafNodes, leafMap: Map[Long, LeafNode]): OverallInterestingness = {
    val mci = new MonotoneCubicInterpolation
    mci.setHandleOutside(true)
    // Maps node count to size interest: 3 nodes give -1, 50 give -0.67, 100 give -0.33 and larger
    // trees reach 0; the negation below turns this into 1 for a three-node tree, falling to 0 for
    // large ones.
    mci.setDistinctThresholdValues(List(3.0, 50.0, 100.0, Double.PositiveInfinity), List(-1.0, -0.67, -0.33, 0.0))

    val modeSizeInter = -mci.calcMonotoneCubicInterpolation(modelSize)

    // Unusualness is the mean of the per-leaf interestingness values.
    val unusuallness = uln.getInterestingness.sum / uln.getInterestingness.length

    // Categorical accuracy is the sum of each leaf's mode count over the total leaf count,
    // rescaled so the root's own mode share maps to 0 and 1.0 maps to 1. With a root mode of 60
    // out of 100 and leaf modes summing to 80 out of 100, 0.8 lands between those two points. The
    // second value stays NaN.
    var (initAccuracy, initEV) = if (treeMetaData.isCategoricalTarget) {
      var freqSumOfModeOfAllLeaves = 0.0
      var freqSumOfAllLeaves = 0.0
      leafMap.foreach { e =>
        freqSumOfAllLeaves += e._2.freqCount
        val mode = e._2.targetFreqCounts.values.max
        freqSumOfModeOfAllLeaves += mode
      }
      val acc = freqSumOfModeOfAllLeaves / freqSumOfAllLeaves
      val acc0 = rootNode.targetFreqCounts.values.max.toDouble / rootNode.freqCount
      val mci = new MonotoneCubicInterpolation
      val iAcc = mci.calcMonotoneCubicInterpolation(List(acc0, 1.0), List(0.0, 1.0), acc)
      (iAcc, Double.NaN)
    } else {
      // For regression, rSqr is one minus the count-weighted sum of the leaves'
      // regressionStats(2), divided by the root count times the root's regressionStats(2); rSqr is
      // rescaled on 0..1, and 1 - rSqr is returned as the second value.
      var sumNV = 0.0
      leafMap.foreach { e =>
        sumNV += e._2.freqCount * e._2.regressionStats(2)
      }
      val rSqr = 1 - sumNV / (rootNode.freqCount * rootNode.regressionStats(2))
      val acc0 = 0.0
      val mci = new MonotoneCubicInterpolation
      val iAcc = mci.calcMonotoneCubicInterpolation(List(acc0, 1.0), List(0.0, 1.0), rSqr)
      (iAcc, 1 - rSqr)
    }

    new OverallInterestingness(modeSizeInter, unusuallness, initAccuracy, initEV)
  }

  /**
   * Adds each internal node's split improvement to its variable index, so a variable split on
   * twice collects both gains, then normalizes the totals.
   */
  private def variableImportance: Map[Int, Double] = {
    val viMap = new MuHashMap[Int, Double]
    ModelEvaluation.foreachNode(rootNode, node => {
      if (node.isInstanceOf[InternalNode]) {
        val split = node.asInstanceOf[InternalNode].split.get
        val varIndex = split.index
        viMap.get(varIndex) match {
          case Some(v) => viMap.put(varIndex, v + split.improvement)
          case None => viMap.put(varIndex, split.improvement)
        }
      }
    })
    VariableImportance.normalizeImportance(viMap)
  }

  private def groupingLeafNodes(leaves: Map[Long, LeafNode]): GroupingLeafStatistic = {
    val glStat = if (treeMetaData.isCategoricalTarget) {
      new ClassificationGLSStat(treeMetaData.classNum, leaves)
    } else {
      new RegressionGLSStat(leaves, treeMetaData.sigLevel)
    }
    glStat
  }

  private def unusualLeafNodes: UnusualLeafNodes = {
    // Each calculator runs its compute method before it is returned, because treeInterestingness
    // reads its interestingness values.
    val leafOutlier = if (treeMetaData.isContinuousTarget) {
      val unusual = new UnusualLeafNodesContTarget(rootNode, treeMetaData)
      unusual.computeForContinuousTarget()
      unusual
    } else {
      val unusual = new UnusualLeafNodesCategTarget(rootNode, treeMetaData)
      unusual.computeForCategoricalTarget()
      unusual
    }
    leafOutlier
  }

  /**
   * For categorical targets, ranks leaves by their share of targetClass in descending order,
   * breaking ties by larger freqCount and then smaller id. It fills two leaf-by-class matrices in
   * that row order, one holding shares and one holding counts. Continuous targets yield None.
   */
  private def targetClassAnalysis(targetClass: Int, leafMap: Map[Long, LeafNode]): Option[CARTTargetClassAnalysis] = {
    if (treeMetaData.isCategoricalTarget) {
      val probability = new MuHashMap[Long, Double]()
      leafMap.values.foreach { leaf =>
        val Nfj = leaf.targetFreqCounts
        // A class missing from a leaf's counts is taken as 0.
        val Nf_j = if (Nfj.get(targetClass).isEmpty) 0L else Nfj.get(targetClass).get
        probability.put(leaf.id, Nf_j / Nfj.values.sum.toDouble)
      }

      val leaves = leafMap.values.toList
      val sortedLeaves = leaves.sortWith { (leafA, leafB) =>
        val idA = leafA.id
        val idB = leafB.id
        val probA = probability(idA)
        val probB = probability(idB)
        var ret = java.lang.Double.compare(probA, probB)
        if (ret > 0) {
          true
        } else if (ret < 0) {
          false
        } else {
          ret = java.lang.Double.compare(leafA.freqCount, leafB.freqCount)
          if (ret > 0) {
            true
          } else if (ret < 0) {
            false
          } else {
            idA < idB
          }
        }
      }

      // Probability and counts
      val nRow = sortedLeaves.size
      val n = treeMetaData.classNum
      val mProbabilities = new DenseRectMatrix(nRow, n)
      val mNRecs = new DenseRectMatrix(nRow, n)
      for (
        i <- 0 to sortedLeaves.size - 1;
        j <- 0 to n - 1
      ) {
        val leafNode = sortedLeaves(i)
        val Nfj = leafNode.targetFreqCounts
        val Nf = Nfj.values.sum.toDouble
        val Nf_j = if (Nfj.get(j).isEmpty) 0L else Nfj.get(j).get
        mProbabilities.setElem(i, j, Nf_j / Nf)
        mNRecs.setElem(i, j, Nf_j)
      }

      val outTCA = new CARTTargetClassAnalysis(mProbabilities, mNRecs, treeMetaData.targetClass, sortedLeaves)
      Some(outTCA)
    } else {
      None
    }
  }

  override def write: MLWriter = new CARTModelWriter(this)
}

/**
 * Companion for Spark's MLReadable, so CARTModel.load uses CARTModelReader on a directory written
 * by CARTModelWriter.
 */
object CARTModel extends MLReadable[CARTModel] {

  override def read: MLReader[CARTModel] = new CARTModelReader
}
