/*
 * Groups association-rule scoring settings on top of maxPredictions, all as Spark ML params
 * without defaults, so an unset one is left out of the map Scorer passes to the scoring stream.
 * Setters return this for chaining.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.Param
import com.ibm.spss.ml.common.params.NameTableItem
import com.ibm.spss.ml.common.params.NameTableParam

trait HasAssocParams extends HasMaxPredictions {
  val assocRuleCriterion = new Param[String](this, "assocRuleCriterion", "")
  def setAssocRuleCriterion(value: String): this.type = set(assocRuleCriterion, value) 
  
  /**
   * Sent to the scoring stream as assocRepeatPredications through Scorer's paramNameMap.
   */
  val assocRepeatPredictions = new BooleanParam(this, "assocRepeatPredictions", "")
  def setAssocRepeatPredictions(value: Boolean): this.type = set(assocRepeatPredictions, value)
  
  val assocCheckBasket = new Param[String](this, "assocCheckBasket", "")
  def setAssocCheckBasket(value: String): this.type = set(assocCheckBasket, value)
  
  val assocEqualsBasket = new BooleanParam(this, "assocEqualsBasket", "")
  def setAssocEqualsBasket(value: Boolean): this.type = set(assocEqualsBasket, value)
  
  val assocOutOrigInterval = new BooleanParam(this, "assocOutOrigInterval", "")
  def setAssocOutOrigInterval(value: Boolean): this.type = set(assocOutOrigInterval, value)
  
  val assocOutValueOnly = new BooleanParam(this, "assocOutValueOnly", "")
  def setAssocOutValueOnly(value: Boolean): this.type = set(assocOutValueOnly, value)
  
  /**
   * Typed by NameTableParam, so the stored value is a List of NameTableItem rather than a plain
   * string.
   */
  val assocNameTable = new NameTableParam(this, "assocNameTable", "")
  def setAssocNameTable(value: List[NameTableItem]): this.type = set(assocNameTable, value)
  
}
