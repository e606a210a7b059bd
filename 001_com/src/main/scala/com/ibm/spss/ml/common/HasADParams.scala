/*
 * Declares four anomaly-detection scoring settings as Spark ML params with no defaults; each
 * setter stores its value and returns this so calls can chain.
 */
package com.ibm.spss.ml.common

import org.apache.spark.ml.param._

trait HasADParams extends Params{
	
  val ADScoreMethod = new Param[String](this, "ADScoreMethod", "")
  def setADScoreMethod(value: String): this.type = set(ADScoreMethod, value)
  
  val ADAnomalyIndexCutoff = new DoubleParam(this, "ADAnomalyIndexCutoff", "")
  def setADAnomalyIndexCutoff(value: Double): this.type = set(ADAnomalyIndexCutoff, value)
  
  /**
   * Scorer's paramNameMap sends this value to the scoring stream as adSupressNonAnomalousRecords.
   */
  val ADOutNonAnomalousRecords = new BooleanParam(this, "ADOutNonAnomalousRecords", "")
  def setADOutNonAnomalousRecords(value: Boolean): this.type = set(ADOutNonAnomalousRecords, value)
  
  val ADNumAnomalyFields = new IntParam(this, "ADNumAnomalyFields", "")
  def setADNumAnomalyFields(value: Int): this.type = set(ADNumAnomalyFields, value)
}
