package com.ibm.spss.ml.common

import java.util.concurrent.Executors

import com.ibm.spss.utils.ExecutionUtils
import com.qualara.analyticframework.api.container.zip.ZipInputStreamReadContainer
import com.qualara.analyticframework.api.loader.CPComponentProvider
import com.qualara.analyticframework.directorrunner.DirectorRunner
import org.apache.spark.ml.Transformer
import org.apache.spark.sql.DataFrame

import scala.util.Try

/**
  *  A Container is an abstraction to store model related contents
  *  it can hold metadata and resources
  */
trait Container extends Serializable {
  def containerEntry(name: String): Try[ContainerEntry]

  def containerEntriesNames: Set[String]

  def containerMeta: Try[ContainerMeta]
}

/**
  * Metadata associated to the model
  * @param props The metadata information
  */
case class ContainerMeta(props: Map[String, String]) extends Serializable

/**
  * Entry information
  * @param name Entry name
  * @param attributes Entry attributes
  * @param content Entry contents
  */
case class ContainerEntry(name: String, attributes: Map[String, String], content: Array[Byte]) extends Serializable {
  //For convenience
  def stringContent: String = new String(content, "UTF-8")
}

/**
  * A ZipContainer extends the Container trait on top of a zip package
  *
  * @param content Byte content representing the complete ZIP package
  */
case class ZipContainer(content: Array[Byte]) extends Container {

  /**
   * Parsed from the zip bytes only on first use of any accessor below, then shared by all three,
   * so a ZipContainer that is never read costs no parsing.
   */
  private lazy val rc: ZipInputStreamReadContainer = ExecutionUtils.rawToReadableContainer(content)

  override def containerMeta: Try[ContainerMeta] = ExecutionUtils.containerMeta(rc)

  override def containerEntry(name: String): Try[ContainerEntry] = ExecutionUtils.containerEntry(name, rc)

  override def containerEntriesNames: Set[String] = ExecutionUtils.containerEntryNames(rc)
}

/**
  * Some models need Containers to persist some type of information
  */
trait ContainerCapability {
  def containers: Seq[Container]
}

/**
  * The OutputDataCapability trait is used to identify models with a Transformer
  * behavior returning a new DataFrame
  */
private[spss] trait OutputDataCapability {
  def outputData: Option[DataFrame]
}

/**
  * A utility object to determine if a Model supports additional containers
  */
private[spss] object ContainersExtractor {
  /**
   * Lets callers write `case ContainersExtractor(cs) =>`. A model without ContainerCapability
   * gives None, while one whose containers are empty still matches with Some(empty).
   */
  def unapply(model: Transformer): Option[Seq[Container]] = {
    model match {
      case m: ContainerCapability => Some(m.containers)
      case _ => None
    }
  }
}

/**
  * Definition of common exceptions
  */
private[spss] case class ContainerEntryNotFound(name: String) extends Exception
private[spss] case class DataModelNotFound(msg: String) extends Exception
private[spss] case class DataNotFound(msg: String) extends Exception

private[spss] object SPSSComponentsProvider extends CPComponentProvider

/**
 * The 10-thread pool is created when AFRunner is first referenced, not at load time.
 */
private[spss] object AFRunner extends DirectorRunner(Executors.newFixedThreadPool(10), SPSSComponentsProvider)

private[spss] object SPSSContext {
  def shutDown: Unit = {
    // Referencing AFRunner here initializes it first if nothing has used it yet.
    AFRunner.shutDown
  }
}
