package com.ibm.spss.afdirectors.jobs

import java.io.ObjectInputStream
import java.util.Locale

import scala.collection.JavaConversions._

import com.ibm.spss.dataframe.Constants
import com.ibm.spss.datarecord.rec.{ EagerRecord, MultiSrsRecordChannel, SerializableRecordSet }
import com.ibm.spss.ml.common.Container
import com.ibm.spss.utils.{ ExecutionUtils, Props }
import com.ibm.spss.utils.TraversableImplicits._
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.directorapi.ContainersResult
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.datamodel.DataModel
import com.qualara.utilities.io.IOUtils
import org.apache.hadoop.fs.{ FileSystem, Path }
import org.apache.spark.sql.SQLContext

/**
 * Driver-side helpers of the jobs: the properties every task gets, the application inputs of a
 * stream in a form that can be broadcast, and the outputs the tasks leave under the context path.
 */
object JobHelpers {

  def getBasicProperties(dw: DirectorWork): Props =
    Props()
      .setString(Constants.CONTEXT_PATH, dw.getContextPath.asString)
      .setString(Constants.LOCALE, Locale.getDefault.toString)

  /** All containers the stream's nodes get from the application, or None. */
  def getApplicationInputContainers(stream: ExecutionStream): Option[Seq[Container]] =
    if (stream == null || stream.getApplicationInputContainers.asMap.isEmpty) None
    else Some(stream.getApplicationInputContainers.asMap.values.toSeq.flatMap(ExecutionUtils.containerChannelToContainers(_)))

  /** (node id, channel name, raw containers) for each node that gets containers from the application, or None. */
  def getApplicationInputContainersListAsRow(stream: ExecutionStream): Option[List[(String, String, List[Array[Byte]])]] =
    if (stream == null || stream.getApplicationInputContainers.asMap.isEmpty) None
    else Some(stream.getApplicationInputContainers.asMap.toList.map {
      case (nodeId, channel) =>
        val raw = ExecutionUtils.containerChannelToRaw(channel)
        (nodeId, raw._1, raw._2)
    })

  /** (node id, channel name, records) for each record channel the stream's nodes get from the application, or None. */
  def getSharedChannelRecordSet(stream: ExecutionStream): Option[List[(String, String, SerializableRecordSet)]] =
    if (stream == null || stream.getApplicationInputData.asMap.isEmpty) None
    else Some(stream.getApplicationInputData.asMap.toList.flatMap {
      case (nodeId, builder) =>
        builder.build.toIterator().map { channel =>
          val records = channel.getRecordIterator.toIterator().map(EagerRecord(_)).toArray
          (nodeId, channel.getName, new SerializableRecordSet(records, channel.getDataModel.toXmlString))
        }.toList
    })

  /** The output channel name and data model the tasks wrote under the context path, if they did. */
  def computeOutputDataModel(context: SQLContext, contextPath: com.qualara.utilities.path.Path): Option[(String, DataModel)] = {
    val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
    val dmPath = new Path(contextPath.appendPart(Constants.OUTPUT_DATA_MODEL_NAME).asString)
    val chPath = new Path(contextPath.appendPart(Constants.OUTPUT_CHANNEL_NAME).asString)
    if (!fs.exists(dmPath)) None
    else {
      val dm = new DataModel()
      dm.fromXMLString(read(fs, dmPath))
      val name = if (fs.exists(chPath)) read(fs, chPath) else null
      Some((name, dm))
    }
  }

  /** The custom record channels the tasks wrote: one folder per channel, one record set per task. */
  def customOutputChannels(fs: FileSystem, path: Path): List[RecordChannel] =
    subFolders(fs, path).map { folder =>
      val sets = fs.listStatus(folder).toList.filter(_.isFile).map { f =>
        val in = new ObjectInputStream(fs.open(f.getPath))
        try in.readObject.asInstanceOf[SerializableRecordSet] finally in.close()
      }
      new MultiSrsRecordChannel(sets, folder.getName)
    }

  /** The containers the tasks wrote: one result per container channel folder. */
  def getContainersResults(fs: FileSystem, path: Path): List[ContainersResult] =
    subFolders(fs, path).map { folder =>
      val containers = fs.listStatus(folder).toList.filter(_.isFile).map { f =>
        val in = fs.open(f.getPath)
        try ExecutionUtils.rawToReadableContainer(IOUtils.toRawBytes(in)) finally in.close()
      }
      new ContainersResult(folder.getName, containers)
    }

  private def subFolders(fs: FileSystem, path: Path): List[Path] =
    if (!fs.exists(path)) Nil
    else fs.listStatus(path).toList.filter(_.isDirectory).map(_.getPath).sortBy(_.getName)

  private def read(fs: FileSystem, path: Path): String = {
    val in = fs.open(path)
    try IOUtils.stringify(in) finally in.close()
  }
}
