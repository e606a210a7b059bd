package com.ibm.spss.utils

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream

import scala.util.Failure
import scala.util.Success

import com.ibm.spss.ml.common.Container
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.ZipContainer
import com.qualara.analyticframework.api.container.ContainerEntry
import com.qualara.analyticframework.api.container.MetaData
import com.qualara.analyticframework.api.container.zip.ZipWriteContainer
import com.qualara.utilities.functional.Tuple2
import com.qualara.utilities.io.IOUtils
import com.qualara.utilities.mimetype.MimeType
import com.qualara.utilities.path.Path
import com.qualara.utilities.strings.StringUtils

object ContainersUtils {

  /**
   * Extract entries contents from containers.
   *
   * @param in containers
   * @param entries names of the entries to extract
   * @return list of entries' contents
   */
  def extract(in: Seq[Container], entries: Seq[String]): Seq[String] = {
    val ce = for {
      c <- in
      name <- c.containerEntriesNames
      if entries.contains(name)
    } yield c.containerEntry(name)
    // Entries whose lookup fails are dropped without notice, so the result can be shorter than the
    // matches. Output order follows the containers and then each container's entry names, not the
    // order of `entries`.
    ce.foldLeft(List.empty[String])((ac, t) => {
      t match {
        case Success(c) => ac ++ List(c.stringContent)
        case Failure(_) => ac
      }
    })
  }

  /**
   * Extracts content from selected container entries previously cached into StateManager
   *
   * @param in input StateManager
   * @param inputKeys sequence of keys to stored entries in input StateManager
   * @param entries selected entries in container entry
   * @return sequence of String based content
   */
  def extract(in: ContainerStateManager, inputKeys: Seq[String], entries: Seq[String]): Seq[String] = {
    // Keys that import nothing add no containers.
    val containers = inputKeys.flatMap(in.importContainers(_)).flatten
    extract(containers, entries)
  }

  /**
   * Make a container with a single PMML entry from PMML string
   *
   * @param pmmlString PMML string
   * @return [[Container]]
   */
  def makePMMLContainer(pmmlString: String): Container = {
    val entryName = "PMML.xml"
    val mimeType = MimeType.APPLICATION_VND_SPSS_PMML_XML.getMimeType
    makeContainer(pmmlString, entryName, mimeType)
  }

  def makeContainer(pmmlString: String, entryName: String, mimeType: String): Container =
    makeContainer(pmmlString, entryName, mimeType, "container.con")

  def makeContainer(pmmlString: String, entryName: String, mimeType: String, containerName: String): Container = {
    // The string is encoded with the platform default charset.
    val is = new ByteArrayInputStream(pmmlString.getBytes)
    makeContainer(is, entryName, mimeType, containerName)
  }

  /**
   * Make a container with a single PMML entry from PMML stream
   *
   * @param pmmlStream PMML stream
   * @return [[Container]]
   */
  def makePMMLContainer(pmmlStream: InputStream): Container = {
    val entryName = "PMML.xml"
    val mimeType = MimeType.APPLICATION_VND_SPSS_PMML_XML.getMimeType
    makeContainer(pmmlStream, entryName, mimeType)
  }

  def makeContainer(pmmlStream: InputStream, entryName: String, mimeType: String): Container =
    makeContainer(pmmlStream, entryName, mimeType, "container.con")

  def makeContainer(pmmlStream: InputStream, entryName: String, mimeType: String, containerName: String): Container = {
    val metadata = new MetaData(new Tuple2[String, String]("mime-type", mimeType))
    // Work files go under SERVICE_HOME/tmp when that variable is set, otherwise under /tmp.
    var tempPath = System.getenv("SERVICE_HOME")
    if (tempPath == null) {
      tempPath = "/tmp"
    } else {
      tempPath += "/tmp"
    }
    // A fresh GUID gives each call its own path, so concurrent calls do not share a file.
    val containerPath = new Path(tempPath + "/" + StringUtils.generateGUID())
    val zipContainer = new ZipWriteContainer(containerName, containerPath.asString(), metadata)
    zipContainer.open()
    val os = zipContainer.createEntry(new ContainerEntry(entryName, metadata))
    // Reads one byte at a time until end of stream (-1) and holds the whole input in memory. The
    // caller keeps ownership of the stream and closes it.
    val bytes = Stream.continually(pmmlStream.read).takeWhile(byte => byte != -1).map(_.toByte).toArray
    os.write(bytes)
    os.flush()
    os.close()
    // The entry and container must be closed before the zip is read back into memory.
    zipContainer.close()
    val container = new ZipContainer(IOUtils.toRawBytes(zipContainer.asReadable.asInputStream()))
    // The zip is held in memory now, so its work file and folder are removed.
    new File(containerPath.asString(), containerName).delete()
    new File(containerPath.asString()).delete()
    container
  }

}
