package com.ibm.spss.io

import scala.util.Try
import org.apache.spark.SparkContext
import java.io.BufferedInputStream
import java.io.FileInputStream
import com.ibm.spss.ml.common.Container
import com.ibm.spss.ml.common.ZipContainer
import com.qualara.utilities.io.IOUtils

/**
 * Loads containers from files. <br>
 *  <br>
 * val cs = new ContainerInput(sc) <br>
 * val containers = cs.loadContainers(paths) <br>
 */
class ContainerInput(sc: SparkContext) {
  /**
   * Load containers from a [[Seq]] of files <br>
   *  <br>
   * @param paths file paths of containers <br>
   *  <br>
   * @return Filtering Try(loadContainer) to succeed only with Containers
   */
  def loadContainers(paths: Seq[String]): Seq[Container] = {
    // Files that fail to load are dropped without notice, so the result can be shorter than paths.
    // Its order follows paths.
    for { c <- paths; v = loadContainer(c); if (v.isSuccess) } yield v.get
  }
  
  /** Reads the whole file into a ZipContainer; failures are returned as a Failure. */
  def loadContainer(file: String): Try[ZipContainer] = Try {
    // The whole file is read into memory. A missing file gives a Failure holding
    // FileNotFoundException.
    new ZipContainer(IOUtils.toRawBytes(new BufferedInputStream(new FileInputStream(file))))
  }
}
