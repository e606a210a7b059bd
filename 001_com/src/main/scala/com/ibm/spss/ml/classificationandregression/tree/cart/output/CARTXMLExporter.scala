/*
 * Serializes a fitted CART tree, together with its evaluation and insight results, into two XML
 * text documents that are built in memory with a StAX stream writer. CARTPMMLWriter emits a PMML
 * document: a Header, a DataDictionary, and then a TreeModel whose Node elements are written
 * recursively from the root. Each node carries a predicate derived from its parent's split.
 * CARTStatXmlWriter emits a StatXML report holding the build parameters, the data model, training
 * diagnostics and, when a second evaluation result exists, test diagnostics. Neither class changes
 * any field after construction. Each export method opens and closes its own writer, and every
 * helper writes into whatever element its caller left open, so start and end calls must stay
 * balanced.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.output

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import scala.collection.mutable.ArrayBuffer

import javax.xml.stream.XMLStreamWriter
import javax.xml.stream.XMLStreamException

import com.ibm.spss.ml.classificationandregression.tree.cart._
import com.ibm.spss.ml.classificationandregression.tree.cart.split._
import com.ibm.spss.ml.classificationandregression.tree.cart.params.{ CARTDPParams => DPPars, CARTParams => TreePars }
import com.qualara.ac.acxml.PMMLHelper
import com.qualara.ac.acxml.XMLHelper
import com.qualara.ac.accode.i18n.ACMessages
import com.qualara.ac.acbase.collections.ACUtils
import com.qualara.ac.accode.ACException
import com.ibm.spss.ml.classificationandregression.tree.cart.metadata._
import com.qualara.ac.acxml.StatXMLHelper
import com.qualara.analyticframework.api.ApplicationInfo

import com.ibm.spss.ml.classificationandregression.tree.cart.me._
import com.ibm.spss.ml.classificationandregression.tree.cart.dp.MetadataKeys._

/**
 * Takes the tree root, its metadata, the evaluation results (entry 0 is read as the training
 * result) and optional insight. exportPMML is the entry point, and it drives the other methods in
 * a fixed order.
 */
private[cart] class CARTPMMLWriter(rootNode: Node, treeMeta: TreeMetaData,
  meResults: Array[EvaluationResult], insight: Option[InsightResult]) {
  val targetName = treeMeta.targetName
  val varList = treeMeta.getVarList()
  /**
   * Looked up once by target name. Option.get throws if the target is missing from originFields,
   * so construction fails before any XML is written.
   */
  val targField = treeMeta.originFields.get(targetName).get
  /**
   * Number of target categories. writeTargetElement and writeMatrix loop from 0 until this count,
   * using encoded indices that targField.decode turns back into original values.
   */
  val nTargetCats = treeMeta.classNum
  /**
   * Chooses between the classification and regression forms for functionName, node scores,
   * ScoreDistribution and ModelExplanation.
   */
  val isClassification = treeMeta.isCategoricalTarget()

  def exportPMML(appInfo: ApplicationInfo): String = {
    // The document goes into an in-memory byte buffer, and the buffer's text is returned through
    // ByteArrayOutputStream.toString(), which decodes with the platform default charset.
    val outputStream = new ByteArrayOutputStream()
    val xmlWriter = XMLHelper.newXMLStreamWriter(outputStream)
    xmlWriter.writeStartDocument()

    xmlWriter.writeStartElement("PMML")
    PMMLHelper.writePMMLElementAttributre(xmlWriter)

    // The English-locale pattern yields day and month names. k is the hour from 1 to 24 and the
    // single-letter fields are not zero-padded, so midnight shows as 24 and minute 5 as 5.
    val timestamp = new SimpleDateFormat("EEE MMM d k:m:s y", Locale.ENGLISH).format(
      new Date().getTime)
    val descr = "CART"
    // Without application info, only a minimal Header with the description and timestamp is
    // written, and stream errors are rewrapped as ACException with the PMML export message.
    // Otherwise the helper builds the full Header from appInfo.
    if (appInfo == null) {
      try {
        xmlWriter.writeStartElement("Header")
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", descr)
        PMMLHelper.writeTimestampElement(xmlWriter, timestamp)
        xmlWriter.writeEndElement()
      } catch {
        case e: XMLStreamException =>
          throw new ACException(e, ACMessages.PMML_EXPORT_ERROR)
      }
    } else {
      PMMLHelper.writeHeaderElement(xmlWriter, appInfo, descr, timestamp)
    }

    // PMML requires the Header, then the DataDictionary, then the model, so these calls keep that
    // order.
    PMMLHelper.writeDataDictionaryElement(xmlWriter, varList)
    writeTreeModel(xmlWriter)

    // Closes the PMML root before the document end and the writer close, after which the buffer
    // holds the complete text.
    xmlWriter.writeEndElement()
    xmlWriter.writeEndDocument()
    xmlWriter.close()
    outputStream.toString()
  }

  /**
   * Write the TreeModel elment.
   */
  def writeTreeModel(xmlWriter: XMLStreamWriter) {
    // Attributes are written before any child because a stream writer accepts attributes only
    // directly after a start tag. The fixed values declare binary splits and lastPrediction
    // handling of missing values.
    xmlWriter.writeStartElement("TreeModel")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "algorithmName", "CART")
    val funcName = if (isClassification) "classification" else "regression"
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "functionName", funcName)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "missingValueStrategy", "lastPrediction")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "splitCharacteristic", "binarySplit")
    // The Extension is written as the first child, ahead of MiningSchema.
    PMMLHelper.writeExtensionElement(xmlWriter, "qualara.com", "modelID", "0")

    // Children follow the PMML TreeModel order: MiningSchema, ModelStats, ModelExplanation,
    // Targets, and finally the root Node with the whole tree nested beneath it.
    writeMiningSchema(xmlWriter)
    writeModelStats(xmlWriter)
    // ModelExplanation is skipped when there are no evaluation results, because it reads
    // meResults(0).
    if (meResults.size > 0) {
      writeModelExplanation(xmlWriter)
    }
    writeTargetsElement(xmlWriter)
    writeNode(xmlWriter, rootNode)

    // Closes TreeModel once the recursive node walk has closed every Node it opened.
    xmlWriter.writeEndElement()
  }

  /**
   * Write Targets element
   */
  def writeTargetsElement(xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("Targets")
    writeTargetElement(xmlWriter)
    xmlWriter.writeEndElement()
  }

  /**
   * Write Target element
   */
  def writeTargetElement(xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("Target")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "field", targetName)
    // TargetValue children are written only when there is more than one category; otherwise the
    // Target carries just its field name. With three categories, encoded 0, 1 and 2 are decoded to
    // their original values in index order.
    if (nTargetCats > 1) {
      for (i <- 0 until nTargetCats) {
        xmlWriter.writeStartElement("TargetValue")
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "value",
          targField.decode(i).toString())
        // Priors are emitted only when the user supplied them, and prior(i) is paired with
        // category i by index.
        if (treeMeta.userSpecifiedPrior) {
          XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "priorProbability", treeMeta.prior(i))
        }
        xmlWriter.writeEndElement()
      }
    }
    xmlWriter.writeEndElement()
  }

  /**
   * Write ModelStats element
   */
  def writeModelStats(xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("ModelStats")

    // Writes one UnivariateStats per original field. The statistics come from the DP_METADATA
    // block on the schema field of the same name, and find(...).get throws if the schema has no
    // field with that name.
    val fields = treeMeta.originFields
    val strFields = treeMeta.schema.fields
    fields foreach (pair => {
      val (name, field) = pair
      xmlWriter.writeStartElement("UnivariateStats")
      xmlWriter.writeAttribute("field", name)
      val strField = strFields.find(p => p.name == name).get
      val meta = strField.metadata.getMetadata(DP_METADATA)
      // Categorical fields with stored counts get DiscrStats. The modal value is decoded from its
      // encoded form, followed by two Array children holding the category values and their counts,
      // which are written in parallel.
      if (field.isCategorical && meta.contains(CATE_COUNTS)) {
        val counts = meta.getLongArray(CATE_COUNTS)
        xmlWriter.writeStartElement("DiscrStats")
        val modeEncoded = meta.getLong(CATE_MODE)
        val mode = field.decode(modeEncoded).toString
        xmlWriter.writeAttribute("modalValue", mode)
        XMLHelper.writeArrayElement(xmlWriter, field.asInstanceOf[NominalTreeField].values)
        XMLHelper.writeArrayElement(xmlWriter, counts)
        xmlWriter.writeEndElement()
      } else if (!field.isCategorical && meta.contains(VARIANCE)) {
        xmlWriter.writeStartElement("NumericInfo")
        xmlWriter.writeAttribute("minimum", meta.getDouble(MIN).toString())
        xmlWriter.writeAttribute("maximum", meta.getDouble(MAX).toString())
        xmlWriter.writeAttribute("mean", meta.getDouble(AVERAGE).toString())
        val variance = meta.getDouble(VARIANCE)
        val stdDev = Math.sqrt(variance)
        xmlWriter.writeAttribute("standardDeviation", stdDev.toString)
        xmlWriter.writeEndElement()
      }
      // Closes UnivariateStats for this field whether or not a statistics child was written.
      xmlWriter.writeEndElement()
    })

    xmlWriter.writeEndElement()
  }

  /**
   * Write MiningSchema element
   */
  def writeMiningSchema(xmlWriter: XMLStreamWriter) {
    // The target is listed first, then one MiningField per predictor that appears in the insight's
    // variable importance. Without insight, only the target is listed.
    xmlWriter.writeStartElement("MiningSchema")
    PMMLHelper.writeMiningFieldElement(xmlWriter, targetName, true)
    insight match {
      case Some(s) =>
        val varImportance = s.variableImportance
        varImportance foreach (union => {
          val (index, importance) = union
          // The importance key is an input index, mapped to a field name through inputNames; get
          // throws if the index has no name.
          val field = treeMeta.inputNames.get(index).get
          val theField = treeMeta.originFields.get(field)
          // Replacement value and treatment both stay empty when the name has no original field,
          // which suppresses the two missing-value attributes below.
          val mvr = theField match {
            case Some(f) =>
              f.getMissingReplace().toString()
            case None =>
              ""
          }
          val mvt = theField match {
            case Some(f) =>
              // Categorical fields are marked as replaced by the mode, and all other fields by the
              // mean.
              if (f.isCategorical) "asMode" else "asMean"
            case None =>
              ""
          }
          xmlWriter.writeStartElement("MiningField")
          xmlWriter.writeAttribute("name", field)
          // Importance is scaled by 0.01, so 25.0 is written as 0.25.
          val importanceProp = importance * 0.01
          xmlWriter.writeAttribute("importance", importanceProp.toString())
          // Both missing-value attributes are written together, and only when the replacement text
          // is non-empty.
          if (!mvr.isEmpty()) {
            xmlWriter.writeAttribute("missingValueReplacement", mvr)
            xmlWriter.writeAttribute("missingValueTreatment", mvt)
          }
          xmlWriter.writeEndElement()
        })
      case None =>
    }
    // Closes MiningSchema; it is never left without at least the target's MiningField.
    xmlWriter.writeEndElement()
  }

  /**
   * Write ModelExplanation element
   */
  def writeModelExplanation(xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("ModelExplanation")
    xmlWriter.writeStartElement("PredictiveModelQuality")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "targetField", targetName)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "dataUsage", "training")
    // numOfPredictors is the number of variable-importance entries. It, like the other attributes,
    // must be written before ConfusionMatrix opens.
    if (insight.isDefined) {
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "numOfPredictors",
        insight.get.variableImportance.size)
    }
    // For classification, meResults(0) is cast to a classification result, and a ConfusionMatrix
    // (labels, then matrix rows) is written only when its table exists. For regression, the cast
    // is to a regression result, and rmse and r-squared become attributes only when present.
    if (isClassification && meResults.size > 0 &&
      meResults(0).asInstanceOf[ClassificationEvaluationResult].classificationTable.isDefined) {
      xmlWriter.writeStartElement("ConfusionMatrix")
      writeClassLabels(xmlWriter)
      writeMatrix(xmlWriter)

      xmlWriter.writeEndElement()
    } else if (!isClassification && meResults.size > 0) {
      if (meResults(0).asInstanceOf[RegressionEvaluationResult].rmse.isDefined) {
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "rootMeanSquaredError",
          meResults(0).asInstanceOf[RegressionEvaluationResult].rmse.get)
      }
      if (meResults(0).asInstanceOf[RegressionEvaluationResult].rsquare.isDefined) {
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "r-squared",
          meResults(0).asInstanceOf[RegressionEvaluationResult].rsquare.get)
      }
    }
    // Closes PredictiveModelQuality first, then ModelExplanation.
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
  }

  def writeClassLabels(xmlWriter: XMLStreamWriter) {
    // The cast requires a nominal target and throws otherwise. ClassLabels holds the field's
    // values as one Array element.
    val catTarg = targField.asInstanceOf[NominalTreeField]
    val targetValues = catTarg.values
    xmlWriter.writeStartElement("ClassLabels")
    XMLHelper.writeArrayElement(xmlWriter, targetValues)
    xmlWriter.writeEndElement()
  }

  def writeMatrix(xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("Matrix")
    // Writes one Array per row index from 0 until nTargetCats. The caller reaches this only after
    // checking that the table exists.
    var classTableOpt = meResults(0).asInstanceOf[ClassificationEvaluationResult].classificationTable
    classTableOpt foreach (classTable => {
      for (i <- 0 until nTargetCats) {
        XMLHelper.writeArrayElement(xmlWriter, classTable.getRow(i))
      }
    })

    xmlWriter.writeEndElement()
  }

  def writeNode(xmlWriter: XMLStreamWriter, node: Node): Unit = {
    // A recursive preorder walk: each Node's attributes, predicate and distribution are written
    // before its children, so the XML nesting mirrors the tree.
    xmlWriter.writeStartElement("Node")
    // Classification scores are decoded category values, so an encoded prediction of 2 becomes
    // whatever targField decodes index 2 to. Regression scores are the numeric prediction.
    if (isClassification) {
      val prediction = targField.decode(node.prediction).toString()
      xmlWriter.writeAttribute("score", prediction)
    } else {
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "score", node.prediction)
    }

    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "recordCount", node.freqCount)

    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "id", node.id)
    // Only the root has no parent, so it gets the True predicate. Every other node derives its
    // predicate from its parent's split.
    if (node.parent == None)
      { //if node is the root
        xmlWriter.writeStartElement("True");
      xmlWriter.writeEndElement()
      } else {
        writePredicate(xmlWriter, node)
      }

    // ScoreDistribution must come after the predicate and before any child Node.
    if (isClassification) {
      writeScoreDistribution(xmlWriter, node)
    }
    // Children are written only when left is present, left before right. writePredicate decides a
    // node's side by matching its id against the parent's left child.
    if (!node.isLeaf && node.isInstanceOf[InternalNode]) {
      val internal = node.asInstanceOf[InternalNode]
      val left = internal.left
      if (!left.equals(None)) {
        left.foreach(leftChild =>
          writeNode(xmlWriter, leftChild))
        internal.right.foreach(rightChild =>
          writeNode(xmlWriter, rightChild))
      }
    }
    // Closes this Node after its whole subtree, which keeps the nesting balanced across the
    // recursion.
    xmlWriter.writeEndElement()
  }

  def writeScoreDistribution(xmlWriter: XMLStreamWriter, node: Node) {
    // Writes one ScoreDistribution per category present in targetFreqCounts, each keyed by its
    // encoded index.
    val targetCounts = node.targetFreqCounts
    targetCounts foreach (classCount => {
      val (i, count) = classCount
      xmlWriter.writeStartElement("ScoreDistribution")
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "recordCount", count)
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "value", targField.decode(i).toString())
      // probability is the plain share. confidence adds one to the count and the number of listed
      // categories to the total. Count 8 of 10 with two listed categories gives probability 0.8
      // and confidence 9/12 = 0.75.
      val probability = count.toDouble / node.freqCount
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "probability", probability)
      val confidence = (count + 1.0) / (node.freqCount + targetCounts.size)
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "confidence", confidence)

      xmlWriter.writeEndElement()
    })
  }

  def writePredicate(xmlWriter: XMLStreamWriter, node: Node) {
    // Starts as true, so a node whose parent has no left child is treated as the left branch.
    var isLeft = true
    node.parent foreach (parent => {
      // the node is the left child when it is the parent's left node
      parent.left foreach (sibling => {
        // The side is decided by comparing node ids, not object references.
        isLeft = (sibling.id == node.id)
      })

      // No predicate is written if the parent has no split. The split's predictor index maps to a
      // name and then to the original field, which is used to decode categories.
      parent.split foreach (split => {
        val predIndex = split.index
        val name = treeMeta.inputNames.get(predIndex).get
        val field = treeMeta.originFields.get(name).get
        split match {
          case continuousSplit: ContinuousSplit =>
            // The left branch takes values at or below the split point and the right branch those
            // above. Point 3.5 gives lessOrEqual 3.5 on the left and greaterThan 3.5 on the right.
            val operator = if (isLeft) "lessOrEqual" else "greaterThan"
            val value = continuousSplit.point
            writeSimplePredicate(xmlWriter, name, operator, value)
          case categorialSplit: CategoricalSplit => //if the split is categorical
            // The node receives the category set of its own side of the split.
            val categs = if (isLeft) categorialSplit.left else categorialSplit.right

            // Several categories are joined under an or CompoundPredicate, while a single category
            // is a bare SimplePredicate. The opening and closing must therefore use the same size
            // test.
            if (categs.size > 1) {
              xmlWriter.writeStartElement("CompoundPredicate")
              xmlWriter.writeAttribute("booleanOperator", "or")
            }

            categs foreach (category => {
              // readable category instaed of encoded category code
              val strCateg = field.decode(category).toString()
              writeSimplePredicate(xmlWriter, name, "equal", strCateg)
            })
            if (categs.size > 1) {
              xmlWriter.writeEndElement()
            }
        }
      })
    })
  }

  def writeSimplePredicate(xmlWriter: XMLStreamWriter, field: String,
    operator: String, value: Any) {
    // value is typed Any, so numeric split points and decoded category strings share this path;
    // writeAttributeIfNotEmpty handles the formatting.
    xmlWriter.writeStartElement("SimplePredicate")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "field", field)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "operator", operator)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "value", value)
    xmlWriter.writeEndElement()
  }

}

/**
 * Builds the StatXML report. Unlike the PMML writer, insight is required here. meResults is read
 * as the training result at index 0 and the test result at index 1, and riskSE is written as
 * given.
 */
private[cart] class CARTStatXmlWriter(rootNode: Node, treeMeta: TreeMetaData,
  meResults: Array[EvaluationResult], insight: InsightResult, cartParms: TreePars, cartDPPars: DPPars, riskSE: Double) {
  val targetName = treeMeta.targetName
  val targField = treeMeta.originFields.get(targetName).get
  /**
   * A category count of 1 selects the regression statistics throughout this class, and more than 1
   * selects the classification ones.
   */
  val nTargetCats = treeMeta.classNum

  def exportStatXML(): String = {
    // Document order is BuildSettings, DataModel, then the PMMLModel diagnostics.
    val outputStream = new ByteArrayOutputStream()
    val xmlWriter = XMLHelper.newXMLStreamWriter(outputStream)
    xmlWriter.writeStartDocument()

    xmlWriter.writeStartElement("StatXML")

    StatXMLHelper.writeStatXMLElementAttributes(xmlWriter)
    writeBuildSettingsElement(xmlWriter, cartParms, cartDPPars)
    StatXMLHelper.writeDataModelElement(xmlWriter, treeMeta.getDataModel())
    writePMMLModelElement(xmlWriter)
    xmlWriter.writeEndElement()
    xmlWriter.writeEndDocument()
    xmlWriter.close()
    // The buffer is read only after the root element, the document and the writer are closed.
    outputStream.toString()
  }

  def writeBuildSettingsElement(xmlWriter: XMLStreamWriter, parameters: TreePars, dpPars: DPPars) {
    // Parameters are written in a fixed order. Most are name/value pairs built by
    // writeParameterElement, while list-valued ones nest a ListValue.
    xmlWriter.writeStartElement("BuildSettings")
    val count = parameters.params.length + dpPars.params.length
    writeParameterElement("targetField", treeMeta.targetName, xmlWriter)
    // The input field list goes inside a ListValue, which writeArrayValues omits when the list is
    // empty.
    xmlWriter.writeStartElement("Parameter")
    xmlWriter.writeAttribute("name", "inputFieldList")
    writeArrayValues(xmlWriter, cartParms.getInputFieldList)
    xmlWriter.writeEndElement()
    writeParameterElement(cartParms.overFitPreventionPct.name, cartParms.getOverFitPreventionPct.toString, xmlWriter)
    // Each prior becomes a StructuredValue holding two Attribute elements, category and
    // probability. An empty prior list leaves an empty ListValue.
    xmlWriter.writeStartElement("Parameter")
    xmlWriter.writeAttribute("name", cartParms.priorProbability.name)
    xmlWriter.writeStartElement("ListValue")
    cartParms.getPriorProbability foreach (prob => {
      xmlWriter.writeStartElement("StructuredValue")
      xmlWriter.writeStartElement("Attribute")
      xmlWriter.writeAttribute("name", "category")
      xmlWriter.writeAttribute("value", prob.targetCategory)
      xmlWriter.writeEndElement()

      xmlWriter.writeStartElement("Attribute")
      xmlWriter.writeAttribute("name", "probability")
      xmlWriter.writeAttribute("value", prob.probability.toString)
      xmlWriter.writeEndElement()
      xmlWriter.writeEndElement()
    })
    // Closes the prior ListValue, then its Parameter.
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
    // Each misclassification cost becomes a StructuredValue holding the observed category, the
    // predicted category and the cost.
    xmlWriter.writeStartElement("Parameter")
    xmlWriter.writeAttribute("name", cartParms.misclassificationCosts.name)
    xmlWriter.writeStartElement("ListValue")
    cartParms.getMisclassificationCosts foreach (cost => {
      xmlWriter.writeStartElement("StructuredValue")
      xmlWriter.writeStartElement("Attribute")
      xmlWriter.writeAttribute("name", "observedCategory")
      xmlWriter.writeAttribute("value", cost.observed)
      xmlWriter.writeEndElement()

      xmlWriter.writeStartElement("Attribute")
      xmlWriter.writeAttribute("name", "predictedCategory")
      xmlWriter.writeAttribute("value", cost.predicted)
      xmlWriter.writeEndElement()

      xmlWriter.writeStartElement("Attribute")
      xmlWriter.writeAttribute("name", "cost")
      xmlWriter.writeAttribute("value", cost.value.toString)
      xmlWriter.writeEndElement()
      xmlWriter.writeEndElement()
    })
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
    writeParameterElement(cartParms.adjustPriors.name, cartParms.getAdjustPriors.toString, xmlWriter)
    writeParameterElement(cartParms.splitCriterion.name, cartParms.getSplitCriterion, xmlWriter)
    writeParameterElement(cartParms.maxTreeDepth.name, cartParms.getMaxTreeDepth.toString, xmlWriter)
    writeParameterElement(cartParms.nodeSizeType.name, cartParms.getNodeSizeType.toString, xmlWriter)
    writeParameterElement(cartParms.minParentCasesPct.name, cartParms.getMinParentCasesPct.toString, xmlWriter)
    writeParameterElement(cartParms.minParentCasesAbs.name, cartParms.getMinParentCasesAbs.toString, xmlWriter)
    writeParameterElement(cartParms.minChildCasesPct.name, cartParms.getMinChildCasesPct.toString, xmlWriter)
    writeParameterElement(cartParms.minChildCasesAbs.name, cartParms.getMinChildCasesAbs.toString, xmlWriter)
    writeParameterElement(cartParms.minImpurityChange.name, cartParms.getMinImpurityChange.toString, xmlWriter)
    writeParameterElement(cartParms.sigLevel.name, cartParms.getSigLevel.toString, xmlWriter)
    writeParameterElement(cartParms.targetClass.name, cartParms.getTargetClass, xmlWriter)
    // The interestingness weight parameter is left out entirely when no weights are set; otherwise
    // each weight is written as text.
    if (cartParms.getInterestingnessWeight.nonEmpty) {
      xmlWriter.writeStartElement("Parameter")
      xmlWriter.writeAttribute("name", cartParms.interestingnessWeight.name)
      writeArrayValues(xmlWriter, cartParms.getInterestingnessWeight.map(f => f.toString()))
      xmlWriter.writeEndElement()
    }
    writeParameterElement(cartParms.pruneTree.name, cartParms.getPruneTree.toString, xmlWriter)
    writeParameterElement(cartParms.useMaxRiskDiff.name, cartParms.getUseMaxRiskDiff.toString, xmlWriter)
    writeParameterElement(cartParms.maxRiskDiff.name, cartParms.getMaxRiskDiff.toString, xmlWriter)

    // Data-preparation thresholds follow the tree-growing parameters.
    writeParameterElement(cartDPPars.missingThreshold.name, cartDPPars.getMissingValueThreshold.toString, xmlWriter)
    writeParameterElement(cartDPPars.catMajorityThreshold.name, cartDPPars.getCatMajorityThreshold.toString, xmlWriter)
    writeParameterElement(cartDPPars.catCountThreshold.name, cartDPPars.getCatCountThreshold.toString, xmlWriter)
    writeParameterElement(cartDPPars.absCVThreshold.name, cartDPPars.getAbsCVThreshold.toString, xmlWriter)
    writeParameterElement(cartDPPars.numBins.name, cartDPPars.getNumBins.toString, xmlWriter)

    // The frequency and analysis weight field settings are converted with toString before being
    // written.
    writeParameterElement("freqField", cartParms.getFreqField.toString(), xmlWriter)
    writeParameterElement("analysisWeightField", cartParms.getAnalysisWeightField.toString(), xmlWriter)
    // Closes BuildSettings after the last data-preparation and field parameters.
    xmlWriter.writeEndElement()
  }

  def writeParameterElement(pName: String, value: String, xmlWriter: XMLStreamWriter) {
    // Unlike the other helpers, this one takes the writer as its last argument. It writes an empty
    // Parameter carrying the name and value attributes.
    xmlWriter.writeStartElement("Parameter")
    xmlWriter.writeAttribute("name", pName)
    xmlWriter.writeAttribute("value", value)
    xmlWriter.writeEndElement()
  }

  def writeArrayValues(xmlWriter: XMLStreamWriter, values: Array[String]) {
    // An empty array writes nothing, leaving the enclosing Parameter with no child. Each entry
    // becomes its own Value element.
    if (values.length > 0) {
      xmlWriter.writeStartElement("ListValue")
      for (i <- 0 until values.length) {
        xmlWriter.writeStartElement("Value")
        xmlWriter.writeAttribute("value", String.valueOf(values(i)))
        xmlWriter.writeEndElement()
      }
      xmlWriter.writeEndElement()
    }
  }

  def writePMMLModelElement(xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("PMMLModel")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "modelID", "0")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "modelType", "TreeModel")
    writeModelDiagnostics(xmlWriter)
    // Training diagnostics are always written. Test diagnostics need exactly two evaluation
    // results, the second being the test result.
    if (meResults.size == 2) {
      writeTestModelDiagnostics(xmlWriter)
    }
    xmlWriter.writeEndElement()
  }
  /**
   * Write ModelDiagnostics element for training data
   */
  def writeModelDiagnostics(xmlWriter: XMLStreamWriter) {

    xmlWriter.writeStartElement("ModelDiagnostics")

    xmlWriter.writeAttribute("dataUsage", "training")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "targetField", treeMeta.targetName)

    // The record count is the root's freqCount; the remaining count slots are passed as null.
    StatXMLHelper.writeCountsElement(xmlWriter, String.valueOf(rootNode.freqCount), null, null, null, null)

    StatXMLHelper.writeStatisticElement(xmlWriter, "predictors", insight.variableImportance.size)
    // allNodes yields the nodes keyed by id. Its size is the model size, and the same map feeds
    // the node tables below.
    val nodes = allNodes(rootNode)
    StatXMLHelper.writeStatisticElement(xmlWriter, "modelSize", nodes.size)
    StatXMLHelper.writeStatisticElement(xmlWriter, "treeDepth", getDepth(rootNode))
    // The root's risk is reported as the tree's risk estimate, alongside the supplied standard
    // error.
    StatXMLHelper.writeStatisticElement(xmlWriter, "riskEstimate", rootNode.risk)
    StatXMLHelper.writeStatisticElement(xmlWriter, "riskSE", riskSE)

    // Classification reports accuracy, and regression reports r-squared and rmse. Each value is
    // read from meResults(0) with Option.get, which throws NoSuchElementException if the value is
    // absent. With no results, neither branch runs.
    if (nTargetCats > 1 && !meResults.isEmpty) {
      StatXMLHelper.writeStatisticElement(xmlWriter, "classificationAccuracy",
        meResults(0).acc.get)
    } else if (nTargetCats == 1 && !meResults.isEmpty) {
      StatXMLHelper.writeStatisticElement(xmlWriter, "rSquared",
        meResults(0).asInstanceOf[RegressionEvaluationResult].rsquare.get)
      StatXMLHelper.writeStatisticElement(xmlWriter, "rmse",
        meResults(0).asInstanceOf[RegressionEvaluationResult].rmse.get)
    }

    // These interestingness scores all come from the insight's overall summary.
    StatXMLHelper.writeStatisticElement(xmlWriter, "accuracyInsight",
      insight.overallInterestingness.insightAcc)
    StatXMLHelper.writeStatisticElement(xmlWriter, "modelSizeInterestingness",
      insight.overallInterestingness.getModelSizeInt)
    StatXMLHelper.writeStatisticElement(xmlWriter, "goodnessInterestingness",
      insight.overallInterestingness.getAccInt)
    StatXMLHelper.writeStatisticElement(xmlWriter, "unusualInterestingness",
      insight.overallInterestingness.getUnusualInt)
    StatXMLHelper.writeStatisticElement(xmlWriter, "overallInterestingnessByAverage",
      insight.overallInterestingness.getAverage)
    // The weighted average is written only when exactly three sub-index weights are configured.
    if (treeMeta.subIndexWeight.size == 3) {
      StatXMLHelper.writeStatisticElement(xmlWriter, "overallInterestingnessByWeightedAverage",
        insight.overallInterestingness.getWeightAverage(treeMeta.subIndexWeight))
    }
    StatXMLHelper.writeStatisticElement(xmlWriter, "overallInterestingnessByMax",
      insight.overallInterestingness.getMax)

    // Tables follow in a fixed order: node diagnostics, mode statistics for classification,
    // significant leaf nodes, target class analysis when present, and then the training
    // classification table.
    writeMultivariateDataOfNodeDiagnostics(xmlWriter, nodes)
    if (nTargetCats > 1) {
      writeMultivariateDataOfModeRelatedStatistics(xmlWriter, nodes)
    }
    exportSignifLeafNodes(xmlWriter)
    if (nTargetCats > 1 && insight.targetClassAnalysis.isDefined) {
      writeTargetClassAnalysis(xmlWriter)
    }
    if (nTargetCats > 1 && !meResults.isEmpty) {
      writeClassificationTable(xmlWriter, "classificationTable",
        meResults(0).classificationTable.get)
    }
    // Closes the training ModelDiagnostics element.
    xmlWriter.writeEndElement()
  }

  /**
   * Write ModelDiagnostics element for testing data
   */
  def writeTestModelDiagnostics(xmlWriter: XMLStreamWriter) = {
    xmlWriter.writeStartElement("ModelDiagnostics")

    // Reads meResults(1). Unlike the training block, no node or insight tables are written, only
    // accuracy and the table, or r-squared and rmse.
    xmlWriter.writeAttribute("dataUsage", "test")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "targetField", treeMeta.targetName)

    if (nTargetCats > 1) {
      StatXMLHelper.writeStatisticElement(xmlWriter, "classificationAccuracyOnTestData",
        meResults(1).acc.get)
      writeClassificationTable(xmlWriter, "classificationTableOnTestData",
        meResults(1).classificationTable.get)
    } else {
      StatXMLHelper.writeStatisticElement(xmlWriter, "rSquared",
        meResults(1).asInstanceOf[RegressionEvaluationResult].rsquare.get)
      StatXMLHelper.writeStatisticElement(xmlWriter, "rmse",
        meResults(1).asInstanceOf[RegressionEvaluationResult].rmse.get)
    }

    // Closes the test ModelDiagnostics element.
    xmlWriter.writeEndElement()
  }
  /**
   * Write Matrix element for classfication table
   */
  def writeClassificationTable(xmlWriter: XMLStreamWriter, description: String,
    table: ClassificationTable) = {
    // Writes a square Matrix with nbRows and nbCols both equal to nTargetCats, holding the table's
    // getAll cells as one Array, then the target values as labels for both dimensions. Three
    // categories give a 3 by 3 matrix with nine cells.
    xmlWriter.writeStartElement("Matrix")
    val catTarg = targField.asInstanceOf[NominalTreeField]
    val targetValues = catTarg.values
    val count = nTargetCats

    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", description)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "kind", "any")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "nbRows", count)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "nbCols", count)
    XMLHelper.writeArrayElement(xmlWriter, table.getAll)
    xmlWriter.writeStartElement("MatrixLabels")
    xmlWriter.writeStartElement("RowColLabels")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "dimension", "both")
    for (i <- 0 until count) {
      xmlWriter.writeStartElement("Label")
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "label", targetValues(i))
      xmlWriter.writeEndElement()
    }
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
  }
  /**
   * Write MultivariateData element for node diagnostics
   */
  def writeMultivariateDataOfNodeDiagnostics(xmlWriter: XMLStreamWriter, nodes: Map[Long, Node]) = {
    xmlWriter.writeStartElement("MultivariateData")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Node diagnostics")

    // Four parallel arrays are filled in the map's iteration order, so position k in every
    // Coordinates element refers to the same node.
    val nodeIds = new Array[Int](nodes.size)
    val leafIndicators = new Array[Int](nodes.size)
    val sizes = new Array[Long](nodes.size)
    val risks = new Array[Double](nodes.size)
    var index = 0
    nodes foreach (idNode => {
      val (id, node) = idNode
      // Node ids are narrowed from Long to Int for this table.
      nodeIds(index) = id.toInt
      // Leaves are flagged 1 and internal nodes 0.
      leafIndicators(index) = if (node.isLeaf) 1 else 0
      sizes(index) = node.freqCount
      risks(index) = node.risk
      index += 1
    })
    writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", nodeIds)
    writeCoordinatesElement(xmlWriter, "statistic", null, "isLeafNode", leafIndicators)
    writeCoordinatesElement(xmlWriter, "statistic", null, "nodeSize", sizes)
    writeCoordinatesElement(xmlWriter, "statistic", null, "riskEstimate", risks)

    // Regression adds each node's mean and standard deviation from regressionStats entries 1 and
    // 2. Iterating the same map again keeps these arrays aligned with the ones above.
    if (nTargetCats == 1) {
      val means = new Array[Double](nodes.size)
      val stdDev = new Array[Double](nodes.size)

      index = 0
      nodes foreach (idNode => {
        val (id, node) = idNode
        means(index) = node.regressionStats(1)
        stdDev(index) = node.regressionStats(2)
        index += 1
      })

      writeCoordinatesElement(xmlWriter, "statistic", null, "mean", means)
      writeCoordinatesElement(xmlWriter, "statistic", null, "standardDeviation", stdDev)
    }

    // Closes the node-diagnostics MultivariateData.
    xmlWriter.writeEndElement()
  }

  /**
   * Write MultivariateData element for mode related statistics
   */
  def writeMultivariateDataOfModeRelatedStatistics(xmlWriter: XMLStreamWriter, nodes: Map[Long, Node]) = {
    xmlWriter.writeStartElement("MultivariateData")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Mode related statistics")

    // Growable buffers are used because a node can contribute more than one row.
    val nodeIds = new ArrayBuffer[Long]
    val modes = new ArrayBuffer[String]
    val conf = new ArrayBuffer[Double]

    val nomTargetField = targField.asInstanceOf[NominalTreeField]
    val leafGrouping = insight.groupingLeaf
    leafGrouping.leafGroup
    // Confidences come from the leaf grouping, which is cast to the classification variant and
    // throws if it is another kind.
    val confidences = leafGrouping.asInstanceOf[ClassificationGLSStat].getConfidence
    nodes foreach (idNode => {
      val (id, node) = idNode
      // count is the node's highest class frequency.
      val count = node.targetFreqCounts.maxBy(_._2)._2
      val confidenceOpt = confidences.get(id)
      // Nodes without a confidence entry get NaN.
      var confidence: Double = Double.NaN
      if (confidenceOpt.isDefined) {
    	  confidence = confidenceOpt.get
      }
      // Each category whose count equals the maximum adds a row, so ties repeat the node id.
      // Counts 0:5, 1:5, 2:2 give two rows, with modes decoded from 0 and 1 and the same
      // confidence.
      for (i <- 0 until nTargetCats) {
        if (node.targetFreqCounts.contains(i) &&
          node.targetFreqCounts(i) == count) {
          nodeIds += id
          modes += nomTargetField.decode(i).toString()
          conf += confidence
        }
      }
    })
    writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", nodeIds.toArray)
    writeCoordinatesElement(xmlWriter, "statistic", null, "mode", modes.toArray)
    writeCoordinatesElement(xmlWriter, "statistic", null, "confidence", conf.toArray)
    // Closes the mode-statistics MultivariateData after its three aligned columns.
    xmlWriter.writeEndElement()
  }

  def exportSignifLeafNodes(xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("MultivariateData")
    val leafGrouping = insight.groupingLeaf
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Significant leaf nodes")
    // The unusual-leaf result is cast to its categorical or continuous variant according to the
    // target type. Its columns are parallel sequences written as Coordinates inside one
    // MultivariateData.
    if (nTargetCats > 1) {
      val unusResult = insight.unusalLeafNodes.asInstanceOf[UnusualLeafNodesCategTarget]
      writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", unusResult.nodeID.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "isSignificantNode", unusResult.isSignificantNode.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "chiSquare", unusResult.chiSquare.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "pValue", unusResult.pValue.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "df", unusResult.df.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "effectSize", unusResult.effectSize.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "interestingness", unusResult.interestingnessAll.toArray)
    } else {
      val unusResult = insight.unusalLeafNodes.asInstanceOf[UnusualLeafNodesContTarget]
      writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", unusResult.nodeID.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "meanGroup", unusResult.meanGroup.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "tStatistic", unusResult.tStatistic.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "pValue", unusResult.pValue.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "df", unusResult.df.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "outlierStrength", unusResult.outlierStrength.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "interestingness", unusResult.interestingness.toArray)
      writeCoordinatesElement(xmlWriter, "statistic", null, "ususuallyLowOrHigh", unusResult.lowOrHigh.toArray)
    }

    // Closes the significant-leaf table before the optional influential-category table starts.
    xmlWriter.writeEndElement()
    // The influential-category table is written only for classification and only when any
    // influential categories exist. Category codes are decoded to target values before writing.
    if (nTargetCats > 1) {
      val uRes = insight.unusalLeafNodes.asInstanceOf[UnusualLeafNodesCategTarget]
      if (!uRes.nodeIDOfIC.isEmpty) {
        xmlWriter.writeStartElement("MultivariateData")
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Influential categories")
        writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", uRes.nodeIDOfIC.toArray)
        val categs = (uRes.influentialCategory map (x => targField.decode(x).toString())).toArray
        writeCoordinatesElement(xmlWriter, "statistic", null, "influentialCategory", categs)
        writeCoordinatesElement(xmlWriter, "statistic", null, "chiSquare", uRes.chiSquareOfIC.toArray)
        writeCoordinatesElement(xmlWriter, "statistic", null, "adjPValue", uRes.adjPValue.toArray)
        writeCoordinatesElement(xmlWriter, "statistic", null, "df", uRes.dfOfIC.toArray)
        writeCoordinatesElement(xmlWriter, "statistic", null, "effectSize", uRes.effectSizeOfIC.toArray)
        writeCoordinatesElement(xmlWriter, "statistic", null, "interestingness", uRes.interestingnessOfIC.toArray)
        writeCoordinatesElement(xmlWriter, "statistic", null, "lowOrHigh", uRes.lowOrHigh.toArray)
        xmlWriter.writeEndElement()
      }
    }
  }

  def writeTargetClassAnalysis(xmlWriter: XMLStreamWriter) {
    xmlWriter.writeStartElement("MultivariateData")
    // get assumes the analysis is defined, which writeModelDiagnostics checks before calling.
    val targetClassAnalysis = insight.targetClassAnalysis.get
    // The analysed target class is decoded so its value can appear in the description text.
    val tarClass = targField.decode(treeMeta.targetClass)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Target class analysis for category " + tarClass)
    writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID",
      targetClassAnalysis.getLeafNodes.toArray)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "probability",
      targetClassAnalysis.tca.getProbabilities.toArray, 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeAccuracy",
      targetClassAnalysis.tca.getModelAccuracies.toArray, 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativePercentage",
      targetClassAnalysis.tca.getPercentages.toArray, 1)
    // Writes one Coordinates per entry of the true-positive-rate list, named cumulativeTPR
    // followed by the decoded category for that index. The row's values are boxed to Object for
    // the helper.
    val mTPR = targetClassAnalysis.tca.getTruePositiveRates
    for (i <- 0 until mTPR.length) {
      StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeTPR" +
        targField.decode(i).toString(), mTPR(i).map(f => f.asInstanceOf[Object]), 1)
    }
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeFPR",
      targetClassAnalysis.tca.getFalsePositiveRates.toArray, 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativePPV",
      targetClassAnalysis.tca.getPositivePredictiveValues.toArray, 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeGMean",
      targetClassAnalysis.tca.getGMeans.toArray, 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeFMeasure",
      targetClassAnalysis.tca.getFMeasure.toArray, 1)
    // Closes the target-class MultivariateData before the optional Matrix elements, which are
    // siblings of it.
    xmlWriter.writeEndElement()

    // Add the three classification tables for the best cumulative accuracy, the best G mean and the best F measure.
    val classTables = targetClassAnalysis.tca.getClassificationTable()
    // The tables are written only when the analysis returns them. Each is picked at the index of
    // the highest cumulative accuracy, G mean or F measure and converted to Long cells; accuracies
    // 0.6, 0.8, 0.8 select index 1.
    if (classTables != null) {
      val accur = targetClassAnalysis.tca.getModelAccuracies()
      val indexOfModelAccuracy = indexOfMax(accur)
      val indexOfGMean = indexOfMax(targetClassAnalysis.tca.getGMeans)
      val indexOfFMeasure = indexOfMax(targetClassAnalysis.tca.getFMeasure)
      writeClassificationTable(xmlWriter, "classificationTableForModelAccuracy",
        classTables(indexOfModelAccuracy).map { x => x.toLong })
      writeClassificationTable(xmlWriter, "classificationTableForGMean",
        classTables(indexOfGMean).map { x => x.toLong })
      writeClassificationTable(xmlWriter, "classificationTableForFMeasure",
        classTables(indexOfFMeasure).map { x => x.toLong })
    }
  }

  def writeClassificationTable(xmlWriter: XMLStreamWriter, description: String,
    classificationArray: Array[Long]) = {
    // Uses the same layout as the ClassificationTable overload, but the size comes from the
    // nominal target's value count rather than nTargetCats, and the cells are written as given.
    xmlWriter.writeStartElement("Matrix")
    val targetValues = targField.asInstanceOf[NominalTreeField].values
    val count = targetValues.length
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", description)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "kind", "any")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "nbRows", count)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "nbCols", count)
    XMLHelper.writeArrayElement(xmlWriter, classificationArray)
    xmlWriter.writeStartElement("MatrixLabels")
    xmlWriter.writeStartElement("RowColLabels")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "dimension", "both")
    for (i <- 0 until count) {
      xmlWriter.writeStartElement("Label")
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "label", targetValues(i))
      xmlWriter.writeEndElement()
    }
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
  }

  def writeCoordinatesElement(xmlWriter: XMLStreamWriter, feature: String, field: String, statistic: String,
                              vals: Array[Int]) = {
    // There is one overload per element type, so each call passes a typed array to
    // writeArrayElement. coordHelper opens Coordinates and the end call here closes it, and stream
    // errors are rewrapped as ACException with the StatXML export message.
    try {
      coordHelper(xmlWriter, feature, field, statistic)
      XMLHelper.writeArrayElement(xmlWriter, vals)
      xmlWriter.writeEndElement()
    } catch {
      case e: XMLStreamException =>
        throw new ACException(e, ACMessages.STATXML_EXPORT_ERROR);
    }

  }

  def writeCoordinatesElement(xmlWriter: XMLStreamWriter, feature: String, field: String, statistic: String,
    vals: Array[Double]) = {
    try {
      coordHelper(xmlWriter, feature, field, statistic)
      // Double columns, such as riskEstimate and the confidence column that may hold NaN, go
      // through this overload.
      XMLHelper.writeArrayElement(xmlWriter, vals)
      xmlWriter.writeEndElement()
    } catch {
      case e: XMLStreamException =>
        throw new ACException(e, ACMessages.STATXML_EXPORT_ERROR);
    }

  }

  def writeCoordinatesElement(xmlWriter: XMLStreamWriter, feature: String, field: String, statistic: String,
                              vals: Array[String]) = {
    try {
      coordHelper(xmlWriter, feature, field, statistic)
      // String columns, such as decoded modes and influential categories, go through this
      // overload.
      XMLHelper.writeArrayElement(xmlWriter, vals)
      xmlWriter.writeEndElement()
    } catch {
      case e: XMLStreamException =>
        throw new ACException(e, ACMessages.STATXML_EXPORT_ERROR);
    }

  }

  def writeCoordinatesElement(xmlWriter: XMLStreamWriter, feature: String, field: String, statistic: String,
                              vals: Array[Long]) = {
    try {
      coordHelper(xmlWriter, feature, field, statistic)
      // Long columns, such as node sizes and the node ids collected for the mode table, go through
      // this overload.
      XMLHelper.writeArrayElement(xmlWriter, vals)
      xmlWriter.writeEndElement()
    } catch {
      case e: XMLStreamException =>
        throw new ACException(e, ACMessages.STATXML_EXPORT_ERROR);
    }

  }

  def coordHelper(xmlWriter: XMLStreamWriter, feature: String, field: String, statistic: String) = {
    // Leaves Coordinates open, so the caller must write the values and the closing tag. field and
    // statistic are omitted when null or empty, and every caller here passes a null field.
    xmlWriter.writeStartElement("Coordinates")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "feature", feature)
    if (field != null && !field.isEmpty()) {
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "field", field)
    }
    if (statistic != null && !statistic.isEmpty()) {
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "statistic", statistic)
    }

  }

  import java.util.List
  def indexOfMax(lst: List[java.lang.Double]): Int = {
    // The java.util.List import above shadows Scala's List in this method. The boxed values become
    // a double array, and indexOf returns the first position of the maximum, so ties pick the
    // earliest. An empty list makes max throw.
    val arr = ACUtils.toDArray(lst)
    val theMax = arr.max
    arr.indexOf(theMax)
  }

}
