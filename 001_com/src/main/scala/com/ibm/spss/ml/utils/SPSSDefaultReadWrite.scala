/*
 * Saves and loads ML stages through Spark's default params metadata. A stage that holds containers
 * mixes in SPSSDefaultWritable and SPSSDefaultReadable: the metadata is written at the path, and
 * the container manager under a containers child of it. On load, the class named in the metadata
 * is rebuilt on the loaded manager. A stage with params only uses the SPSSDefaultParams pair,
 * which skips the containers. SPSSMetadata copies Spark's metadata record field by field so both
 * readers can go through DefaultParamsReader.
 */
package com.ibm.spss.ml.utils

import com.ibm.spss.ml.common.{ ContainerStateManager, Containers, LocalContainerManager }
import org.apache.hadoop.fs.Path
import org.apache.spark.SparkContext
import org.apache.spark.ml.S2Sml.{ DefaultParamsReader, DefaultParamsWriter }
import org.apache.spark.ml.param.Params
import org.apache.spark.ml.util.{ MLReadable, MLReader, MLWritable, MLWriter }
import org.json4s.JValue

/**
 * Saves a stage as its params metadata plus the containers its manager holds.
 */
trait SPSSDefaultWritable[T] extends MLWritable {
  // The self-type lets write reach both the stage's params and its container manager.
  self: Params with Containers =>

  override def write: MLWriter = new SPSSDefaultWriter[T](this.asInstanceOf[T]) {
    override protected def saveImpl(path: String): Unit = {
      // The metadata goes at the path itself and the containers under path/containers, which is
      // where SPSSDefaultReader.loadContainerStateManager reads them from.
      SPSSDefaultParamsWriter.saveMetadata(self, path, sc)
      SPSSDefaultWriter.saveContainerStateManager(self.manager, path, sc)
    }
  }
}

/**
 * Loads what SPSSDefaultWritable saved: the class named in the metadata is built on the loaded
 * manager, and the saved params are set on it.
 */
trait SPSSDefaultReadable[T] extends MLReadable[T] {

  override def read: MLReader[T] = new SPSSDefaultReader[T] {
    override def load(path: String): T = {
      val metadata = SPSSDefaultParamsReader.loadSPSSMetadata(path, sc)
      val manager = SPSSDefaultReader.loadContainerStateManager(path, sc)
      // The class is resolved through the current thread's context class loader.
      val cls = Class.forName(metadata.className, true, Thread.currentThread.getContextClassLoader)
      val ctors = cls.getConstructors
      // A constructor matches only when its parameter types equal the given ones exactly and in
      // order. If neither manager constructor exists, getConstructor requires a (String)
      // constructor and throws NoSuchMethodException when there is none.
      def ctor(types: Class[_]*) = ctors.find(_.getParameterTypes.toSeq == types)
      // the constructors the stages declare: (manager, uid), (manager) or (uid)
      val instance = ctor(classOf[ContainerStateManager], classOf[String]).map(_.newInstance(manager, metadata.uid))
        .orElse(ctor(classOf[ContainerStateManager]).map(_.newInstance(manager)))
        .getOrElse(cls.getConstructor(classOf[String]).newInstance(metadata.uid)).asInstanceOf[Params]
      // The params are set after construction, so the saved values replace whatever the
      // constructor set.
      SPSSDefaultParamsReader.getAndSetParams(instance, metadata)
      instance.asInstanceOf[T]
    }
  }
}

abstract class SPSSDefaultWriter[T](instance: T) extends MLWriter

object SPSSDefaultWriter {
  def saveContainerStateManager(manager: ContainerStateManager, path: String, sc: SparkContext): Unit =
    // Joining with a Hadoop Path puts the containers in a containers child of the stage path.
    manager.save(new Path(path, "containers").toString, sc)
}

abstract class SPSSDefaultReader[T] extends MLReader[T]

object SPSSDefaultReader {
  def loadContainerStateManager(path: String, sc: SparkContext): ContainerStateManager =
    // The manager is always loaded through a new LocalContainerManager.
    LocalContainerManager().load(new Path(path, "containers").toString, sc)
}

/**
 * Saves a stage as its params metadata alone.
 */
trait SPSSDefaultParamsWritable extends MLWritable {
  self: Params =>

  override def write: MLWriter = new SPSSDefaultParamsWriter(this)
}

trait SPSSDefaultParamsReadable[T] extends MLReadable[T] {

  override def read: MLReader[T] = new SPSSDefaultParamsReader[T]
}

class SPSSDefaultParamsWriter(instance: Params) extends MLWriter {

  /**
   * Only the params metadata is written; this writer saves no containers.
   */
  override protected def saveImpl(path: String): Unit = SPSSDefaultParamsWriter.saveMetadata(instance, path, sc)
}

object SPSSDefaultParamsWriter {
  def saveMetadata(instance: Params, path: String, sc: SparkContext): Unit =
    DefaultParamsWriter.saveMetadata(instance, path, sc)
}

/**
 * Builds the class named in the metadata from its uid and sets the saved params on it.
 */
class SPSSDefaultParamsReader[T] extends MLReader[T] {

  override def load(path: String): T = {
    val metadata = SPSSDefaultParamsReader.loadSPSSMetadata(path, sc)
    val cls = Class.forName(metadata.className, true, Thread.currentThread.getContextClassLoader)
    // The class needs a public constructor that takes the uid as its one String argument.
    val instance = cls.getConstructor(classOf[String]).newInstance(metadata.uid).asInstanceOf[Params]
    SPSSDefaultParamsReader.getAndSetParams(instance, metadata)
    instance.asInstanceOf[T]
  }
}

object SPSSDefaultParamsReader {

  /**
   * Mirrors DefaultParamsReader.Metadata field for field, so it converts either way with nothing
   * lost.
   */
  case class SPSSMetadata(className: String, uid: String, timestamp: Long, sparkVersion: String,
                          params: JValue, metadata: JValue, metadataJson: String)

  def loadSPSSMetadata(path: String, sc: SparkContext): SPSSMetadata = {
    val m = DefaultParamsReader.loadMetadata(path, sc)
    SPSSMetadata(m.className, m.uid, m.timestamp, m.sparkVersion, m.params, m.metadata, m.metadataJson)
  }

  def getAndSetParams(instance: Params, metadata: SPSSMetadata): Unit =
    // Rebuilds Spark's Metadata from the same seven fields, so Spark's own code sets each saved
    // param on the instance.
    DefaultParamsReader.getAndSetParams(instance, DefaultParamsReader.Metadata(metadata.className, metadata.uid,
      metadata.timestamp, metadata.sparkVersion, metadata.params, metadata.metadata, metadata.metadataJson))
}
