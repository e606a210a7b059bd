package com.ibm.spss.ml.survivalanalysis.params

import org.apache.spark.ml.param._

/**
 * None of these params has a default, so each getter throws NoSuchElementException until its
 * setter has been called.
 */
trait HasSurvivalTimeField extends Params {

  /**
   * Param names must stay unique within the owning stage, since they key its param map.
   */
  val beginField: Param[String] = new Param[String](this, "beginField", "Beginning time field of survival")

  /** @group getParam */
  def getBeginField: String = $(beginField)

  /** @group setParam */
  def setBeginField(value: String): this.type = set(beginField, value)

  /**
    * Ending time field of survival
    * @group param
    */
  val endField: Param[String] = new Param[String](this, "endField", "Ending time field of survival")

  /** @group getParam */
  def getEndField: String = $(endField)

  /** @group setParam */
  def setEndField(value: String): this.type = set(endField, value)

  /**
    * Left truncation field of survival
    * @group param
    */
  val truncationField: Param[String] = new Param[String](this, "truncationField", "Left truncation field of survival")

  /** @group getParam */
  def getTruncationField: String = $(truncationField)

  /** @group setParam */
  def setTruncationField(value: String): this.type = set(truncationField, value)
}

trait HasStatusField extends Params {

  /**
    * Status field of survival
    * @group  param
    */
  val statusField: Param[String] = new Param[String](this, "statusField", "Status field of survival")
  /** @group getParam */
  def getStatusField: String = $(statusField)

  /** @group setParam */
  def setStatusField(value: String): this.type = set(statusField, value)

  /**
    * Status conflict treatment
    * @group  param
    */
  val statusConflictTreatment: Param[String] = new Param[String](this, "statusConflictTreatment", "Treat missing values of group fields")
  /** @group getParam */
  def getStatusConflictTreatment: String = $(statusConflictTreatment)

  /** @group setParam */
  def setStatusConflictTreatment(value: String): this.type = set(statusConflictTreatment, value)

  /**
   * Uses its own Param subclass so the value is typed as DefinedStatus; like the string params, it
   * has no default and its getter throws if unset.
   */
  val definedStatus = new DefinedStatusParam(this, "definedStatus", "")

  def getDefinedStatus: DefinedStatus = $(definedStatus)

  def setDefinedStatus(value: DefinedStatus): this.type = set(definedStatus, value)

  /**
    * Undefined status
    * @group  param
    */
  val undefinedStatus: Param[String] = new Param[String](this, "undefinedStatus", "List of field names for group")
  /** @group getParam */
  def getUndefinedStatus: String = $(undefinedStatus)

  /** @group setParam */
  def setUndefinedStatus(value: String): this.type = set(undefinedStatus, value)
}

/**
 * An empty array counts as a set value, distinct from leaving the param unset.
 */
trait HasGroupFields extends Params {

  /**
    * Group field names
    * @group  param
    */
  val groupFields: StringArrayParam = new StringArrayParam(this, "groupFields", "List of field names for group")
  /** @group getParam */
  def getGroupFields: Array[String] = $(groupFields)

  /** @group setParam */
  def setGroupFields(value: Array[String]): this.type = set(groupFields, value)

  /**
   * No validator is supplied, so any string is accepted here; the same holds for every treatment
   * param in this file.
   */
  val groupMissingTreatment: Param[String] = new Param[String](this, "groupMissingTreatment", "Treat missing values of group fields")

  /** @group getParam */
  def getGroupMissingTreatment: String = $(groupMissingTreatment)

  /** @group setParam */
  def setGroupMissingTreatment(value: String): this.type = set(groupMissingTreatment, value)

}

trait HasStrataFields extends Params {

  /**
    * Strata field
    *
    * @group param
    */
  val strataFields: StringArrayParam = new StringArrayParam(this, "strataFields", "")

  /** @group getParam */
  def getStrataFields: Array[String] = $(strataFields)

  /** @group setParam */
  def setStrataFields(value: Array[String]): this.type = set(strataFields, value)

  /**
    * Treatment for strata missing values
    *
    * @group param
    */
  val strataMissingTreatment: Param[String] = new Param[String](this, "strataMissingTreatment", "")

  /** @group getParam */
  def getStrataMissingTreatment: String = $(strataMissingTreatment)

  /** @group setParam */
  def setStrataMissingTreatment(value: String): this.type = set(strataMissingTreatment, value)

}

/**
 * Only setters are defined; read values with $(subjectField) and similar, which throws if the
 * param was never set.
 */
trait HasRecurrent extends Params {

  /** @group param */
  val subjectField: Param[String] = new Param[String](this, "subjectField", "")

  /** @group setParam */
  def setSubjectField(value: String): this.type = set(subjectField, value)

  /** @group param */
  val intervalField: Param[String] = new Param[String](this, "intervalField", "")

  /** @group setParam */
  def setIntervalField(value: String): this.type = set(intervalField, value)

  /** @group param */
  val intervalConflictTreatment: Param[String] = new Param[String](this, "intervalConflictTreatment", "")

  /** @group setParam */
  def setIntervalConflictTreatment(value: String): this.type = set(intervalConflictTreatment, value)
}
