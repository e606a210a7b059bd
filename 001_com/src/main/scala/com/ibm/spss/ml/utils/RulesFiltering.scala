/*
 * Wraps an SPSS analytic component that filters association rules: the instance carries Spark ML
 * params that select which rule measures to filter on, with their operators and bounds, and reads
 * its result from containers held by a ContainerStateManager. The auxiliary constructors turn PMML
 * text or a stream into a container, register it with the manager and mark it as the input, so a
 * model can be given before any filtering is configured. After a run, toPMML and statXML search
 * the instance's containers by mime-type and return the first entry's text, or null when none
 * matches.
 */
package com.ibm.spss.ml.utils

import java.io.{BufferedOutputStream, FileWriter, InputStream, OutputStream, OutputStreamWriter}

import com.ibm.spss.ml.common.{AFUtility, Container, ContainerStateManager, LocalContainerManager}
import com.ibm.spss.utils.ContainersUtils
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.mllib.pmml.PMMLExportable

import scala.util.Success

case class RulesFiltering(override val manager: ContainerStateManager = LocalContainerManager())
  extends AFUtility with PMMLExportable {

  /**
   * Lazy, so the random id is drawn once, on first access, and then kept for the life of the
   * instance.
   */
  lazy val uid = Identifiable.randomUID("rules-filtering")

  /**
   * Runs the primary constructor first, so the manager already exists when the PMML container is
   * registered and set as input.
   */
  def this(pmml: String) = {
    this()
    val con = ContainersUtils.makePMMLContainer(pmml)
    setContainer(con)
  }

  def this(pmml: InputStream) = {
    this()
    val con = ContainersUtils.makePMMLContainer(pmml)
    setContainer(con)
  }

  protected def afModuleId: String = "rulesfiltering"

  protected def afComponentId: String = "rulesfiltering"

  /**
   * Pairs eight of the param names with differently spelled names; the operator, item and min/max
   * params have no entry here.
   */
  override protected val paramNameMap = Map(
    "filterByAntecedent" -> "isBasedOnAntecedent",
    "filterByConsequent" -> "isBasedOnConsequent",
    "filterByConfidence" -> "isBasedOnConfidence",
    "filterByRuleSupport" -> "isBasedOnRuleSupport",
    "filterByAntecedentSupport" -> "isBasedOnAntecedentSupport",
    "filterByLift" -> "isBasedOnLift",
    "filterByTarget" -> "target",
    "outStatXML" -> "newStatXML"
  )

  /**
   * Every param is declared with an empty description; each filterByX flag goes with the operator
   * and bound params that follow it.
   */
  val filterByAntecedent = new BooleanParam(this, "filterByAntecedent", "")
  val antecedentOperator = new Param[String](this, "antecedentOperator", "")
  val antecedentItems = new StringArrayParam(this, "antecedentItems", "")
  val filterByConsequent = new BooleanParam(this, "filterByConsequent", "")
  val consequentOperator = new Param[String](this, "consequentOperator", "")
  val consequentItems = new StringArrayParam(this, "consequentItems", "")
  val filterByConfidence = new BooleanParam(this, "filterByConfidence", "")
  val confidenceOperator = new Param[String](this, "confidenceOperator", "")
  val minConfidence = new DoubleParam(this, "minConfidence", "")
  val maxConfidence = new DoubleParam(this, "maxConfidence", "")
  val filterByRuleSupport = new BooleanParam(this, "filterByRuleSupport", "")
  val ruleSupportOperator = new Param[String](this, "ruleSupportOperator", "")
  val minRuleSupport = new DoubleParam(this, "minRuleSupport", "")
  val maxRuleSupport = new DoubleParam(this, "maxRuleSupport", "")
  val filterByAntecedentSupport = new BooleanParam(this, "filterByAntecedentSupport", "")
  val antecedentSupportOperator = new Param[String](this, "antecedentSupportOperator", "")
  val minAntecedentSupport = new DoubleParam(this, "minAntecedentSupport", "")
  val maxAntecedentSupport = new DoubleParam(this, "maxAntecedentSupport", "")
  val filterByLift = new BooleanParam(this, "filterByLift", "")
  val liftOperator = new Param[String](this, "liftOperator", "")
  val minLift = new DoubleParam(this, "minLift", "")
  val maxLift = new DoubleParam(this, "maxLift", "")
  val filterByTarget = new Param[String](this, "filterByTarget", "")
  val outStatXML = new BooleanParam(this, "outStatXML", "")

  // Registers the container with the manager and uses it as the input container.
  private def setContainer(con: Container): RulesFiltering = {
    // The same fixed key is used for the exported list and for the input key list, which is what
    // ties the registered container to this instance's input.
    val defaultContainerKey = "key"
    manager.exportContainers(defaultContainerKey, List(con))
    setInputContainerKeys(List(defaultContainerKey)).asInstanceOf[RulesFiltering]
  }

  def copy(extra: ParamMap): RulesFiltering =
    // The copy shares this instance's manager, and extractParamMap merges defaults, explicitly set
    // values and extra, with extra taking precedence.
    new RulesFiltering(manager).setAllParams(extractParamMap(extra)).asInstanceOf[RulesFiltering]

  /**
   * Each setter returns this instance, so calls chain, e.g.
   * RulesFiltering().setFilterByLift(true).setMinLift(1.2).setMaxLift(3.0).
   */
  def setFilterByAntecedent(value: Boolean): RulesFiltering = set(filterByAntecedent, value)

  def setAntecedentOperator(value: String): RulesFiltering = set(antecedentOperator, value)

  def setAntecedentItems(value: Array[String]): RulesFiltering = set(antecedentItems, value)

  def setFilterByConsequent(value: Boolean): RulesFiltering = set(filterByConsequent, value)

  def setConsequentOperator(value: String): RulesFiltering = set(consequentOperator, value)

  def setConsequentItems(value: Array[String]): RulesFiltering = set(consequentItems, value)

  def setFilterByConfidence(value: Boolean): RulesFiltering = set(filterByConfidence, value)

  def setConfidenceOperator(value: String): RulesFiltering = set(confidenceOperator, value)

  def setMinConfidence(value: Double): RulesFiltering = set(minConfidence, value)

  def setMaxConfidence(value: Double): RulesFiltering = set(maxConfidence, value)

  def setFilterByRuleSupport(value: Boolean): RulesFiltering = set(filterByRuleSupport, value)

  def setRuleSupportOperator(value: String): RulesFiltering = set(ruleSupportOperator, value)

  def setMinRuleSupport(value: Double): RulesFiltering = set(minRuleSupport, value)

  def setMaxRuleSupport(value: Double): RulesFiltering = set(maxRuleSupport, value)

  def setFilterByAntecedentSupport(value: Boolean): RulesFiltering = set(filterByAntecedentSupport, value)

  def setAntecedentSupportOperator(value: String): RulesFiltering = set(antecedentSupportOperator, value)

  def setMinAntecedentSupport(value: Double): RulesFiltering = set(minAntecedentSupport, value)

  def setMaxAntecedentSupport(value: Double): RulesFiltering = set(maxAntecedentSupport, value)

  def setFilterByLift(value: Boolean): RulesFiltering = set(filterByLift, value)

  def setLiftOperator(value: String): RulesFiltering = set(liftOperator, value)

  def setMinLift(value: Double): RulesFiltering = set(minLift, value)

  def setMaxLift(value: Double): RulesFiltering = set(maxLift, value)

  def setFilterByTarget(value: String): RulesFiltering = set(filterByTarget, value)

  def setOutStatXML(value: Boolean): RulesFiltering = set(outStatXML, value)

  override def toPMML(): String = {
    // Keeps only containers whose metadata loaded successfully and is non-null and whose mime-type
    // is PMML; a Failure or null meta drops the container.
    val ce = containers.filter(p => p.containerMeta match {
      case Success(meta) if meta != null => meta.props.get("mime-type").get == "application/vnd.pmml+xml"
      case _ => false
    })
    if (ce.isEmpty) return null
    else {
      // Only the first matching container's first entry name is used, and that name is then looked
      // up across all containers, not just the matching ones.
      val names = ce.head.containerEntriesNames
      val pmmlStrs = ContainersUtils.extract(containers, Seq(names.head))
      // When the lookup yields several strings, the last one is returned.
      return pmmlStrs.last
    }
  }

  override def toPMML(outputStream: OutputStream): Unit = {
    val PMMLStr = toPMML()
    val bufferedOutputStream = new BufferedOutputStream(outputStream)
    val outputStreamWriter = new OutputStreamWriter(bufferedOutputStream)
    outputStreamWriter.write(PMMLStr)
    // Closing the writer flushes the buffer and also closes the stream the caller passed in, so it
    // cannot be written to afterwards.
    outputStreamWriter.close()
  }

  override def toPMML(localPath: String): Unit = {
    val PMMLStr = toPMML()
    val fileWriter = new FileWriter(localPath)
    try {
      fileWriter.write(PMMLStr)
    } finally {
      fileWriter.close()
    }
  }

  def statXML(): String = {
    // Same search as toPMML, but for the stat XML mime-type, so the two methods differ only in
    // which container kind they pick.
    val ce = containers.filter(p => p.containerMeta match {
      case Success(meta) if meta != null => meta.props.get("mime-type").get == "application/vnd.spss.stat+xml"
      case _ => false
    })
    if (ce.isEmpty) return null
    else {
      val names = ce.head.containerEntriesNames
      val statXmlStrs = ContainersUtils.extract(containers, Seq(names.head))
      return statXmlStrs.last
    }
  }
}

object RulesFiltering extends SPSSDefaultReadable[RulesFiltering] {

  /**
   * These overloads mirror the three constructors, so callers can build an instance from nothing,
   * from PMML text or from a PMML stream without writing new.
   */
  def apply(): RulesFiltering = new RulesFiltering

  def apply(pmml: String): RulesFiltering = new RulesFiltering(pmml)

  def apply(pmml: InputStream): RulesFiltering = new RulesFiltering(pmml)

}
