/*
 * Exports the PMML document held by this model's containers as a string, to a caller's stream or
 * to a local file. The string form picks the first container whose metadata marks it as PMML and
 * extracts its first entry. Both writing forms call it and then write the result. Copies share the
 * same container manager.
 */
package com.ibm.spss.ml.utils

import java.io.BufferedOutputStream
import java.io.FileWriter
import java.io.OutputStream
import java.io.OutputStreamWriter

import scala.util.Success

import org.apache.spark.ml.Model
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable
import org.apache.spark.mllib.pmml.PMMLExportable

import com.ibm.spss.ml.common._
import com.ibm.spss.utils.ContainersUtils

/**
 * The Model class produced from  Companion PredictorImportance Estimator.
 */
case class PredictorImportanceModel(
  override val manager: ContainerStateManager,
  override val uid: String = Identifiable.randomUID("predictor-importance-score")
) extends Model[PredictorImportanceModel] with IdentityScorer[PredictorImportanceModel] with PMMLExportable {

  override def copy(extra: ParamMap): PredictorImportanceModel = new PredictorImportanceModel(manager).setAllParams(extractParamMap(extra))

  override def toPMML(): String = {
    val ce = containers.filter(p => p.containerMeta match {
      // A container qualifies only if its metadata was read successfully, is non-null and has a
      // mime-type property equal to the PMML type; a missing mime-type property makes get throw
      // rather than skip the container.
      case Success(meta) => if (meta != null &&
        meta.props.get("mime-type").get == "application/vnd.pmml+xml") true else false
      case _ => false
    })
    if (ce.isEmpty) // no pmml found
      // Callers receive null, not an exception, when no container holds PMML.
      null
    else {
      val names = ce.head.containerEntriesNames
      // Only the first entry name of the first PMML container is looked up, in that container
      // alone, and the extracted string is returned.
      val pmmlStrs = ContainersUtils.extract(ce.take(1), Seq(names.head))
      pmmlStrs.last
    }
  }

  override def toPMML(outputStream: OutputStream): Unit = {
    val PMMLStr = toPMML()
    val bufferedOutputStream: BufferedOutputStream = new BufferedOutputStream(outputStream)
    val outputStreamWriter: OutputStreamWriter = new OutputStreamWriter(bufferedOutputStream)
    outputStreamWriter.write(PMMLStr)
    // Closing the writer flushes the buffered text and also closes the caller's stream beneath it.
    outputStreamWriter.close()
  }

  override def toPMML(localPath: String): Unit = {
    val PMMLStr = toPMML()
    // scalastyle:off FileWriter
    val fileWriter = new FileWriter(localPath)
    // scalastyle:on FileWriter
    try {
      fileWriter.write(PMMLStr)
    } finally {
      fileWriter.close()
    }
  }
}

object PredictorImportanceModel extends SPSSDefaultReadable[PredictorImportanceModel]
