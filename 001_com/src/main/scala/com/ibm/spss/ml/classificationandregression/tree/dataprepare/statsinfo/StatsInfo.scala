/*
 * Derives per-field statistics and filtering decisions for decision-tree data preparation from a
 * statistics XML (with DataModel and DescriptiveModel sections) and a PMML document, and moves
 * them in and out of Spark column metadata. calculate parses both documents, then runs its steps
 * in a fixed order: field roles from DataPrepare, case counts and target categories from the
 * target's FieldSummary, association values, per-field filter checks, and finally equal-frequency
 * cut points from PMML. All per-field results go into the shared variablesInfo map, whose entries
 * getVariableStats creates on demand. Fields that receive a filteredReasons entry are removed from
 * inputFields. The companion object writes a StatsInfo into each column's "statsInfo" metadata and
 * rebuilds one from it, keeping the field lists and reasons on the target column.
 */
package com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo

import javax.xml.parsers.SAXParserFactory

import com.ibm.spss.ml.attribute.{BinaryAttribute, Attribute, NominalAttribute, Role}
import com.ibm.spss.ml.classificationandregression.tree.dataprepare.DataPrepare
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.{MetadataBuilder, StructField, StructType}
import org.json4s.JObject
import org.json4s.jackson.JsonMethods.parse

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.xml.{Elem, Node, NodeSeq, XML}

/**
 * Every constructor field may start as null. calculate fills them from DataPrepare, and
 * getStatsInfoFromMetadata fills them from column metadata. A non-null filteredReasons passed in
 * is kept, and the fields it names skip every check.
 */
class StatsInfo(var inputFields: List[String] = null,
                var targetField: String = null,
                var frequencyWeightField: String = null,
                var analysisWeightField: String = null,
                var filteredReasons:mutable.Map[String, VarFilteredReason.VarFilteredReason] = null,
                var variablesInfo: mutable.Map[String, VariableStats] = null) {

  private var statsXml: String = null
  private var pmml: String = null
  /**
   * Set by calculate. The public check methods read their thresholds from dataPrepare, so they can
   * only run after calculate has stored it.
   */
  private var dataPrepare: DataPrepare = null

  /**
   * Maps each target category value to its count; setTargetInfo fills it. Its keys become the
   * target's categoryValues in HashMap iteration order, not document order.
   */
  private val targetCategoriesCount: mutable.HashMap[String, Long] = mutable.HashMap[String, Long]()
  /**
   * Maps each original input field to its "asso_Inte" value, or 0.0 when no such statistic names
   * the field.
   */
  private val interestnessOfAssociationIndexes:mutable.HashMap[String, Double] = mutable.HashMap[String, Double]()
  private var totalNumberOfCases: Int = 0
  /**
   * Taken from the target summary's validCount attribute, and used as the base for the
   * too-many-categories limit.
   */
  private var totalFreqCount: Int = 0

  /**
   * The order matters: setFieldsInfo must run first because every later step reads targetField or
   * inputFields, and setCaseCount must precede setVariablesInfo, which needs totalFreqCount.
   * setInterestness runs before setVariablesInfo shrinks inputFields, so filtered predictors still
   * get an association entry. Returns this.
   */
  def calculate(statsXml: String, pmml:String, dataPrepare: DataPrepare) : StatsInfo = {
    this.statsXml = statsXml
    this.pmml = pmml
    this.dataPrepare = dataPrepare

    // parse without resolving external entities
    val parserFactory = SAXParserFactory.newInstance()
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)

    // Each document gets its own parser from the configured factory.
    val statsXmlEle = XML.withSAXParser(parserFactory.newSAXParser()).loadString(statsXml)
    val pmmlEle = XML.withSAXParser(parserFactory.newSAXParser()).loadString(pmml)

    val dataModelEle = statsXmlEle  \ "DataModel"
    val descriptiveModelEle = statsXmlEle  \ "DescriptiveModel"

    val fieldEle = dataModelEle \ "Fields" \ "Field"
    // The double backslash finds FieldSummary elements at any depth below DatasetSummaries.
    val fieldSummaryEle = dataModelEle  \ "DatasetSummaries"  \\ "FieldSummary"

    setFieldsInfo(dataPrepare)
    setCaseCount(fieldSummaryEle)
    setInterestness(descriptiveModelEle)
    setTargetInfo(fieldSummaryEle)
    setVariablesInfo(fieldEle, fieldSummaryEle)
    setEqualFreqBinningInfo(pmmlEle)

    this
  }

  private def setFieldsInfo(dataPrepare: DataPrepare): Unit ={
    inputFields = dataPrepare.getInputFieldList.toList
    targetField = dataPrepare.getTargetField
    frequencyWeightField = dataPrepare.getFrequencyWeightField
    analysisWeightField = dataPrepare.getAnalysisWeightField
  }

  private def setCaseCount(fieldSummaryEle: NodeSeq): Unit = {
    // If no summary names the target, the attribute text is empty and toInt throws
    // NumberFormatException.
    val targetFieldSummary = fieldSummaryEle.filter(fieldSummary => (fieldSummary \ "@fieldName").text == targetField)
    totalNumberOfCases = (targetFieldSummary \ "@unweightedValid").text.toInt
    totalFreqCount = (targetFieldSummary \ "@validCount").text.toInt
  }

  private def setInterestness(descriptiveModelEle: NodeSeq): Unit = {
    val bivariateSummaryEle = (descriptiveModelEle \ "BivariateSummaries" \ "BivariateSummary")

    // A predictor matches a BivariateSummary when it is either fieldA or fieldB. The statistic
    // name is compared without regard to case.
    inputFields.foreach(predictor => {
      val bivSummary = bivariateSummaryEle.filter(bivSum => {
        val filedA = (bivSum \ "@fieldA").text
        val filedB = (bivSum \ "@fieldB").text
        List(filedA, filedB).contains(predictor)
      })

      val assoStatistic = (bivSummary \ "Statistic").filter(statistics =>
        (statistics \ "@name").text.equalsIgnoreCase("asso_Inte"))

      if(assoStatistic.nonEmpty){
        val value = (assoStatistic \ "@value").text.toDouble
        interestnessOfAssociationIndexes.put(predictor, value)
      }else{
        interestnessOfAssociationIndexes.put(predictor, 0D)
      }
    })
  }

  private def setTargetInfo(fieldSummaryEle: NodeSeq): Unit = {
    // The (0) takes the first matching summary and throws when the target has none. Category
    // elements are collected at any depth beneath it.
    val targetFieldSummaryEle = fieldSummaryEle.filter(fieldSummary => (fieldSummary \ "@fieldName").text == targetField)(0)
    val targetCategoryEle = targetFieldSummaryEle \\ "Category"
    targetCategoryEle.foreach(category => {
      val value = (category \ "@value").text
      val count = (category \ "@count").text.toLong

      targetCategoriesCount.put(value, count)
    })

    // Whatever the target's Field element later sets, its categoryValues here are the counted
    // category values.
    var variableStats = getVariableStats(targetField)
    variableStats.categoryValues = targetCategoriesCount.keys.toList

  }

  /**
   * The checks run in two passes: first over Field elements (role, range or value count), then
   * over FieldSummary elements (missing share, variation, majority). A field gets at most one
   * reason: within a pass the first true check wins, and later checks skip fields already listed.
   * The checks also record statistics on VariableStats, so a value is stored only for checks
   * actually reached. Only fields that pass every check get imputation values.
   */
  private def setVariablesInfo(fieldEle: NodeSeq, fieldSummaryEle: NodeSeq): Unit = {
    if(filteredReasons == null){
      filteredReasons = mutable.Map[String, VarFilteredReason.VarFilteredReason]()
    }

    fieldEle.foreach(field => {
      val fieldName = (field \ "@name").text
      val role = (field \ "@role").text
      val measure = (field \ "@measure").text
      val variableStats = getVariableStats(fieldName)
      // measure is recorded for every Field element, including the target and weight fields.
      variableStats.measure = measure

      if(inputFields.contains(fieldName) && !filteredReasons.contains(fieldName)){
        if(isIdentityVar(role)){
          variableStats.isIdentityVariable = true
          filteredReasons.put(fieldName, VarFilteredReason.IDENTITY_VAR)
        }
        else if(isConstantVar(measure, field)){
          variableStats.isConstantVariable = true
          filteredReasons.put(fieldName, VarFilteredReason.CONSTANT_VAR)
        }
        else if(isTooMuchCategoriesVar(measure, field, fieldName,variableStats)){
          filteredReasons.put(fieldName, VarFilteredReason.TOO_MUCH_CATEGORIES_VAR)
        }
      }
    })
    fieldSummaryEle.foreach(fieldSummary => {
      val fieldName = (fieldSummary \ "@fieldName").text

      if(inputFields.contains(fieldName) && !filteredReasons.contains(fieldName)){
        var variableStats = getVariableStats(fieldName)
        if(isTooMuchMissingVar(fieldSummary, variableStats)){
          filteredReasons.put(fieldName, VarFilteredReason.TOO_MUCH_MISSING_VAR)
        }
        else if(isTooSmallCoefficientVar(fieldSummary, variableStats)){
          filteredReasons.put(fieldName, VarFilteredReason.TOO_SMALL_COEFFICIENT_VAR)
        }
        else if(isOverwhelmingMajorityVar(fieldSummary, variableStats)){
          filteredReasons.put(fieldName, VarFilteredReason.OVERWHELMING_MAJORITY_VAR)
        }else {
          getMissingValueImputing(fieldSummary)
        }
      }
    })

    // Filtered fields leave inputFields here. Their VariableStats entries stay in variablesInfo.
    inputFields = inputFields.filterNot(field => filteredReasons.contains(field))
  }

  def isIdentityVar(role: String): Boolean = {
    // The role must equal "recordId", ignoring case.
    role.equalsIgnoreCase("recordId")
  }

  /**
   * The measure comparison is case-sensitive, so any value other than exactly "continuous" takes
   * the Values count branch, where a missing count attribute makes toInt throw. For continuous
   * fields the bounds are stored even when the field is kept. A missing bound becomes NaN and
   * marks the field constant. For example, min 3 and max 3 is constant, but min 3 and max 4 is
   * not.
   */
  def isConstantVar(measure: String, field: Node): Boolean = {
    if ("continuous".equals(measure)) {
      val rangeEle = field \ "Range"
      val maxValue = if((rangeEle \ "@maxValue").text.nonEmpty) (rangeEle \ "@maxValue").text.toDouble else Double.NaN
      val minValue = if((rangeEle \ "@minValue").text.nonEmpty)  (rangeEle \ "@minValue").text.toDouble else Double.NaN

      val fieldName = (field \ "@name").text
      var variableStats = getVariableStats(fieldName)
      variableStats.minValue = minValue
      variableStats.maxValue = maxValue

      if(!maxValue.isNaN && !minValue.isNaN){
        (maxValue == minValue)
      }else{
        true
      }
    } else {
      val count = (field \ "Values" \ "@count").text.toInt
      count <= 1
    }
  }

  /**
   * Every Value child is recorded as a category, even when the field is kept. The limit is 30% of
   * totalFreqCount: with 100 cases the limit is 30.0, so 31 values are filtered and 30 are kept.
   */
  def isTooMuchCategoriesVar(measure: String, field: Node, fieldName: String, variableStats: VariableStats): Boolean = {
    if (measure.equals("continuous")) {
      false
    }else{
      val valueList = (field \ "Values" \ "Value").map(value => (value \ "@value").text).toList

      variableStats.categoryValues = valueList
      valueList.length > 0.3 * totalFreqCount
    }
  }

  /**
   * The missing share is taken over valid, invalid and missing counts together: 80, 5 and 15 give
   * 0.15, which is filtered only if the threshold is below 0.15. If all three counts are zero the
   * share is NaN, the comparison is false, and the field is kept.
   */
  def isTooMuchMissingVar(fieldSummary: Node, variableStats: VariableStats): Boolean = {
    val validCount = (fieldSummary \ "@validCount").text.toDouble
    val invalidCount = (fieldSummary \ "@invalidCount").text.toDouble
    val missingCount = (fieldSummary \ "@missingCount").text.toDouble

    val percentValue = missingCount/(missingCount + invalidCount + validCount)
    variableStats.missingValuePercentage = percentValue
    percentValue > dataPrepare.getMissingValueThreshold
  }

  /**
   * With no coefficientVariation attribute (for example, a field without ContinuousStatisticsExt)
   * the field is kept and absoluteCoefficientOfVariation stays -1.0. The comparison is strict.
   */
  def isTooSmallCoefficientVar(fieldSummary: Node, variableStats: VariableStats): Boolean = {
    val coefficientVariationStr = (fieldSummary \ "ContinuousStatisticsExt" \ "@coefficientVariation").text
    if(coefficientVariationStr.equals("")){
      false
    }else{
      val coefficientVariation = coefficientVariationStr.toDouble
      variableStats.absoluteCoefficientOfVariation = coefficientVariation
      coefficientVariation < dataPrepare.getCoefficientThreshold
    }
  }

  /**
   * Takes the largest Category percentage found at any depth in the summary, such as 60 from 60,
   * 30 and 10. The field is filtered only if that maximum is strictly above the threshold. A
   * summary with no categories is kept.
   */
  def isOverwhelmingMajorityVar(fieldSummary: Node, variableStats: VariableStats): Boolean = {
    val categoryEle = fieldSummary \\ "Category"

    if(categoryEle.nonEmpty){
      val maxPercent = categoryEle.map(category =>
        (category \ "@percentage").text.toDouble
      ).max

      variableStats.maxCategoryPopulationPercentageValue = maxPercent
      maxPercent > dataPrepare.getCategoryMajorityThreshold
    }else{
      false
    }
  }

  /**
   * Only DerivedFields whose Extension TransformationType value is "equalFreqBinning" are used,
   * keyed by their Extension FieldRef field name. Cut points are each bin's left and right margins
   * in bin order, with repeats dropped. For example, bins [0,10) and [10,20) give 0, 10 and 20. A
   * margin missing from an open-ended interval is skipped. Fields without such a DerivedField keep
   * a null cut-point list.
   */
  private def setEqualFreqBinningInfo(pmmlEle: Elem):Unit = {
    val derivedFieldEle = (pmmlEle \ "TransformationDictionary" \ "DerivedField")

    if(derivedFieldEle.nonEmpty){
      derivedFieldEle.filter(derivedField => {
        val extensionEle = derivedField \ "Extension"
        val value = extensionEle \ "TransformationType" \ "@value"
        if(value.nonEmpty)
        {
          value.text == "equalFreqBinning"
        }else
          false
      }).foreach(derivedField => {
        val fieldName = (derivedField \  "Extension" \ "FieldRef" \ "@field").text
        val discretizeBinEle =  (derivedField \ "Discretize" \ "DiscretizeBin")

        val cutPoints = ArrayBuffer[Double]()
        discretizeBinEle.map(discretizeBin => {
          val intervalEle = discretizeBin \ "Interval"
          val leftMarginStr = (intervalEle \ "@leftMargin").text
          val rightMarginStr = (intervalEle \ "@rightMargin").text

          if(leftMarginStr.nonEmpty){
            val leftMargin = leftMarginStr.toDouble
            if (!cutPoints.contains(leftMargin))
            {
              cutPoints += leftMargin
            }
          }

          if(rightMarginStr.nonEmpty){
            val rightMargin = rightMarginStr.toDouble
            if (!cutPoints.contains(rightMargin))
            {
              cutPoints += rightMargin
            }
          }
        }).toList

        var variableStats = getVariableStats(fieldName)
        variableStats.equalFrequencyBinning = cutPoints.toList
      })
    }
  }

  private def getMissingValueImputing(fieldSummary:Node): Unit = {
    val fieldName = (fieldSummary \ "@fieldName").text
    var variableStats = getVariableStats(fieldName)

    val continuousStatisticsExt = fieldSummary \ "ContinuousStatisticsExt"
    val discreteStatisticsExt = fieldSummary \ "DiscreteStatisticsExt"

    if(continuousStatisticsExt.nonEmpty){
      val mean = if((continuousStatisticsExt \ "@mean").text.nonEmpty) (continuousStatisticsExt \ "@mean").text.toDouble else Double.NaN
      val median =((continuousStatisticsExt \ "Percentiles" \ "Percentile")
        .filter(percentile =>
          (percentile \ "@rank").text.toDouble == 0.5
        )\ "@score").text.toDouble

      val continuousImputingMissingValue = new ContinuousImputingMissingValue(fieldName, mean, median)
      variableStats.imputingMissingValue = continuousImputingMissingValue
    }

    if(discreteStatisticsExt.nonEmpty){
      val mode = (discreteStatisticsExt \ "@mode").text
      val categoricalImputingMissingValue = new CategoricalImputingMissingValue(fieldName, mode)
      variableStats.imputingMissingValue = categoricalImputingMissingValue
    }

  }

  /**
   * Creates the map on first use and inserts a new VariableStats on a name's first lookup. Callers
   * therefore all mutate the same shared entry for a field.
   */
  private[dataprepare] def getVariableStats(fieldName: String): VariableStats = {
    if(variablesInfo == null)
      variablesInfo = mutable.Map[String, VariableStats]()

    val variableStatsOpt = variablesInfo.get(fieldName)
    if(variableStatsOpt.isEmpty){
      var variableStats = new VariableStats()
      variablesInfo.put(fieldName, variableStats)
      variableStats
    }else{
      variableStatsOpt.get
    }
  }

}

object StatsInfo {

  /**
   * Every column gets a VariableStats entry, with measure "nominal" or "continuous" taken from its
   * attribute. Nominal columns take categoryValues from the attribute's values, or null when those
   * are undefined. Other columns take cut points and bounds only when "cutPoints" was saved. Field
   * lists and reasons come from the column whose role is TARGET, and that column must carry
   * "statsInfo" or getMetadata throws. With no target column, inputFields and targetField stay
   * null.
   */
  def getStatsInfoFromMetadata(dataset: DataFrame): StatsInfo = {
    val statsInfo = new StatsInfo()

    val structFields = dataset.schema.fields

    structFields.foreach(structField => {
      val attribute = Attribute.fromStructField(structField)
      val variableStats = statsInfo.getVariableStats(structField.name)
      val metadata = structField.metadata

      if(metadata.contains("statsInfo")) {
        val statsInfoMetadata = metadata.getMetadata("statsInfo")
        if (attribute.isNominal) {
          val values = if (attribute.asInstanceOf[NominalAttribute].values.isDefined) attribute.asInstanceOf[NominalAttribute].values.get.toList else null
          variableStats.categoryValues = values
        } else {
          if (statsInfoMetadata.contains("cutPoints")) {
            val cutPoints = statsInfoMetadata.getDoubleArray("cutPoints").toList
            val maxValue = statsInfoMetadata.getDouble("maxValue")
            val minValue = statsInfoMetadata.getDouble("minValue")

            variableStats.equalFrequencyBinning = cutPoints
            variableStats.minValue = minValue
            variableStats.maxValue = maxValue
          }
        }
      }

      if(attribute.isNominal){
        variableStats.measure = "nominal"
      }else{
        variableStats.measure = "continuous"
      }

      if (attribute.role.isDefined) {
        if (attribute.role.get == Role.TARGET) {

          val statsInfoMetaData = metadata.getMetadata("statsInfo")

          statsInfo.inputFields = statsInfoMetaData.getStringArray("inputFieldList").toList
          statsInfo.targetField = statsInfoMetaData.getString("targetField")
          statsInfo.analysisWeightField = statsInfoMetaData.getString("analysisWeightField")
          statsInfo.frequencyWeightField = statsInfoMetaData.getString("frequencyWeightField")

          val filteredReasonsMetadata = statsInfoMetaData.getMetadata("filteredReasons")

          // Every saved reason is restored; the fields they name were taken out of inputFieldList.
          parse(filteredReasonsMetadata.json).asInstanceOf[JObject].obj.map(_._1).foreach(inputField => {
            if(filteredReasonsMetadata.contains(inputField)){
              if(statsInfo.filteredReasons == null)
                statsInfo.filteredReasons = mutable.Map[String, VarFilteredReason.VarFilteredReason]()
              statsInfo.filteredReasons.put(inputField, VarFilteredReason.fromString(filteredReasonsMetadata.getString(inputField)))
            }
          })
        }
      }
    })

    statsInfo
  }

  /**
   * Each column gets a freshly built "statsInfo" entry. Non-nominal input columns with stats get
   * their cut points and bounds, and the target column gets the field lists and reasons.
   * targetField and filteredReasons must be non-null. The weight field names are dereferenced for
   * any column that is neither an input nor the target.
   */
  private[dataprepare] def putStatsInfoToMetadata(df: DataFrame, statsInfo: StatsInfo): DataFrame = {

    val withStatsInfoSchema = new StructType(df.schema.fields.map( structField => {
      val builder = new MetadataBuilder()

      if(statsInfo.inputFields.contains(structField.name) && !Attribute.fromStructField(structField).isNominal) {
        println(structField.name)
        if(statsInfo.variablesInfo.get(structField.name).isDefined){
          val variableInfo =  statsInfo.variablesInfo.get(structField.name).get
          // A non-nominal input with a VariableStats entry needs a non-null cut-point list, or
          // toArray throws.
          val cutPoints = variableInfo.equalFrequencyBinning.toArray
          val minValue = variableInfo.minValue
          val maxValue = variableInfo.maxValue

          builder.putDoubleArray("cutPoints", cutPoints)
            .putDouble("minValue", minValue)
            .putDouble("maxValue", maxValue)
        }
      }

      // The reason map is rebuilt for every column but is attached only to the target column's
      // entry.
      val filteredReasonsMetaBlr = new MetadataBuilder
      statsInfo.filteredReasons.foreach(reason => {
        filteredReasonsMetaBlr.putString(reason._1, reason._2.toString)
      })

      if (statsInfo.targetField.equals(structField.name)) {
        builder.putStringArray("inputFieldList", statsInfo.inputFields.toArray)
          .putString("targetField", statsInfo.targetField)
          .putString("analysisWeightField", statsInfo.analysisWeightField)
          .putString("frequencyWeightField", statsInfo.frequencyWeightField)
          .putMetadata("filteredReasons", filteredReasonsMetaBlr.build)
      }

      var attribute = Attribute.fromStructField(structField)
      // The first matching role wins, in this order: input, target, frequency weight, analysis
      // weight. Other columns keep their existing role.
      if (statsInfo.inputFields.contains(structField.name)) {
        attribute = attribute.withRole(Role.INPUT)
      } else if (statsInfo.targetField.equals(structField.name)) {
        attribute = attribute.withRole(Role.TARGET)
      }else if (statsInfo.frequencyWeightField.equals(structField.name)) {
        attribute = attribute.withRole(Role.FREQ_WEIGHT)
      }else if (statsInfo.analysisWeightField.equals(structField.name)) {
        attribute = attribute.withRole(Role.ANALYSIS_WEIGHT)
      }

      val values: Array[String] = if(statsInfo.variablesInfo.get(structField.name).isDefined){
        val categoryValues = statsInfo.variablesInfo.get(structField.name).get.categoryValues
        if(categoryValues == null)
          null
        else
          categoryValues.toArray
      }else
        null

      // A binary attribute takes only the first two category values, so it needs at least two. A
      // nominal attribute takes them all.
      if(attribute.isNominal && values != null){
        attribute match {
          case binaryAttr: BinaryAttribute => attribute = binaryAttr.withValues(values(0), values(1))
          case nominalAttr: NominalAttribute => attribute = nominalAttr.withValues(values)
        }
      }

      // Later metadata wins on equal keys: the attribute's metadata overrides the column's
      // existing metadata, and the new "statsInfo" replaces any earlier one.
      StructField(structField.name, structField.dataType, structField.nullable, new MetadataBuilder()
        .withMetadata(structField.metadata)
        .withMetadata(attribute.toMetadata())
        .putMetadata("statsInfo", builder.build)
        .build)
    }))

    // The rows are reused unchanged; only the schema with the new metadata differs.
    val withStatsInfoSchemaDf = df.sqlContext.createDataFrame(df.rdd, withStatsInfoSchema)
    println("===============dataframe with statsInfo in metadata=================")
    withStatsInfoSchemaDf.show()

    withStatsInfoSchemaDf

  }

}

/**
 * Fields whose bounds are never set keep minValue and maxValue 0.0, and that value is what gets
 * written to metadata. The constructor fields are the ones a saved model keeps.
 */
case class VariableStats(var equalFrequencyBinning: List[Double] = null,
                         var categoryValues: List[String] = null,
                         var minValue: Double = 0.0,
                         var maxValue: Double = 0.0) {
  /**
   * Holds the measure text from a Field element, or "nominal"/"continuous" when rebuilt from
   * metadata.
   */
  private[dataprepare] var measure: String = null
  private[dataprepare] var isIdentityVariable: Boolean = false
  /**
   * Set only for fields that pass every filter check.
   */
  private[dataprepare] var imputingMissingValue: AbstractImputingMissingValue = null
  /**
   * A value of -1.0 here and in the percentage fields below means the matching check was never
   * reached for this field.
   */
  private[dataprepare] var absoluteCoefficientOfVariation: Double = -1.0
  private[dataprepare] var numberOfCategories: Integer = -1
  private[dataprepare] var maxCategoryPopulationPercentageValue: Double = -1.0
  private[dataprepare] var missingValuePercentage: Double = -1.0
  private[dataprepare] var isConstantVariable: Boolean = false
  private[dataprepare] var categoryPopulationPercentages: mutable.HashMap[String, Double] = null
}

/**
 * These names are what putStatsInfoToMetadata writes as reason strings and what fromString reads
 * back, so renaming one breaks reading saved metadata.
 */
object VarFilteredReason extends Enumeration {
  type VarFilteredReason = Value

  val IDENTITY_VAR = Value("identity variable")
  val CONSTANT_VAR = Value("constant variable")
  val TOO_MUCH_MISSING_VAR = Value("tooMuchMissing variable")
  val OVERWHELMING_MAJORITY_VAR = Value("overwhelmingMajority variable")
  val TOO_MUCH_CATEGORIES_VAR = Value("tooMuchCategories variable")
  val TOO_SMALL_COEFFICIENT_VAR = Value("tooSmallCoefficient variable")
  val DATE_TIME_VAR = Value("dateTime variable")

  // finds the declared value carrying the given name
  def fromString(reason: String): VarFilteredReason = withName(reason)
}
