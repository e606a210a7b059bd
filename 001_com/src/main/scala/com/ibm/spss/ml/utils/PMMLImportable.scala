package com.ibm.spss.ml.utils

import java.io.{ ByteArrayInputStream, File, InputStream }

import com.ibm.spss.ml.common.{ Scorer, ZipContainer }
import com.qualara.analyticframework.api.container.zip.ZipWriteContainer
import com.qualara.analyticframework.api.container.{ ContainerEntry, MetaData }
import com.qualara.utilities.functional.Tuple2
import com.qualara.utilities.io.IOUtils
import com.qualara.utilities.mimetype._
import com.qualara.utilities.path.Path
import com.qualara.utilities.strings.StringUtils

/**
 * PMML Importable will produce an Importer used for setup pmml string or stream
 */
private[spss] trait PMMLImportable[T <: Scorer[T]] {
  // Restricts mixing into Scorer[T], so this can be handed to PMMLImporter.
  this: Scorer[T] =>

  /**
   * A def, so each setupPMML call gets a fresh importer and default containerName.
   */
  private def importer: PMMLImporter[T] = new PMMLImporter[T](this)

  def setupPMML(pmmlString: String) = importer.setPMML(pmmlString)

  def setupPMML(pmmlStream: InputStream) = importer.setPMML(pmmlStream)
}

/**
 * PMML Importer implements the real container for the raw input of pmml
 */
private[spss] class PMMLImporter[T <: Scorer[T]](instance: Scorer[T]) {

  val metadata = new MetaData(new Tuple2[String, String]("mime-type", MimeType.APPLICATION_VND_SPSS_PMML_XML.getMimeType))

  var containerName = "container.con"

  def setPMML(streamResult: InputStream) = makeContainer(streamResult)

  def setPMML(pmmlString: String): Unit = setPMML(new ByteArrayInputStream(pmmlString.getBytes))

  private def makeContainer(streamResult: InputStream): Unit = {

    // Container
    val containerPath = new Path("/tmp").appendPart(StringUtils.generateGUID)
    // The GUID subdirectory keeps separate imports from writing to the same path.
    val container = new ZipWriteContainer(containerName, containerPath.asString, metadata)
    container.open()
    val os = container.createEntry(new ContainerEntry("PMML.xml", metadata))
    // Reads one byte at a time until -1 (end of stream), holding the whole PMML in memory. The
    // stream is not closed here.
    val bytes = Stream.continually(streamResult.read).takeWhile(-1 !=).map(_.toByte).toArray
    os.write(bytes)
    os.flush()
    os.close()
    container.close()

    // setup
    var con: List[ZipContainer] = Nil
    con = con ++ List(new ZipContainer(IOUtils.toRawBytes(container.asReadable.asInputStream())))
    // The zip is held in memory now, so its work file and folder are removed.
    new File(containerPath.asString, containerName).delete()
    new File(containerPath.asString).delete()
    // The key exported here must match the input key set next.
    instance.manager.exportContainers("k", con)
    instance.setInputContainerKeys(List("k"))
  }
}
