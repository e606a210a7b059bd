package com.ibm.spss.utils

import org.apache.spark.sql.DataFrame
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.common.Container
import com.ibm.spss.ml.common.ZipContainer
import scala.util.Try
import com.qualara.utilities.io.IOUtils
import java.io.BufferedInputStream
import java.io.FileInputStream

/**
 * Utility functions for Python
 */
class PythonUtils {
  /**
   * Return a Scala None.
   */
  def getScalaNone: None.type = None

  /**
   * Return a Scala Nil.
   */
  def getScalaNil: Nil.type = Nil

  /**
   * Return a Scala null.
   */
  def getScalaNull: Null = null

  /**
   * Return the DataModel XML from a DataFrame.
   */
  def getDataModel(df: DataFrame): String = df.dataModel.toXmlString

  /**
   * Load a container that is contained in the given file name.
   */
  def loadContainer(file: String): Try[ZipContainer] = Try(new ZipContainer(IOUtils.toRawBytes(new BufferedInputStream(new FileInputStream(file)))))

  /**
   * Load containers contained in the list of files.
   */
  def loadContainers(paths: Seq[String]): Seq[Container] = {
    (for {
      c <- paths
      container = loadContainer(c)
      // Files that fail to load, such as a missing file or one that is not a valid container, are
      // dropped without error. The result can be shorter than paths, its positions need not match
      // them, and loaded containers keep their path order.
      if container.isSuccess
    } yield container.get)
  }

  /**
   * Merge two Scala Seqs
   */
  def mergeSeq(seq1: Seq[_], seq2: Seq[_]): Seq[Any] = {
    (seq1 ++ seq2)
  }
}
