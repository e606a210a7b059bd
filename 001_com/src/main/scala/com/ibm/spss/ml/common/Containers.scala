package com.ibm.spss.ml.common

import com.ibm.spss.utils.ExecutionUtils

import org.apache.spark.ml.param.Params
import org.apache.spark.ml.param.StringArrayParam

/*
 * Methods of Containers can be implemented in an Impl class of SPSSModel/SPSSEstimator. 
 * But all methods and members should not be used without spark implementations. 
 */
private[spss] trait Containers {
  this: Params =>
    
  def manager: ContainerStateManager = defaultManager
    
  private val defaultManager = LocalContainerManager()

  // set Container keys 
  val inputContainerKeys = new StringArrayParam(this, "inputContainersKey", "")
  def setInputContainerKeys(keys: Seq[String]): this.type = this.set(inputContainerKeys, keys.toArray)
  /**
   * Appends to the keys already set, starting from an empty array when none are.
   */
  def addInputContainerKeys(keys: Seq[String]): this.type = this.set(inputContainerKeys, this.get(inputContainerKeys).getOrElse(Array.empty[String]) ++ keys)
  /**
   * Throws if the keys were never set, since the param has no default.
   */
  def getInputContainerKeys: Seq[String] = this.$(inputContainerKeys)

  // get input Containers resolved from the container keys through the manager
  
  def inputContainers: List[Container] = {
    val manager = this.manager
    // An unset key param yields no containers rather than an error. Each key may resolve to
    // several containers.
    this.get(inputContainerKeys).toList.flatten.flatMap(key => ExecutionUtils.inputContainers(key, manager))
  }
}
