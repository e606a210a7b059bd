/*
 * Turns a trained C5 model into two XML strings: a PMML document from C5PMMLWriter and a
 * statistics document from C5StatXmlWriter. Each export method opens a streaming writer over an
 * in-memory byte buffer, writes the root element and passes that same writer down through helper
 * methods. Each helper opens an element, writes its attributes, then its children, and closes it,
 * so the order of the calls fixes the element order in the output. The category list of the first
 * mining-schema target (the values of its data-dictionary field) is the index space for
 * predictions, score distributions, modes and classification-table rows.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.output

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.xml.stream.{XMLStreamException, XMLStreamWriter}

import org.apache.spark.ml.param.Param

import com.ibm.spss.ml.classificationandregression.tree.c5.base._
import com.ibm.spss.ml.classificationandregression.tree.c5.params._
import com.ibm.spss.ml.classificationandregression.tree.c5.pmml._
import com.ibm.spss.ml.classificationandregression.tree.c5._
import com.qualara.ac.accode.ACException
import com.qualara.ac.accode.i18n.ACMessages
import com.qualara.ac.acxml.PMMLHelper
import com.qualara.ac.acxml.StatXMLHelper
import com.qualara.ac.acxml.XMLHelper
import com.qualara.analyticframework.api.ApplicationInfo

/**
 * Writes the PMML form of a model. The methods only append to the XMLStreamWriter they are given,
 * so callers must call them while the right parent element is open.
 */
object C5PMMLWriter {

  /**
   * Export C5 model as PMML
   *
   * @param model the C5 model to describe
   * @return the XML describing the C5 model in PMML
   */
  def exportPMML(model: C5Model, appInfo: ApplicationInfo): String = {
    // The whole document is built in memory and returned as one string, so output size grows with
    // the number of tree nodes.
    val outputStream = new ByteArrayOutputStream()
    val xmlWriter = XMLHelper.newXMLStreamWriter(outputStream)
    xmlWriter.writeStartDocument()
    xmlWriter.writeStartElement("PMML")
    PMMLHelper.writePMMLElementAttributre(xmlWriter)
    // The pattern uses "k" (hour 1–24) and unpadded minutes and seconds, so single-digit fields
    // appear without a leading zero. The English locale keeps day and month names the same on
    // every platform.
    val timestamp = new SimpleDateFormat("EEE MMM d k:m:s y", Locale.ENGLISH).format(new Date().getTime)
    val desc = "C5"
    // With no application info, a minimal Header carrying only the description and timestamp is
    // written here. Stream errors in this branch are rewrapped as ACException with the PMML export
    // message.
    if (appInfo == null) {
      try {
        xmlWriter.writeStartElement("Header")
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", desc)
        PMMLHelper.writeTimestampElement(xmlWriter, timestamp)
        xmlWriter.writeEndElement()
      } catch {
        case xmlEx: XMLStreamException =>
          throw new ACException(xmlEx, ACMessages.PMML_EXPORT_ERROR)
      }
    } else PMMLHelper.writeHeaderElement(xmlWriter, appInfo, desc, timestamp)

    // The DataDictionary must come before the TreeModel, because the model refers to fields by the
    // names declared in the dictionary.
    writeDataDictionaryElement(xmlWriter, model)
    writeTreeModel(xmlWriter, model)

    xmlWriter.writeEndElement() // PMML
    xmlWriter.writeEndDocument()
    // The writer is closed before the buffer is read, so the string holds everything written so
    // far. toString decodes the bytes with the platform default charset.
    xmlWriter.close()
    outputStream.toString
  }

  /**
   * Writes one DataField per dictionary entry, in dictionary index order, after the numberOfFields
   * count attribute.
   */
  def writeDataDictionaryElement(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    xmlWriter.writeStartElement("DataDictionary")
    val count = model.dataDictionary.size
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "numberOfFields", count)
    var i = 0
    while (i < count) {
      writeDataFieldElement(xmlWriter, model.dataDictionary(i))
      i += 1
    }
    xmlWriter.writeEndElement()
  }

  /**
   * Write DataField element for given field
   *
   * @param xmlWriter writer to use for writing
   * @param field field to output
   */
  def writeDataFieldElement(xmlWriter: XMLStreamWriter, field: DataField): Unit = {
    xmlWriter.writeStartElement("DataField")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "name", field.name)
    // The display name is optional and is left out when empty, so the element then carries only
    // name, optype and dataType.
    if (!field.displayName.isEmpty) XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "displayName", field.displayName)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "optype", field.optype)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "dataType", field.dataType)
    // Value children must follow every attribute call, because a streaming writer cannot add
    // attributes once a child element has started.
    writeFieldValueElements(xmlWriter, field)
    xmlWriter.writeEndElement()
  }

  /**
   * Write Value elements associated with values of the DataField
   *
   * @param xmlWriter writer to use for writing
   * @param field field for which information is output
   */
  def writeFieldValueElements(xmlWriter: XMLStreamWriter, field: DataField): Unit = {
    // A field with no value list, such as a continuous field, gets no Value children. Each listed
    // value is marked with property "valid".
    if (!field.values.isEmpty) {
      val values = field.values.get
      var i = 0
      while (i < values.length) {
        writeValueElement(xmlWriter, values(i).value, values(i).dispValue, "valid")
        i += 1
      }
    }
  }

  /**
   * Write a Value element
   *
   * @param xmlWriter writer to use for writing
   * @param value the value to write
   * @param displayValue displayValue attribute of Value element (not output if empty)
   * @param property property attribute of the Value element
   */
  def writeValueElement(xmlWriter: XMLStreamWriter, value: String, displayValue: String, property: String): Unit = {
    xmlWriter.writeStartElement("Value")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "property", property)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "value", value)
    // The display value is checked for both null and zero length before it is written.
    if (displayValue != null && (displayValue.length != 0))
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "displayValue", displayValue)
    xmlWriter.writeEndElement()
  }

  /**
   * Writes a PMML Extension element with its extender, name and value attributes.
   */
  def writeExtensionElement(xmlWriter: XMLStreamWriter, extender: String, name: String, value: String): Unit = {
    xmlWriter.writeStartElement("Extension")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "extender", extender)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "name", name)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "value", value)
    xmlWriter.writeEndElement()
  }

  /**
   * Writes the TreeModel with fixed algorithm, function and missing-value-strategy attributes and
   * a modelID extension of "0", the same id the statistics writer puts on its PMMLModel element.
   * Children follow in the order MiningSchema, ModelExplanation, Targets and then the root Node.
   * Only the first target is used.
   */
  def writeTreeModel(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    xmlWriter.writeStartElement("TreeModel")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "algorithmName", "C5")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "functionName", "classification")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "missingValueStrategy", "weightedConfidence")
    PMMLHelper.writeExtensionElement(xmlWriter, "qualara.com", "modelID", "0")

    writeMiningSchema(xmlWriter, model)
    writeModelExplanation(xmlWriter, model.miningSchema.targets(0).name, model)
    writeTargetsElement(xmlWriter, model.miningSchema.targets(0).name, model)

    //Write out the model
    writeNode(xmlWriter, model, model.rootNode, 0)

    xmlWriter.writeEndElement()
  }

  def writeTargetsElement(xmlWriter: XMLStreamWriter, target: String, model: C5Model): Unit = {
    xmlWriter.writeStartElement("Targets")
    writeTargetElement(xmlWriter, target, model)
    xmlWriter.writeEndElement()
  }

  def writeTargetElement(xmlWriter: XMLStreamWriter, target: String, model: C5Model): Unit = {
    // The target field is found by its position in the data dictionary. Its value list is read
    // with get, so the target must be a field that carries categories.
    val targetField = model.dataDictionary(model.dataDictionary.indexOf(target))
    xmlWriter.writeStartElement("Target")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "field", target)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "optype", targetField.optype)

    val targetValues = targetField.values.get
    var i = 0
    while (i < targetValues.length) {
      // One TargetValue is written per target category, in dictionary order, with both value and
      // displayValue.
      xmlWriter.writeStartElement("TargetValue")
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "value", targetValues(i).value)
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "displayValue", targetValues(i).dispValue)
      xmlWriter.writeEndElement()
      i += 1
    }

    xmlWriter.writeEndElement()
  }

  def writeMiningSchema(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    xmlWriter.writeStartElement("MiningSchema")
    val miningSchema = model.miningSchema
    // Each mining field takes its usage type from its own usageType, so target and predictor roles
    // come from the schema itself.
    miningSchema.miningFields.foreach(writeMiningField(xmlWriter, _, false))
    xmlWriter.writeEndElement()
  }

  def writeMiningField(xmlWriter: XMLStreamWriter,
      field: MiningField, isTarget: Boolean): Unit = {
    xmlWriter.writeStartElement("MiningField")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "name", field.name)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "usageType", field.usageType)
    xmlWriter.writeEndElement()
  }

  /**
   * Nests PredictiveModelQuality and ConfusionMatrix inside ModelExplanation. The three closing
   * calls at the end close them from innermost to outermost.
   */
  def writeModelExplanation(xmlWriter: XMLStreamWriter, target: String, model: C5Model): Unit = {
    xmlWriter.writeStartElement("ModelExplanation")
    xmlWriter.writeStartElement("PredictiveModelQuality")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "targetField", target)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "dataUsage", "training")
    xmlWriter.writeStartElement("ConfusionMatrix")

    writeClassLables(xmlWriter, model)
    writeMatrix(xmlWriter, model)

    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
  }

  /**
   * The class labels are written as an array whose element type follows the target's data type.
   * Integer values are parsed to Long, Float and Double values to Double, and String and Boolean
   * values are kept as text, so "1" and "2" become the numbers 1 and 2. A target of any other type
   * leaves ClassLabels empty. A label that cannot be parsed for a numeric type throws
   * NumberFormatException.
   */
  def writeClassLables(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    val targetField = model.dataDictionary.getFields(model.miningSchema.targets)(0)
    val targetValues = targetField.values.get
    xmlWriter.writeStartElement("ClassLabels")

    if (targetField.dataType == DataType.Integer) {
      val categories = targetValues.map { value => value.value.toLong }
      XMLHelper.writeArrayElement(xmlWriter, categories)
    }
    if (targetField.dataType == DataType.Float || targetField.dataType == DataType.Double) {
      val categories = targetValues.map { value => value.value.toDouble }
      XMLHelper.writeArrayElement(xmlWriter, categories)
    }
    if (targetField.dataType == DataType.String || targetField.dataType == DataType.Boolean) {
      val categories = targetValues.map { value => value.value.toString }
      XMLHelper.writeArrayElement(xmlWriter, categories)
    }
    xmlWriter.writeEndElement()
  }

  /**
   * Writes one array row per target category, taking row i from the model's classification table.
   * The table must have at least as many rows as there are categories.
   */
  def writeMatrix(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    val targetField = model.dataDictionary.getFields(model.miningSchema.targets)(0)
    val count = targetField.values.get.length
    xmlWriter.writeStartElement("Matrix")

    var i = 0
    while (i < count) {
      XMLHelper.writeArrayElement(xmlWriter, model.classificationTable(i))
      i += 1
    }

    xmlWriter.writeEndElement()
  }

  /**
   * Writes a node and, recursively and depth first, its whole subtree, so the XML nesting mirrors
   * the tree. The index argument is the child's position among its siblings.
   */
  def writeNode(xmlWriter: XMLStreamWriter, model: C5Model, node: Node, index: Int): Unit = {
    val targetField = model.dataDictionary.getFields(model.miningSchema.targets)(0)

    xmlWriter.writeStartElement("Node")
    // Only InternalNode and LeafNode are matched here. Any other Node subtype raises a MatchError.
    node match {
      case internalNode: InternalNode =>
        // The default child is the child with the largest record count. For children with (count
        // 40, id 3) and (count 60, id 4), defaultChild is 4. On a tie, maxBy keeps the first child
        // with that count.
        val child = node.getChildren.map(c => (c.count, c.id)).maxBy(_._1)
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "defaultChild", child._2)
      case leafNode: LeafNode =>
    }
    // All attributes are written before the predicate and the children, as a streaming writer
    // requires.
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "id", node.id)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "recordCount", node.count)
    // The score is the category value at the node's predicted category index.
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "score", targetField.values.get(node.prediction).value)

    writePredicate(xmlWriter, node.predicate)
    writeScoreDistribution(xmlWriter, node, model)

    // A null child list is treated the same as no children, which is how a leaf ends the
    // recursion.
    val children = node.getChildren
    if (children != null) {
      var i = 0
      while (i < children.length) {
        writeNode(xmlWriter, model, children(i), i)
        i += 1
      }
    }
    xmlWriter.writeEndElement()
  }

  /**
   * Writes one ScoreDistribution per entry of the node's per-class record counts. Index i selects
   * the confidence, the count and the target category together, so all three arrays share the
   * target's category order and must be at least as long as recordCount.
   */
  def writeScoreDistribution(xmlWriter: XMLStreamWriter, node: Node, model: C5Model): Unit = {
    val targetField = model.dataDictionary.getFields(model.miningSchema.targets)(0)
    val targetValues = targetField.values.get
    var i = 0
    while (i < node.recordCount.length) {
      xmlWriter.writeStartElement("ScoreDistribution")
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "confidence", node.probability(i))
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "recordCount", node.recordCount(i))
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "value", targetValues(i).value)
      xmlWriter.writeEndElement()
      i += 1
    }
  }

  /**
   * Maps each predicate type to its PMML element. True and False become empty elements and
   * SimplePredicate is delegated. A set predicate is written with its values as a sorted array.
   */
  def writePredicate(xmlWriter: XMLStreamWriter, predicate: Predicate): Unit = {
    predicate match {
      case truePredicate: TruePredicate =>
        xmlWriter.writeStartElement("True")
        xmlWriter.writeEndElement()
      case falsePredicate: FalsePredicate =>
        xmlWriter.writeStartElement("False")
        xmlWriter.writeEndElement()
      case simplePredicate: SimplePredicate =>
        writeSimplePredicate(xmlWriter, simplePredicate.fieldName, simplePredicate.operator.toString(), simplePredicate.value)
      case simpleSetPredicate: SimpleSetPredicate =>
        xmlWriter.writeStartElement("SimpleSetPredicate")
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "booleanOperator", simpleSetPredicate.operator)
        XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "field", simpleSetPredicate.fieldName)
        simpleSetPredicate.dataType match {
          case DataType.Integer =>
            // Integer set values go through Double before Int, so "3.0" becomes 3 and "2.7"
            // becomes 2.
            XMLHelper.writeArrayElement(xmlWriter, simpleSetPredicate.values.map{value => value.toString().toDouble.toInt}.sorted)
          case DataType.Float | DataType.Double =>
            // Only Integer, Float, Double and String data types are matched. Numeric values sort
            // by number, while strings sort as text, so "10" comes before "9".
            XMLHelper.writeArrayElement(xmlWriter, simpleSetPredicate.values.map{value => value.toString().toDouble}.sorted)
          case DataType.String =>
            XMLHelper.writeArrayElement(xmlWriter, simpleSetPredicate.values.map{value => value.toString()}.sorted)
        }
        xmlWriter.writeEndElement()
    }
  }

  /**
   * The value is passed on as Any, leaving its text form to the helper.
   */
  def writeSimplePredicate(xmlWriter: XMLStreamWriter, field: String, operator: String, value: Any): Unit = {
    xmlWriter.writeStartElement("SimplePredicate")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "field", field)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "operator", operator)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "value", value)
    xmlWriter.writeEndElement()
  }
}

/**
 * Writes the statistics XML form of a model: build parameters first, then diagnostics under a
 * PMMLModel element.
 */
object C5StatXmlWriter {

  /**
   * Export C5 model as Stat XML
   *
   * @param model the C5 model to describe
   * @return the Stat XML describing the C5 model
   */
  def exportStatXML(model: C5Model): String = {
    // As in the PMML export, the document is built in memory and the writer is closed before the
    // buffer is turned into a string.
    val outputStream = new ByteArrayOutputStream()
    val xmlWriter = XMLHelper.newXMLStreamWriter(outputStream)
    xmlWriter.writeStartDocument()
    xmlWriter.writeStartElement("StatXML")
    StatXMLHelper.writeStatXMLElementAttributes(xmlWriter)
    // BuildSettings must precede PMMLModel because both are children of the StatXML root in this
    // order.
    C5StatXmlWriter.writeBuildSettingsElement(xmlWriter, model.metadata.params)
    C5StatXmlWriter.writeStatXML(xmlWriter, model)

    xmlWriter.writeEndElement()
    xmlWriter.writeEndDocument()
    xmlWriter.close()
    outputStream.toString
  }

  /**
   * Write BuildSettings
   * @param xmlWriter Writer to use for writing out the XML
   */
  def writeBuildSettingsElement(xmlWriter: XMLStreamWriter, parameters: C5Params): Unit = {
    // The count attribute is the number of declared parameters, and one Parameter element is
    // written for each of them in declaration order.
    xmlWriter.writeStartElement("BuildSettings")
    val count = parameters.params.length
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "count", count)

    parameters.params.foreach { param =>
      writeParameterElement(param, xmlWriter, parameters)
    }

    xmlWriter.writeEndElement()
  }

  def writeParameterElement(parms: Param[_], xmlWriter: XMLStreamWriter, parameters: C5Params): Unit = {
    xmlWriter.writeStartElement("Parameter")
    // The name attribute is written first, so writeValue may still add a value attribute before it
    // opens any child list.
    xmlWriter.writeAttribute("name", parms.name)

    writeValue(xmlWriter, parms, parameters)
    xmlWriter.writeEndElement()
  }

  /**
   * An empty array writes nothing. A non-empty one becomes a ListValue with one Value per entry,
   * and a null entry is written as the text "null" by String.valueOf.
   */
  def writeArrayValues(xmlWriter: XMLStreamWriter, values: Array[String]): Unit = {
    if (values.length > 0) {
      xmlWriter.writeStartElement("ListValue")
      for (v <- values) {
        xmlWriter.writeStartElement("Value")
        xmlWriter.writeAttribute("value", String.valueOf(v))
        xmlWriter.writeEndElement()
      }
      xmlWriter.writeEndElement()
    }
  }

  /**
   * Reads a parameter's current value by reflection, calling the public no-argument getter named
   * "get" plus the parameter name with its first code point upper-cased. For example, "maxDepth"
   * calls getMaxDepth. A parameter without such a getter makes getMethod throw
   * NoSuchMethodException, and an empty name makes offsetByCodePoints throw.
   */
  def writeValue(xmlWriter: XMLStreamWriter, parms: Param[_], c5Parms: C5Params): Unit = {

    // Splitting at a code-point offset instead of at index 1 keeps a leading surrogate pair whole
    // when it is upper-cased.
    val offset1 = parms.name.offsetByCodePoints(0, 1)
    val paraName = parms.name.substring(0, offset1).toUpperCase() + parms.name.substring(offset1)
    val funcName = "get" + paraName

    if (!funcName.isEmpty) {
      // invoke returns primitives boxed, so the scalar cases below match the java.lang wrapper
      // classes.
      val value = c5Parms.getClass.getMethod(funcName).invoke(c5Parms)

      value match {
        // Scalars become a value attribute on the Parameter element, while arrays become a
        // ListValue child.
        case v: Integer => xmlWriter.writeAttribute("value", String.valueOf(value))
        case v: java.lang.Float => xmlWriter.writeAttribute("value", String.valueOf(value))
        case v: java.lang.Double => xmlWriter.writeAttribute("value", String.valueOf(value))
        case v: java.lang.Long => xmlWriter.writeAttribute("value", String.valueOf(value))
        case v: String => xmlWriter.writeAttribute("value", String.valueOf(value))
        case v: java.lang.Boolean => xmlWriter.writeAttribute("value", String.valueOf(value))

        case v: Array[Double] =>
          if (value != null && value != Nil) {
            writeArrayValues(xmlWriter, v.map(_.toString))
          }
        case v: Array[Integer] =>
          if (value != null && value != Nil) {
            writeArrayValues(xmlWriter, v.map(_.toString))
          }
        case v: Array[Long] =>
          if (value != null && value != Nil) {
            writeArrayValues(xmlWriter, v.map(_.toString))
          }
        case v: Array[Boolean] =>
          if (value != null && value != Nil) {
            writeArrayValues(xmlWriter, v.map(_.toString))
          }
        case v: Array[String] =>
          if (value != null && value != Nil) {
            writeArrayValues(xmlWriter, v)
          }
        // Type patterns never match null, so a null value reaches this case and its null check
        // leaves the Parameter with only its name. Any other non-null value is written as the
        // misclassification-cost list, one StructuredValue per cost with observed category,
        // predicted category and cost attributes.
        case _ =>
          if (value != null && value != Nil) {
            xmlWriter.writeStartElement("ListValue")
            c5Parms.getMisclassificationCosts.foreach { cost =>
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
              xmlWriter.writeAttribute("value", cost.value.toString())
              xmlWriter.writeEndElement()

              xmlWriter.writeEndElement()
            }
            xmlWriter.writeEndElement()
          }
      }
    }
  }

  /**
   * Output statistics for tree, model, confusion matrix, etc.
   *
   * @param xmlWriter The XML stream writer to use for output
   * @param model The C5 model
   */
  def writeStatXML(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    // The modelID "0" matches the modelID extension written into the PMML TreeModel.
    xmlWriter.writeStartElement("PMMLModel")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "modelID", "0")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "modelType", "C5Model")
    writeModelDiagnostics(xmlWriter, model)
    xmlWriter.writeEndElement()
  }

  /**
   * Write ModelDiagnostics element
   *
   * @param xmlWriter The XML stream writer to use for output
   * @param model The  model to output
   */
  def writeModelDiagnostics(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {

    xmlWriter.writeStartElement("PredictiveSummary")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "algorithmName", "C5")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "dataUsage", "training")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "targetField", model.metadata.getTargetField)
    // Only the case count is given to the counts element. The other four slots are passed as null.
    StatXMLHelper.writeCountsElement(xmlWriter, String.valueOf(model.metadata.caseCount), null, null, null, null)
    // The predictor count is the number of mining fields minus the number of targets. For example,
    // 6 mining fields with 1 target give 5.
    StatXMLHelper.writeStatisticElement(xmlWriter, "predictors", model.miningSchema.miningFields.length - model.miningSchema.targets.length)
    StatXMLHelper.writeStatisticElement(xmlWriter, "modelSize", model.insights.nAllNodes)
    xmlWriter.writeEndElement()

    xmlWriter.writeStartElement("ModelDiagnostics")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "dataUsage", "training")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "targetField", model.metadata.getTargetField)
    StatXMLHelper.writeStatisticElement(xmlWriter, "treeDepth", model.rootNode.subtreeDepth)
    StatXMLHelper.writeStatisticElement(xmlWriter, "riskEstimate", model.risk)
    val interes = model.interestingness.interesValues
    StatXMLHelper.writeStatisticElement(xmlWriter, "classificationAccuracy", interes.accuracy)
    StatXMLHelper.writeStatisticElement(xmlWriter, "accuracyInsight", interes.accuracyInsight)
    StatXMLHelper.writeStatisticElement(xmlWriter, "modelSizeInterestingness", interes.modelSizeInterestingness)
    StatXMLHelper.writeStatisticElement(xmlWriter, "goodnessInterestingness", interes.goodnessInterest)
    StatXMLHelper.writeStatisticElement(xmlWriter, "unusualInterestingness", interes.unusualInterestingness)
    StatXMLHelper.writeStatisticElement(xmlWriter, "overallInterestingnessByAverage", interes.averageInterestingness)
    StatXMLHelper.writeStatisticElement(xmlWriter, "overallInterestingnessByWeightedAverage", interes.averageWeightInterestingness)
    StatXMLHelper.writeStatisticElement(xmlWriter, "overallInterestingnessByMax", interes.maxInterestingness)

    // Output diagnostics data of node (nodeID, isLeafNode, nodeSize and riskEstimate)
    writeMultivariateDataOfNodeDiagnostics(xmlWriter, model)
    writeMultivariateDataOfModeRelatedStatistics(xmlWriter, model)
    exportSignLeaveNodes(xmlWriter, model)

    // Output target class analysis
    if (model.targetClassAnalysis != null) {
      writeMultivariateDataOfTargetClassAnalysis(xmlWriter, model)
    }

    // The number of target categories sets the size of the square classification table.
    val nCats = model.dataDictionary.getFields(model.miningSchema.targets)(0).values.get.length

    // classificationArray will not be sorted internally
    val classificationArray = new Array[Long](nCats * nCats)

    // Copies the table row by row into a flat row-major array. With 3 categories, row 1 fills
    // positions 3 to 5. Each row must have at least nCats entries, or Array.copy throws.
    var i = 0
    while (i < nCats) {
      Array.copy(model.classificationTable(i), 0, classificationArray, i * nCats, nCats)
      i += 1
    }

    writeClassificationTable(xmlWriter, "classificationTable", classificationArray, model)

    xmlWriter.writeEndElement()
  }

  /**
   * Output classification table attributes and data
   *
   * @param xmlWriter The XML stream writer to use for output
   * @param description Description of the type of classification table
   * @param classificationArray The classification table array
   * @param model The C5 model
   */
  def writeClassificationTable(xmlWriter: XMLStreamWriter, description: String, classificationArray: Array[Long], model: C5Model): Unit = {
    xmlWriter.writeStartElement("Matrix")
    val targetField = model.dataDictionary.getFields(model.miningSchema.targets)(0)
    val targetValues = targetField.values.get
    val count = targetValues.length
    val categories = targetValues.map(_.value)

    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", description)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "kind", "any")
    // Rows and columns are both the target categories, so nbRows and nbCols are the same count.
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "nbRows", count)
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "nbCols", count)
    XMLHelper.writeArrayElement(xmlWriter, classificationArray)
    xmlWriter.writeStartElement("MatrixLabels")
    xmlWriter.writeStartElement("RowColLabels")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "dimension", "both")
    var i = 0
    while (i < count) {
      xmlWriter.writeStartElement("Label")
      XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "label", categories(i).toString())
      xmlWriter.writeEndElement()
      i += 1
    }
    // These three closing calls end RowColLabels, MatrixLabels and Matrix in that order.
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
    xmlWriter.writeEndElement()
  }

  /**
   * Output multivariate statistics data for node diagnostics
   *
   * @param xmlWriter The XML stream writer to use for output
   * @param model The C5 model
   */
  def writeMultivariateDataOfNodeDiagnostics(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    xmlWriter.writeStartElement("MultivariateData")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Node diagnostics")

    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", model.diagnostics._1.map(_.asInstanceOf[Object]), 0)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "isLeafNode", model.diagnostics._2.map(_.asInstanceOf[Object]), 0)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "nodeSize", model.diagnostics._3.map(_.asInstanceOf[Object]), 0)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "riskEstimate", model.diagnostics._4.map(_.asInstanceOf[Object]), 1)

    xmlWriter.writeEndElement()
  }

  /**
   * Output multivariate statistics data for mode related statistics
   *
   * @param xmlWriter The XML stream writer to use for output
   * @param model The C5 model
   */
  def writeMultivariateDataOfModeRelatedStatistics(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    xmlWriter.writeStartElement("MultivariateData")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Mode related statistics")

    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", model.modelStats._1.map(_.asInstanceOf[Object]), 0)
    // The modes are category indices, and writeCategories turns them into the category values
    // before they are written.
    writeCategories(xmlWriter, "mode", model.modelStats._2, model)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "confidence", model.modelStats._3.map(_.asInstanceOf[Object]), 1)
    model.groups.foreach { group =>
      val value = group._2.toArray.map(n => n.id).sorted.map(x => x.asInstanceOf[AnyRef])
      StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "Grouping Leaf Node " + group._1, value, 0)
    }

    xmlWriter.writeEndElement()
  }

  /**
   * Turns category indices into target category values of the matching type. For values
   * ["a","b","c"] and indices [2,0] it writes ["c","a"]. In this file the trailing argument passed
   * to the helper is 0 with the Int array, 1 with the Double array and 2 with the String array.
   * Integer targets parse with toInt, so a value such as "3.0" throws NumberFormatException.
   */
  def writeCategories(xmlWriter: XMLStreamWriter, statistic: String, modes: Array[Int], model: C5Model): Unit = {
    val target = model.dataDictionary.getFields(model.miningSchema.targets)(0)
    val values = target.values.get
    target.dataType match {
      case DataType.Integer =>
        val modeCats = new Array[Int](modes.length)
        var i = 0
        while (i < modeCats.length) {
          modeCats(i) = values(modes(i)).value.toInt
          i += 1
        }
        StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, statistic, modeCats.map(_.asInstanceOf[Object]), 0)
      case DataType.Float | DataType.Double =>
        val modeCats = new Array[Double](modes.length)
        var i = 0
        while (i < modeCats.length) {
          modeCats(i) = values(modes(i)).value.toDouble
          i += 1
        }
        StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, statistic, modeCats.map(_.asInstanceOf[Object]), 1)
      case _ =>
        val modeCats = new Array[String](modes.length)
        var i = 0
        while (i < modeCats.length) {
          modeCats(i) = values(modes(i)).value.toString()
          i += 1
        }
        StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, statistic, modeCats.map(_.asInstanceOf[Object]), 2)
    }
  }

  /**
   * Export information about significant and insignificant leave nodes
   *
   * @param xmlWriter The XML stream writer to use for output
   * @param model The C5 model
   */
  def exportSignLeaveNodes(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    xmlWriter.writeStartElement("MultivariateData")
    val interes = model.interestingness
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Significant leaf nodes")

    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", interes.nodeID.map(_.asInstanceOf[Object]), 0)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "isSignificantNode", interes.isSignificantNode.map(_.asInstanceOf[Object]), 0)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "chiSquare", interes.chiSquare.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "pValue", interes.pValue.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "df", interes.df.map(_.asInstanceOf[Object]), 0)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "effectSize", interes.effectSize.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "interestingness", interes.interestingness.map(_.asInstanceOf[Object]), 1)

    xmlWriter.writeEndElement()

    xmlWriter.writeStartElement("MultivariateData")
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Influential categories")

    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", interes.nodeIDOfIC.map(_.asInstanceOf[Object]), 0)
    writeCategories(xmlWriter, "influentialCategory", interes.influentialCategory, model)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "chiSquare", interes.chiSquareOfIC.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "adjPValue", interes.adjPValue.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "df", interes.dfOfIC.map(_.asInstanceOf[Object]), 0)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "effectSize", interes.effectSizeOfIC.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "interestingness", interes.interestingnessOfIC.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "lowOrHigh", interes.lowOrHigh.map(_.asInstanceOf[Object]), 0)

    xmlWriter.writeEndElement()
  }

  /**
   * Output multivariate statistics data for target class analysis
   *
   * @param xmlWriter The XML stream writer to use for output
   * @param model The C5 model
   */
  def writeMultivariateDataOfTargetClassAnalysis(xmlWriter: XMLStreamWriter, model: C5Model): Unit = {
    xmlWriter.writeStartElement("MultivariateData")
    val tarClass = model.targetClassAnalysis
    XMLHelper.writeAttributeIfNotEmpty(xmlWriter, "description", "Target class analysis for category " + tarClass.theTargetClass)

    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "nodeID", tarClass.nodeID.map(_.asInstanceOf[Object]), 0)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "probability", tarClass.probability.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeAccuracy", tarClass.cumulativeAccuracy.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativePercentage", tarClass.cumulativePercentage.map(_.asInstanceOf[Object]), 1)

    val target = model.dataDictionary.getFields(model.miningSchema.targets)(0)
    var i = 0
    while (i < tarClass.mTPR.length) {
      StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeTPR" + target.values.get(i).value, tarClass.mTPR(i).map(_.asInstanceOf[Object]), 1)
      i += 1
    }

    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeFPR", tarClass.cumulativeFPR.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativePPV", tarClass.cumulativePPV.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeGMean", tarClass.cumulativeGMean.map(_.asInstanceOf[Object]), 1)
    StatXMLHelper.writeCoordinatesElement(xmlWriter, "statistic", null, "cumulativeFMeasure", tarClass.cumulativeFMeasure.map(_.asInstanceOf[Object]), 1)

    // Each entry of the table is a flat classification table. The index that
    // insights.getIndexOfIndicators returns for each cumulative series chooses which entry is
    // written, under three descriptions.
    val table = tarClass.classificationTable
    if (table != null) {
      var indexOfModelAccuracy = model.insights.getIndexOfIndicators(tarClass.cumulativeAccuracy)
      writeClassificationTable(xmlWriter, "classificationTableForModelAccuracy", table(indexOfModelAccuracy).map(_.toLong), model)
      var indexOfGMean = model.insights.getIndexOfIndicators(tarClass.cumulativeGMean)
      writeClassificationTable(xmlWriter, "classificationTableForGMean", table(indexOfGMean).map(_.toLong), model)
      var indexOfFMeasure = model.insights.getIndexOfIndicators(tarClass.cumulativeFMeasure)
      writeClassificationTable(xmlWriter, "classificationTableForFMeasure", table(indexOfFMeasure).map(_.toLong), model)
    }
    xmlWriter.writeEndElement()
  }
}
