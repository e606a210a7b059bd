/*
 * Declares the settings of a CART tree learner as Spark ML Params. Each setting is a Param field
 * registered on this trait, with a setter that stores a user value and a getter that reads it
 * through $, which prefers a user-set value over the default. Most settings get a default right
 * after they are declared, so they can be read at once. Range-checked settings use
 * ParamValidators, and Spark checks them both when a value is set and when a default is set, so a
 * bad value fails at that call.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart

import org.apache.spark.Logging
import org.apache.spark.ml.param.{ BooleanParam, DoubleArrayParam, DoubleParam, IntParam, Param, ParamValidators, Params, StringArrayParam }

private[tree] trait CARTParams extends Params with Logging {

  /**
   * This has no default, so getTargetField throws NoSuchElementException until setTargetField has
   * been called; the same holds for inputFieldList, cost and priority.
   */
  final val targetField: Param[String] = new Param(this, "targetField", "Target field")

  def setTargetField(value: String): this.type = set(targetField, value)

  final def getTargetField = $(targetField)

  final val inputFieldList: StringArrayParam = new StringArrayParam(this, "inputFieldList", "Input field list")

  def setInputFieldList(value: Array[String]): this.type = set(inputFieldList, value)

  final def getInputFieldList = $(inputFieldList)

  /**
   * This is a fraction, not a percentage: the lower end is inclusive and the upper end exclusive,
   * so 0.0 is accepted, 1.0 is rejected with IllegalArgumentException, and the default is 0.3.
   */
  final val overFitPrePct: DoubleParam = new DoubleParam(this, "overfitPrePct", "Overfitting prevention percentage",
    ParamValidators.inRange(0.0, 1.0, true, false))
  setDefault(overFitPrePct, 0.3)

  def setOverFitPrePct(value: Double): this.type = set(overFitPrePct, value)

  final def getOverFitPrePct = $(overFitPrePct)

  /**
   * No validator is given, so any string, including a misspelling, is stored as it is.
   */
  final val missingValueHandling: Param[String] = new Param(this, "missingValueHandling", "Missing value handling")
  setDefault(missingValueHandling, "Imputing")

  def setMissingValueHandling(value: String): this.type = set(missingValueHandling, value)

  final def getMissingValueHandling = $(missingValueHandling)

  final val numOfSurrogates: IntParam =
    // The gtEq(1.0) check rejects zero and negative counts, so at least one surrogate is always
    // configured.
    new IntParam(this, "numOfSurrogates", "Number of surrogates", ParamValidators.gtEq(1.0))
  setDefault(numOfSurrogates, 5)

  def setNumOfSurrogates(value: Int): CARTParams = set(numOfSurrogates, value)

  final def getNumOfSurrogates: Int = $(numOfSurrogates)

  final val cost: StringArrayParam = new StringArrayParam(this, "cost", "Misclassification Cost")

  def setCost(value: Array[String]): this.type = set(cost, value)

  final def getCost = $(cost)

  final val priority: DoubleArrayParam = new DoubleArrayParam(this, "priority", "Target category priority probability")

  def setPriority(value: Array[Double]): this.type = set(priority, value)

  final def getPriority = $(priority)

  /**
   * The two split-criteria settings are unchecked strings, like missingValueHandling; the defaults
   * are Gini for categorical targets and OrderedTwoing for ordinal ones.
   */
  final val splitCriteriaForCategory: Param[String] =
    new Param(this, "splitCriteriaForCategory", "Split criteria for categorical target")
  setDefault(splitCriteriaForCategory, "Gini")

  def setSplitCriteriaForCategory(value: String): this.type = set(splitCriteriaForCategory, value)

  final def getSplitCriteriaForCategory: String = $(splitCriteriaForCategory)

  final val splitCriteriaForOrdinal: Param[String] =
    new Param(this, "splitCriteriaForOrdinal", "Split criteria for ordinal target")
  setDefault(splitCriteriaForOrdinal, "OrderedTwoing")

  def getSplitCriteriaForOrdinal(value: String): this.type = set(splitCriteriaForOrdinal, value)

  final def getSplitCriteriaForOrdinal: String = $(splitCriteriaForOrdinal)

  /**
   * Both ends are inclusive, so depths 1 through 15 are accepted and 0 or 16 are rejected.
   */
  final val maxTreeDepth: IntParam = new IntParam(this, "maxTreeDepth", "Stop rule: Max tree depths",
    ParamValidators.inRange(1.0, 15.0, true, true))
  setDefault(maxTreeDepth, 5)

  def setMaxTreeDepth(value: Int): this.type = set(maxTreeDepth, value)

  final def getMaxTreeDepth: Int = $(maxTreeDepth)

  final val useNodeCasePct: BooleanParam = new BooleanParam(this, "useNodeCasePct", "Stop rule: Use percentage value for node size")
  setDefault(useNodeCasePct, false)

  def setUseNodeCasePct(value: Boolean): this.type = set(useNodeCasePct, value)

  final def getUseNodeCasePct: Boolean = $(useNodeCasePct)

  // Minimum Records in Parent Branch
  final val minNodeCasePct: DoubleParam =
    // Unlike overFitPrePct, this uses a 0 to 100 scale with both ends exclusive, so the default of
    // 2 means two percent, and exactly 0 or 100 is rejected.
    new DoubleParam(this, "minNodeCasePct", "Stop rule: Min node size percentage",
      ParamValidators.inRange(0, 100, false, false))
  setDefault(minNodeCasePct, 2)

  def setMinNodeCasePct(value: Double): this.type = set(minNodeCasePct, value)

  final def getMinNodeCasePct: Double = $(minNodeCasePct)

  /**
   * This is the absolute count, kept apart from minNodeCasePct and from the useNodeCasePct flag;
   * setting any one of the three leaves the other two unchanged.
   */
  final val minNodeCase: IntParam = new IntParam(this, "minNodeCase", "Stop rule: Min node size value", ParamValidators.gtEq(1.0))
  setDefault(minNodeCase, 100)

  def setMinNodeCase(value: Int): this.type = set(minNodeCase, value)

  final def getMinNodeCase: Int = $(minNodeCase)

  final val useChildNodeCasePct: BooleanParam =
    new BooleanParam(this, "useChildNodeCasePct", "Stop rule: Use percentage value for child node size")
  setDefault(useChildNodeCasePct, false)

  def setUseChildNodeCasePct(value: Boolean): this.type = set(useChildNodeCasePct, value)

  final def getUseChildNodeCasePct: Boolean = $(useChildNodeCasePct)

  // Minimum Records in Child Branch
  final val minChildNodeCasePct: DoubleParam =
    // This uses the same exclusive 0 to 100 scale as minNodeCasePct; the child defaults of 1
    // percent and 50 records are half of the parent defaults of 2 percent and 100 records.
    new DoubleParam(this, "minChildNodeCasePct", "Stop rule: Min child node size percentage",
      ParamValidators.inRange(0, 100, false, false))
  setDefault(minChildNodeCasePct, 1)

  def setMinChildNodeCasePct(value: Double): this.type = set(minChildNodeCasePct, value)

  final def getMinChildNodeCasePct: Double = $(minChildNodeCasePct)

  final val minChildNodeCase: IntParam =
    new IntParam(this, "minChildNodeCase", "Stop rule: Min child node size value", ParamValidators.gtEq(1.0))
  setDefault(minChildNodeCase, 50)

  def setMinChildNodeCase(value: Int): this.type = set(minChildNodeCase, value)

  final def getMinChildNodeCase: Int = $(minChildNodeCase)

  final val minImpurityImprove: DoubleParam =
    // The description is empty. The range is exclusive at both ends, so the threshold can't be set
    // to exactly 0; the default 1e-4 is 0.0001.
    new DoubleParam(this, "minImpurityImprove", "", ParamValidators.inRange(0, 1, false, false))
  setDefault(minImpurityImprove, 1e-4)

  def setMinImpurityImprove(value: Double): this.type = set(minImpurityImprove, value)

  final def getMinImpurityImprove: Double = $(minImpurityImprove)

  final val isAdjustBins: BooleanParam = new BooleanParam(this, "isAdjustBins", "Is using adjust bins")
  setDefault(isAdjustBins, false)

  def setIsAdjustBins(value: Boolean): this.type = set(isAdjustBins, value)

  final def getIsAdjustBins: Boolean = $(isAdjustBins)

  /**
   * The export flags are plain booleans that default to false and are independent of each other.
   */
  final val isExportPMML: BooleanParam = new BooleanParam(this, "isExportPMML", "Is export PMML")
  setDefault(isExportPMML, false)

  def setIsExportPmml(value: Boolean): this.type = set(isExportPMML, value)

  final def getIsExportPmml: Boolean = $(isExportPMML)

  final val isExportStatXML: BooleanParam = new BooleanParam(this, "isExportStatXML", "Is export StatXML")
  setDefault(isExportStatXML, false)

  def setIsExportStatXML(value: Boolean): this.type = set(isExportStatXML, value)

  final def getIsExportStatXML: Boolean = $(isExportStatXML)

}
