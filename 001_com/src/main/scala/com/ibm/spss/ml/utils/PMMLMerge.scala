package com.ibm.spss.ml.utils

import java.io._

import com.ibm.spss.ml.common.{AFUtility, Container, ContainerStateManager, LocalContainerManager}
import com.ibm.spss.utils.ContainersUtils
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._

/**
 * The user instantiated API for the PMMLMerge AutoFunction that is
 * used to merge two PMML models.
 */
case class PMMLMerge(
    override val manager: ContainerStateManager = LocalContainerManager()) extends AFUtility {

  lazy val uid = Identifiable.randomUID("pmml-merger")

  /**
   * Defines the AutoFunction Module ID
   */
  override protected def afModuleId: String = "pmmlmerger"
 
  /**
   * Defines the AutoFunction Component ID
   */
  override protected def afComponentId: String = "pmmlmerger"

  /**
   * Users have the option to pass in either Strings or
   * java.io.InputStream Objects for the PMML models to be merged
   */
  def this(pmml1: String, pmml2: String) = {
    // These constructors always get a new default LocalContainerManager, since this() uses the
    // default argument.
    this()
    val con1 = ContainersUtils.makePMMLContainer(pmml1)
    val con2 = ContainersUtils.makePMMLContainer(pmml2)
    setContainer(con1, con2)
  }

  def this(pmml1: InputStream, pmml2: InputStream) = {
    this()
    val con1 = ContainersUtils.makePMMLContainer(pmml1)
    val con2 = ContainersUtils.makePMMLContainer(pmml2)
    setContainer(con1, con2)
  }

  // Exports both containers under a single key and uses it as the input key
  private def setContainer(con1: Container, con2: Container): PMMLMerge = { 
    val defaultContainerKey = "key"
    // Both models go under one key as a two-element list, first model first, so the input keys
    // hold only that single key.
    manager.exportContainers(defaultContainerKey, List(con1, con2))
    setInputContainerKeys(List(defaultContainerKey))
  }

  def copy(extra: ParamMap): PMMLMerge = {
    // The copy shares this manager, so containers already exported under the input key stay
    // reachable; it gets its own random uid.
    new PMMLMerge(manager).setAllParams(this.extractParamMap(extra))
  }
}

object PMMLMerge extends SPSSDefaultReadable[PMMLMerge] {
  def apply(): PMMLMerge = { new PMMLMerge() }
  def apply(pmml1: String, pmml2: String): PMMLMerge = { new PMMLMerge(pmml1, pmml2) }
  def apply(pmml1: InputStream, pmml2: InputStream): PMMLMerge = { new PMMLMerge(pmml1, pmml2) }
}
