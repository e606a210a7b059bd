package com.ibm.spss.io

import java.io.File
import java.nio.file.Files

import com.ibm.spss.SparkTestContext
import com.ibm.spss.ml.common.ZipContainer
import com.ibm.spss.utils.ContainersUtils
import org.junit.Assert._
import org.junit.Test

class ContainerInputTest {

  @Test
  def containerFilesAreReadAndUnreadableOnesDropped(): Unit = {
    val made = ContainersUtils.makeContainer("<StatXML/>", "StatXML.xml", "application/vnd.spss.stat+xml", "statistics")
    val f = File.createTempFile("container", ".zip")
    f.deleteOnExit()
    Files.write(f.toPath, made.asInstanceOf[ZipContainer].content)

    val input = new ContainerInput(SparkTestContext.sc)
    val loaded = input.loadContainers(Seq(f.getPath, f.getPath + ".missing"))

    assertEquals(1, loaded.size)
    assertEquals(Set("StatXML.xml"), loaded.head.containerEntriesNames)
    assertEquals("<StatXML/>", loaded.head.containerEntry("StatXML.xml").get.stringContent)
    assertEquals(Some("application/vnd.spss.stat+xml"), loaded.head.containerMeta.get.props.get("mime-type"))
    assertTrue(input.loadContainer(f.getPath + ".missing").isFailure)
  }
}
