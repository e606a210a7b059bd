package com.ibm.spss.ml.common

import org.apache.spark.SparkContext
import scala.concurrent.Future
import scala.collection.concurrent.TrieMap
import scala.concurrent.Promise

/**
 * Keyed store that stages use to hand containers to one another.
 */
trait ContainerStateManager {
  def exportContainers(key: String, containers: Seq[Container])
  def importContainers(key: String): Option[Seq[Container]]
  def expectContainers(key: String): Future[Seq[Container]]
  def discardContainers(key: String)
  def entries: Seq[String]
  /**
   *  Save the state to external persistence
   */
  def save(path: String, sc: SparkContext)
  /**
   * Populate the state from external persistence
   * @return ContainerManager The manager populated with external data. It can be the same instance as the existing
   * manager such that we can implement a singleton. 
   */
  def load(path: String, sc: SparkContext): ContainerStateManager
}

object LocalContainerManager extends Serializable {
  def apply() = new LocalContainerManager()
  /**
   * This shared instance is created on first use.
   */
  lazy val globalManager = new LocalContainerManager()
}

class LocalContainerManager extends ContainerStateManager with Serializable {
  val state = TrieMap[String, Seq[Container]]()
  val expecting = TrieMap[String, Promise[Seq[Container]]]()

  override def exportContainers(key: String, containers: Seq[Container]) {
    state += key -> containers
    // Completes every pending promise for this key. The promise stays in expecting.
    expecting.map(p => p match {
      case (k, promise) if k == key => promise trySuccess containers
      case _ =>
    })
  }

  override def importContainers(key: String) = state.get(key)

  override def expectContainers(key: String) = {
    val promise = Promise[Seq[Container]]()
    // This replaces any earlier promise for the key. The future completes only on the next export,
    // never from containers already in state.
    expecting += key -> promise
    promise.future
  }

  override def discardContainers(key: String) {
    state -= key
  }

  override def entries: Seq[String] = state.keySet.toSeq

  override def save(path: String, sc: SparkContext) = {
    // A single partition writes the whole state as one object file.
    sc.parallelize(state.toSeq, 1).saveAsObjectFile(path)
  }

  override def load(path: String, sc: SparkContext): ContainerStateManager = {
    val result = sc.objectFile[(String, Seq[Container])](path).collect()
    result.foreach({
      case (key, containers) =>
        val newContainers = containers.map(c => {
          // Every saved container must be a ZipContainer, or the cast throws.
          val newc = new ZipContainer(c.asInstanceOf[ZipContainer].content)
          // read the entry names of the rebuilt container
          newc.containerEntriesNames
          newc
        })
        // Loaded entries go through export so that pending futures complete. They merge into the
        // current state, and this instance is returned.
        exportContainers(key, newContainers)
    })
    this
  }
}
