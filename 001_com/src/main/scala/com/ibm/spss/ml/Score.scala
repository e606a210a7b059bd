/*
 * Builds a Spark ML model that scores data with a PMML model, loaded from a stream, a string, a
 * local path, a Hadoop path, a file URI or a URL. Each loader funnels into fromPMML(InputStream)
 * or fromPMML(String), which wraps the PMML in a container. setContainer then exports that
 * container to the manager under one fixed key and points the input container keys at it. The
 * prediction and label column names are read lazily from the loaded model.
 */
package com.ibm.spss.ml

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URI
import java.net.URL

import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.apache.spark.SparkContext
import org.apache.spark.ml.Model
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable

import com.ibm.spss.ml.common.Container
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.HasADParams
import com.ibm.spss.ml.common.HasAssocParams
import com.ibm.spss.ml.common.HasCategoricalParams
import com.ibm.spss.ml.common.HasCommonParams
import com.ibm.spss.ml.common.HasCoxParams
import com.ibm.spss.ml.common.HasEnsembleParams
import com.ibm.spss.ml.common.HasKNNParams
import com.ibm.spss.ml.common.HasKohonenParams
import com.ibm.spss.ml.common.HasRandomTreeParams
import com.ibm.spss.ml.common.HasRegressionParams
import com.ibm.spss.ml.common.HasSLParams
import com.ibm.spss.ml.common.HasTreeParams
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.utils.ContainersUtils
import com.ibm.spss.ml.common.LocalContainerManager
import com.ibm.spss.ml.common.Scorer

/**
 * Each factory mirrors a constructor, so every overload except the empty one loads the PMML
 * immediately.
 */
object Score extends SPSSDefaultReadable[Score] {
  def apply() = new Score()
  def apply(inputPMMLStream: InputStream) = new Score(inputPMMLStream)
  def apply(inputPMMLString: String) = new Score(inputPMMLString)
  def apply(sc: SparkContext, path: String) = new Score(sc, path)
  def apply(uri: URI) = new Score(uri)
  def apply(url: URL) = new Score(url)
}

/**
 * By default each instance gets its own local container manager and a uid prefixed with "score".
 */
case class Score(override val manager: ContainerStateManager = LocalContainerManager(), override val uid: String = Identifiable.randomUID("score")) extends Model[Score] with Scorer[Score] with HasCommonParams with HasCategoricalParams with HasRegressionParams with HasTreeParams with HasCoxParams with HasKNNParams with HasEnsembleParams with HasRandomTreeParams with HasSLParams with HasKohonenParams with HasADParams with HasAssocParams {

  /**
   * Each auxiliary constructor builds an empty Score and then loads, so load failures escape from
   * the constructor itself.
   */
  def this(pmml: InputStream) = {
    this()
    fromPMML(pmml)
  }

  def this(pmml: String) = {
    this()
    fromPMML(pmml)
  }

  def this(sc: SparkContext, path: String) = {
    this()
    fromPMML(sc, path)
  }

  def this(uri: URI) = {
    this()
    fromPMML(uri)
  }

  def this(url: URL) = {
    this()
    fromPMML(url)
  }

  def fromPMML(pmml: InputStream): Score = {
    val con = ContainersUtils.makePMMLContainer(pmml)
    setContainer(con)
  }

  def fromPMML(pmml: String): Score = {
    val con = ContainersUtils.makePMMLContainer(pmml)
    setContainer(con)
  }

  /**
   * Unlike fromPMML(sc, path), this opens the path on the local file system only.
   */
  def fromPMMLPath(path: String): Score = {
    usingInputStream(new BufferedInputStream(new FileInputStream(path)))(pmml => fromPMML(pmml))
  }

  def fromPMML(sc: SparkContext, path: String): Score = {
    // The file system is chosen from the scheme of path, falling back to the default file system
    // of the Hadoop configuration.
    val fs = new Path(path).getFileSystem(sc.hadoopConfiguration)
    usingInputStream(new BufferedInputStream(fs.open(new Path(path))))(pmml => fromPMML(pmml))
  }

  def fromPMML(uri: URI): Score = {
    // new File(uri) accepts only hierarchical file-scheme URIs and throws IllegalArgumentException
    // for others.
    usingInputStream(new BufferedInputStream(new FileInputStream(new File(uri))))(pmml => fromPMML(pmml))
  }

  def fromPMML(url: URL): Score = {
    usingInputStream(new BufferedInputStream(url.openStream()))(pmml => fromPMML(pmml))
  }

  /**
   * Loading again overwrites the container under the same key, so a Score scores with the most
   * recently loaded model.
   */
  private def setContainer(con: Container): Score = {
    // reset so that the field names are read again from the new model
    targetName = null
    predictionName = null
    val defaultContainerKey = "key"
    manager.exportContainers(defaultContainerKey, List(con))
    setInputContainerKeys(List(defaultContainerKey))
  }

  /**
   * The finally block closes the stream even when loading throws, and a successful load's result
   * is returned unchanged.
   */
  private def usingInputStream(is: InputStream)(operation: InputStream => Score): Score = {
    try {
      operation(is)
    } finally {
      if (is != null)
        is.close
    }
  }

  override def copy(extra: ParamMap): Score = {
    // The copy shares this manager, so it scores with the same exported container; extra overrides
    // the copied params.
    new Score(manager).setAllParams(this.extractParamMap(extra))
  }

  final def getPredictionCol = {
    // Null marks the name as not yet read, so getPMMLModel is called before reading it; orNull
    // yields null when the model gives no name.
    if (predictionName == null)
      getPMMLModel

    predictionName.orNull
  }

  final def getLabelCol = {
    if (targetName == null)
      getPMMLModel

    targetName.orNull
  }
}
