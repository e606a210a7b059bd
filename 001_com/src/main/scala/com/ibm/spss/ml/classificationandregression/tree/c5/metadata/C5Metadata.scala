/*
 * Collects the C5 tree settings and per-column metadata that training needs from a schema and a
 * parameter object. Construction runs top to bottom. Input columns are located in schema order,
 * the frequency and analysis weight columns are appended after them, and every position is wrapped
 * in a C5Attribute. Only real features get cut points, bins and missing-value flags. From these
 * the class derives bin counts, offsets, an optional misclassification cost matrix, the stop rule
 * and the squared deviate for the confidence limit; once the row total is known, updateCaseCount
 * must be called to fill in the case-dependent stop rule and split weights.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.metadata

import scala.util.control.Breaks.break
import scala.util.control.Breaks.breakable

import org.apache.spark.Logging
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.StructType

import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.BinaryAttribute
import com.ibm.spss.ml.attribute.NominalAttribute
import com.ibm.spss.ml.attribute.Role.Role
import com.ibm.spss.ml.classificationandregression.tree.c5.params.C5Params
import com.ibm.spss.ml.classificationandregression.tree.c5.stoprule.StopRule
import com.ibm.spss.ml.classificationandregression.tree.c5.utils.MetadataUtils

/**
 * Fields are initialised in declaration order, so each val may rely only on those above it.
 * numClasses is lazy, which lets targetAttribute use it earlier. It is forced during construction,
 * so a label without a class count fails as soon as the object is built.
 */
private[c5] class C5Metadata(
    val params: C5Params,
    val schema: StructType,
    originalSchema: StructType) extends Serializable {
  
  //--------------------------------------------------------------------------
  // Training parameters
  //--------------------------------------------------------------------------
  val maxBins = params.getNumBins
  val categoryMerge = params.getCategoryMerge
  
  // always the default value
  val maxMemoryInMB = 2147483648.0
  val epsilon = 1.0E-4

  /**
   * Returns the schema positions of the named columns in schema order, not in the order of input.
   * Names missing from the schema are skipped, and a name listed twice still yields one index.
   */
  def getInputIndices(schema: StructType, input: Array[String]): Array[Int] = {
    var result = List.empty[Int]
    var index = 0
    schema.fields.foreach(x => {
      if (input.contains(x.name)) {
        result :+= index  
      }
      index = index + 1
    })
    result.toArray
  }
  
  /**
   * Schema position of the frequency weight column, or -1 when no field is configured. A
   * configured name that is not in the schema makes fieldIndex throw.
   */
  val frequencyWeightIndex: Int = {
    val frequencyWeightField = params.getFreqField
    if (frequencyWeightField.size != 0) schema.fieldIndex(frequencyWeightField) else -1
  }
  
  /**
   * Same rule as the frequency weight: -1 when unset, and fieldIndex throws for an unknown name.
   */
  val analysisWeightIndex: Int = {
    val analysisWeightField = params.getAnalysisWeightField
    if (analysisWeightField.size != 0) schema.fieldIndex(analysisWeightField) else -1
  }
  
  //--------------------------------------------------------------------------
  // The features
  // * input features (including categorical|continuous)
  // * frequency
  // * weight
  // Use field name as index since 'input' field only has name info
  //--------------------------------------------------------------------------
  var featureIndices: Array[Int] = getInputIndices(schema, params.getInputFieldList)

  //--------------------------------------------------------------------------
  // The number of features
  //--------------------------------------------------------------------------
  val numFeatures: Int = featureIndices.size

  // numFeatures was taken before these appends, so it counts input columns only. Weight columns go
  // after the inputs, frequency first and analysis weight second.
  if (-1 != frequencyWeightIndex) {
    featureIndices = featureIndices :+ frequencyWeightIndex
  }
  if (-1 != analysisWeightIndex) {
    featureIndices = featureIndices :+ analysisWeightIndex
  }

  //--------------------------------------------------------------------------
  // featureIndices: Array => LabeledPoint: Vector
  // featureIndexInLP: Int => featureAttributes: Array
  // C5 algorithm with some data handling utilities
  //--------------------------------------------------------------------------
  val analysisWeightIndexInLP: Int = {
    // When present, the analysis weight is always the last entry of featureIndices.
    if (params.getAnalysisWeightField.size != 0)
      featureIndices.size - 1
    else
      -1
  }
  val frequencyWeightIndexInLP: Int = {
    if (params.getFreqField.size != 0 )
      // With three inputs and both weights, featureIndices has five entries, so frequency sits at
      // 3 and analysis weight at 4. Without the analysis weight, frequency is last at 3.
      if (-1 != analysisWeightIndex)
        featureIndices.size - 2
      else
        featureIndices.size - 1
    else
      -1
  }
  
  //--------------------------------------------------------------------------
  // The label
  //--------------------------------------------------------------------------
  val targetAttribute: C5Attribute = {
    // The label keeps its schema position as index, has no cut points, uses -1 as feature position
    // and takes numClasses as its bin count.
    val targetFieldIndex = schema.fieldIndex(params.getTargetField)
    val structField = schema.fields(targetFieldIndex)
    val attr = Attribute.fromStructField(structField).withIndex(targetFieldIndex)
    new C5Attribute(attr, structField.dataType, null, -1, numClasses)
  }

  //--------------------------------------------------------------------------
  // The features
  //--------------------------------------------------------------------------
  val featureAttributes: Array[C5Attribute] =
    // x._1 is the schema position and x._2 the position in featureIndices, which becomes
    // featureIndex. Weight slots keep null cut points, the Double.MinValue/MaxValue bounds, zero
    // bins and a false missing flag.
    featureIndices.zipWithIndex.map { x =>
      val structField = schema.fields(x._1)
      val attr = Attribute.fromStructField(structField).withIndex(x._1)
      var cutPoints: Array[Double] = null
      var min: Double = Double.MinValue
      var max: Double = Double.MaxValue
      var numBin: Int = 0
      var someMiss: Boolean = false
      if (isFeature(x._2)) {
        if (!attr.isNominal) {
          // Continuous inputs take sorted cut points from the field metadata when present (else
          // null), together with min and max. Nominal inputs keep the default bounds.
          cutPoints = MetadataUtils.getContinuousCutpoints(structField).getOrElse(null)
          if (cutPoints != null) {
            cutPoints = cutPoints.sorted
          }
          min = MetadataUtils.getMin(structField)
          max = MetadataUtils.getMax(structField)
        }
        numBin = MetadataUtils.getNumBins(structField, params.getNumBins)
        someMiss = MetadataUtils.getSomeMiss(structField)
      }
      new C5Attribute(attr, structField.dataType, cutPoints, x._2, numBin, min, max, someMiss)
    }

  //--------------------------------------------------------------------------
  // The number of classes (for label)
  //--------------------------------------------------------------------------
  lazy val numClasses: Int = MetadataUtils.getNumClasses(schema(params.getTargetField)) match {
    // The label metadata must carry a class count; otherwise construction fails here.
    case Some(n: Int) => n
    case None => throw new IllegalArgumentException(s"DecisionTreeClassifier was given" +
      s" input with invalid label column ${params.getTargetField}, without the number of classes" +
      s" specified. See StringIndexer.")
  }
  
  //--------------------------------------------------------------------------
  // The number of data instances
  //--------------------------------------------------------------------------
  var isMultiVal: Boolean = true
  /**
   * These stay at their initial values until updateCaseCount runs.
   */
  var caseCount: Double = 0.0
  var avGainWt: Double = 0.0
  var mdlWt: Double = 0.0
  
  /**
   * Call once the row total is known. With percentage sizing the min node size is recomputed; for
   * example, pct 2 and 1000 cases give 20.
   */
  def updateCaseCount(count: Double): Unit = {
    caseCount = count
    if (params.getNodeSizeType.equalsIgnoreCase("percentage")) {
      stopRule = stopRule.withMinNodeSize(params.getPctMinNodeSize * caseCount/ 100)
    }
    
    if (!categoryMerge) {
      featureAttributes.foreach { attr => 
        // When categories are not merged, each non-numeric attribute overwrites isMultiVal, so the
        // value left is from the last one in featureAttributes order. It is true when that
        // attribute's bins reach 30 percent of caseCount.
        if (!attr.attribute.isNumeric) {
          isMultiVal = attr.numBin >= 0.3 * caseCount
        }
      }
    }
    
    // Blends average-gain and MDL weights by cases per class. Up to 500 uses gain only, from 1000
    // uses MDL weight 0.9, and values in between are linear. Example: 1500 cases over 2 classes
    // gives 750, frac 0.5, avGainWt 0.5 and mdlWt 0.45.
    val cases: Double = caseCount / numClasses
    if (cases <= 500) {
      avGainWt = 1.0
      mdlWt = 0.0
    } else if (cases >= 1000) {
      avGainWt = 0.0
      mdlWt = 0.9
    } else {
      val frac = (cases - 500) / 500
      avGainWt = 1 - frac
      mdlWt = 0.9 * frac
    }
  }

  //--------------------------------------------------------------------------
  // For calculating cutpoints and categories of input features
  //--------------------------------------------------------------------------
  def isFeature(idx: Int): Boolean = {
    // idx is a position in featureIndices. An absent weight has -1 here, which no position equals,
    // so only present weight slots return false.
    if (idx == frequencyWeightIndexInLP || idx == analysisWeightIndexInLP) 
      false
    else
      true
  }
  
  /**
   * Bins per real feature: a nominal feature uses its own count and a continuous one uses
   * numBins+1. Weight slots give 0 and are filtered out.
   */
  val numBins: Array[Int] = featureAttributes.map { x =>
    if (isFeature(x.featureIndex))
      if (x.attribute.isNominal)
        x.numBin
      else
        params.getNumBins + 1
    else
      0
  }.filter { _ != 0 }

  //--------------------------------------------------------------------------
  // For cost
  //--------------------------------------------------------------------------
  def getTargetValueMap(attr: Attribute, metadata: org.apache.spark.sql.types.Metadata): Map[String, Int] = attr match {
    // Maps each label value to its position. Other attribute types raise a MatchError.
    case attr: NominalAttribute => attr.values.get.zipWithIndex.toMap
    case attr: BinaryAttribute  => attr.values.get.zipWithIndex.toMap
  }
  
  val costs: Array[Array[Double]] = {
    val misCosts = params.getMisclassificationCosts
    // With no cost entries, costs is null.
    if (misCosts.size == 0) {
      null
    } else {
      val metadata = schema(getTargetField).metadata
      val map = getTargetValueMap(targetAttribute.attribute, metadata)
      var mat: Array[Array[Double]] = null
      misCosts.foreach { x =>
        // A null or empty observed or predicted name gives -1 and then an IllegalArgumentException
        // below. A non-empty name not among the label values makes Map apply throw
        // NoSuchElementException.
        val r = if (null == x.observed || x.observed.isEmpty || null == map) -1 else map(x.observed)
        if (-1 != r) {
          val c = if (null == x.predicted || x.predicted.isEmpty || null == map) -1 else map(x.predicted)
          if (-1 != c) {
            if (x.value < 0.0)
              // cost value must be non-negative
              throw new IllegalArgumentException("Incorrect cost value " + x.predicted + " in " + "MisclassificationCosts(" + x + ").")

            // Entries equal to 1.0 match the default off-diagonal cost and are skipped. The matrix
            // is allocated on the first other value, with 0 on the diagonal and 1 elsewhere, so if
            // every entry is 1.0, costs stays null.
            if (1.0 != x.value) {
              if (null == mat) {
                mat = Array.ofDim[Double](numClasses, numClasses)
                for (p <- 0 until numClasses) {
                  for (q <- 0 until numClasses) {
                    mat(p)(q) = if (p == q) 0.0 else 1.0
                  }
                }
              }
              // Rows are observed classes and columns are predicted classes.
              mat(r)(c) = x.value
            }
          } else
            // target class not found
            throw new IllegalArgumentException("Incorrect target value " + x.predicted + " in " + "MisclassificationCosts(" + x + ").")
        } else
          // target class not found
          throw new IllegalArgumentException("Incorrect target value " + x.observed + " in " + "MisclassificationCosts(" + x + ").")
      }
      mat
    }
  }
  
  //--------------------------------------------------------------------------
  // For pruning
  //--------------------------------------------------------------------------
  val globalPrune = params.getGlobalPrune
  
  //--------------------------------------------------------------------------
  // For impurity & stopping
  //--------------------------------------------------------------------------
  var stopRule = if (params.getNodeSizeType.equalsIgnoreCase("percentage")) {
    // caseCount is still 0 during construction, so the percentage min node size starts at 0 until
    // updateCaseCount replaces the rule.
    new StopRule()
      .withMaxDepth(params.getMaxTreeDepth)
      .withMaxNodeSize(params.getMaxNodeSize)
      .withMinNodeSize(params.getPctMinNodeSize * caseCount/ 100)
  } else {
    // Absolute sizing takes the min node size directly from the params and never changes
    // afterwards.
    new StopRule()
      .withMaxDepth(params.getMaxTreeDepth)
      .withMaxNodeSize(params.getMaxNodeSize)
      .withMinNodeSize(params.getAbsMinNodeSize)
  }
  
  /**
   * True only for a two-class label that has a cost matrix.
   */
  val costWeights = (2 == numClasses && null != costs)
  var averageWeight = 0.0
  var weightMul: Array[Double] = null
  
  //--------------------------------------------------------------------------
  // For pruning
  //--------------------------------------------------------------------------
  val someMiss = new Array[Boolean](numFeatures)
  
  //--------------------------------------------------------------------------
  // For feature selection using interestingness
  //--------------------------------------------------------------------------
  val interestingnessWeight = params.getInterestingnessWeight
  
  //--------------------------------------------------------------------------
  // For pruning
  //--------------------------------------------------------------------------
  var confidenceLimit = params.getConfidenceLimit
  val isSparse = false // currently always false
  /**
   * buildMetadata sets this after construction, so it reads false while the constructor runs.
   */
  var vectorInputs = false
  
  // this method should be in common place
  def getEncodeCategory(field: StructField, value: String): Int = {
    Attribute.fromStructField(field) match {
      // Returns the value's position among the field's values; a value that is not listed makes
      // Option.get throw. Fields that are not nominal or binary give -1.
      case a: NominalAttribute => a.values.get.zipWithIndex.toMap.get(value).get
      case a: BinaryAttribute => a.values.get.zipWithIndex.toMap.get(value).get
      case _ => -1
    }
  }

  var coeff: Double = 0.0
  
  // Interpolates the squared normal deviate for the confidence limit
  private def initialiseExtraErrs(): Unit = {
    val valArr: Array[Double] = Array(0.0, 0.001, 0.005, 0.01, 0.05, 0.10, 0.20, 0.40, 1.00)
    val devArr: Array[Double] = Array(4.00, 3.09, 2.58, 2.33, 1.65, 1.28, 0.84, 0.25, 0.00)
    
    var i = 1
    breakable {
      // Scans from index 1 for the first table entry at or above confidenceLimit.
      while (confidenceLimit > valArr(i)) {
        i = i + 1
        if (i >= valArr.size) {
          break
        }
      }
    }
    // Interpolates linearly between neighbouring table points, then squares the result. Example:
    // confidenceLimit 0.25 stops at i=7 (0.40), giving 0.84 + (0.25 - 0.84) * 0.05 / 0.20 =
    // 0.6925, so coeff is about 0.4796.
    coeff = devArr(i - 1) + (devArr(i) - devArr(i - 1)) * (confidenceLimit - valArr(i - 1)) / (valArr(i) - valArr(i - 1))
    coeff = coeff * coeff
    // The clamp comes after coeff is computed, so only later readers see the 1e-6 floor.
    confidenceLimit = math.max(confidenceLimit, 1.0e-6)
  }

  // initializeExtraErrs
  initialiseExtraErrs()
  
  //--------------------------------------------------------------------------
  // Util methods
  //--------------------------------------------------------------------------
  
  /**
   * @return true if target variable is categorical
   */
  def isClassification: Boolean = numClasses >= 2

  /**
   * @param featureIndex  Index of feature in featureAttributes.
   * @return  True if this feature is categorical
   */
  def isCategorical(featureIndex: Int): Boolean = featureAttributes(featureIndex).attribute.isNominal
  
  /**
   * @param featureIndex  Index of feature in featureAttributes.
   * @return True if this feature is unordered feature.
   */
  def isUnordered(featureIndex: Int): Boolean = isCategorical(featureIndex) && !isOrdered(featureIndex)
  
  /**
   * @param featureIndex  Index of feature in featureAttributes.
   * @return True if this feature is ordered categorical feature.
   */
  def isOrdered(featureIndex: Int): Boolean = featureAttributes(featureIndex).attribute match {
    case a: NominalAttribute => a.isOrdinal.getOrElse(false)
    case _ => false
  }
  
  /**
   * @param featureIndex Index of feature in featureAttributes.
   * @return True if this feature is continuous
   */
  def isContinuous(featureIndex: Int): Boolean = !featureAttributes(featureIndex).attribute.isNominal
  
  /**
   * @return cost matrix
   */
  def getCosts: Array[Array[Double]] = costs

  /**
   * @return the offsets of the internal categorical features for building partitions
   */
  def featureOffset: Array[Int] = {
    // Each feature reserves one extra slot for missing values, and the offsets are the running
    // totals before each feature. Example: numBins [3, 5] becomes [4, 6], scanLeft gives [0, 4,
    // 10], and the slice keeps [0, 4].
    numBins.map { x => x + 1 }. // +1 for MV
      scanLeft(0)(_+_).slice(0, numBins.size)
  }

  /**
   * @return Target field name
   */
  def getTargetField: String = targetAttribute.attribute.name.get
  
  /**
   * @return Target field class of interest
   */
  def getTargetClass: Int = {
    // Returns -1 when no class of interest is set; otherwise returns the encoded label value from
    // getEncodeCategory.
    if (params.getTargetClass.length() != 0) {
      getEncodeCategory(schema.fields(targetAttribute.index), params.getTargetClass)
    }
    else
      -1
  }

  /**
   * @return Significance level
   */
  def getSigLevel: Double = params.getSigLevel

}

private[c5] object C5Metadata extends Logging with Serializable {

  /**
   * Base on the training schema and dataset to get all kinds of fields
   * and the related metadata information for C5 algorithm
   */
  def buildMetadata(dataset: DataFrame, params: C5Params, schema: StructType, vectorInputs: Boolean): C5Metadata = {
    // The dataset's own schema drives every lookup, while the schema argument is stored as
    // originalSchema.
    val metadata = new C5Metadata(params, dataset.schema, schema)
    metadata.vectorInputs = vectorInputs
    metadata
  }
  
  /**
   * Obtain an array of fields with specify role information.
   * 
   * @param schema  Schema information for dataset.
   * @param role    The role information for retrieving.
   * 
   * @return An array of StructField with specify role.
   */
  private def getFieldsWithRole(schema: StructType, role: Role): Array[StructField] = {
    // Fields that carry no role are dropped rather than compared.
    schema.fields.filter { field =>
      val attribute = Attribute.fromStructField(field)
      if (attribute.role == None) false else attribute.role.get == role
    }
  }
  
}
