/*
 * Tests reading containers. ContainerInput loads a zip container file written by ContainersUtils
 * and drops a path it can't read, and ExecutionUtils hands a binary container entry to the
 * director channel byte for byte.
 */
package com.ibm.spss.io

import java.io.File
import java.nio.file.Files

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.common.{Container, ContainerEntry, ContainerMeta, ZipContainer}
import com.ibm.spss.utils.{ContainersUtils, ExecutionUtils}
import com.qualara.utilities.io.IOUtils
import org.junit.Assert._
import org.junit.Test

class ContainerInputTest {

  @Test
  def containerFilesAreReadAndUnreadableOnesDropped(): Unit = {
    val made = ContainersUtils.makeContainer("<StatXML/>", "StatXML.xml", "application/vnd.spss.stat+xml", "statistics")
    val f = File.createTempFile("container", ".zip")
    f.deleteOnExit()
    // The made container's zip bytes go to a temporary file so it can be loaded from a path.
    Files.write(f.toPath, made.asInstanceOf[ZipContainer].content)

    val input = new ContainerInput(SparkTestContext.sc)
    // The second path does not exist, so loadContainers keeps only the one container it could
    // read.
    val loaded = input.loadContainers(Seq(f.getPath, f.getPath + ".missing"))

    assertEquals(1, loaded.size)
    assertEquals(Set("StatXML.xml"), loaded.head.containerEntriesNames)
    assertEquals("<StatXML/>", loaded.head.containerEntry("StatXML.xml").get.stringContent)
    assertEquals(Some("application/vnd.spss.stat+xml"), loaded.head.containerMeta.get.props.get("mime-type"))
    // loadContainer reports the same missing file as a Failure.
    assertTrue(input.loadContainer(f.getPath + ".missing").isFailure)
  }

  @Test
  def aBinaryEntryOfAContainerIsHandedToTheDirectorUnchanged(): Unit = {
    // The bytes include zero and negative values, which a conversion through text could alter.
    val bytes = Array[Byte](0, -1, -128, 0x50, 0x4b, -61, 40)
    val c = new Container {
      def containerEntry(name: String) = scala.util.Success(ContainerEntry(name, Map(), bytes))
      def containerEntriesNames = Set("model.bin")
      def containerMeta = scala.util.Success(ContainerMeta(Map()))
    }
    val entry = ExecutionUtils.containersToContainerChannel(Seq(c)).getContainerIterator.next().getEntry("model.bin")
    assertArrayEquals(bytes, IOUtils.toRawBytes(entry.getData))
  }
}
