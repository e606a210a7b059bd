package com.ibm.spss.afdirectors.jobs

import java.io.ObjectOutputStream
import java.nio.charset.StandardCharsets
import java.util.UUID

import scala.collection.JavaConversions._

import com.ibm.spss.dataframe.Constants
import com.ibm.spss.datarecord.rec.{ EagerRecord, SerializableRecordSet }
import com.ibm.spss.utils.{ ExecutionUtils, Props }
import com.ibm.spss.utils.TraversableImplicits._
import com.qualara.analyticframework.api.{ IdMapping, StreamExecutor, TraversableBuilder }
import com.qualara.analyticframework.api.container.ReadableContainer
import com.qualara.analyticframework.api.pull.{ CustomRecordChannel, RecordChannel, RecordIterator }
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.commons.{ AFUtils, TraversableOperations }
import com.qualara.analyticframework.directorrunner.{ AfExecutionConfig, RunExecutionContext }
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record
import com.qualara.utilities.io.IOUtils
import com.qualara.utilities.path.Path
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.apache.log4j.Logger
import org.apache.spark.sql.Row

/**
 * One map or reduce task on an executor: runs an execution stream over the records of a partition
 * and gives the records of its output channel. The output data model and channel name, custom
 * output channels and output containers go to files under the context path, where the job reads them.
 */
trait PartitionTask {

  private val taskLog = Logger.getLogger(classOf[PartitionTask])

  var fs: FileSystem

  def getProps: Props

  val taskId: String = UUID.randomUUID.toString

  lazy val contextPath: Path = new Path(getProps.getString(Constants.CONTEXT_PATH).getOrElse("/tmp"))

  def fileSystem(props: Props): FileSystem = FileSystem.get(new Configuration())

  def init: Unit = taskLog.debug(s"Task $taskId in ${contextPath.asString}")

  /** (node id, channel name, records) given to the nodes of the stream besides the partition's data. */
  def getSharedRecordsSet: Option[List[(String, String, SerializableRecordSet)]] = None

  /** (node id, channel name, raw containers) given to the nodes of the stream. */
  def getApplicationInputContainer: Option[List[(String, String, List[Array[Byte]])]] = None

  /** Called for each container the stream gives, with the id of the node that gave it. */
  def onContainer(id: String, containerChannelName: String, container: ReadableContainer): Unit

  /**
   * Records the data model and name of the first output channel under the context path (the first
   * task to finish writing wins; all write the same) and gives the channels and callbacks on.
   */
  def preprocessDataChannel(dataChannels: List[RecordChannel], endDataCallback: List[() => Unit]): (List[RecordChannel], List[() => Unit]) = {
    dataChannels match {
      case head :: _ =>
        writeOnce(contextPath.appendPart(Constants.OUTPUT_DATA_MODEL_NAME), head.getDataModel.toXmlString.getBytes(StandardCharsets.UTF_8))
        writeOnce(contextPath.appendPart(Constants.OUTPUT_CHANNEL_NAME), head.getName.getBytes(StandardCharsets.UTF_8))
      case Nil =>
    }
    (dataChannels, endDataCallback)
  }

  /**
   * Splits off the custom channels: they are saved, at the end of the data, under
   * contextPath/channels/name/taskId. Gives the other channels and the saving callbacks.
   */
  def filterCustomChannels(dataChannels: List[RecordChannel]): (List[RecordChannel], List[() => Unit]) = {
    val (custom, others) = dataChannels.partition(_.isInstanceOf[CustomRecordChannel])
    (others, custom.map { channel =>
      () => {
        val records = channel.getRecordIterator.toIterator().map(EagerRecord(_)).toArray
        val out = new ObjectOutputStream(fs.create(hadoopPath(contextPath.appendPart("channels").appendPart(channel.getName).appendPart(taskId))))
        try out.writeObject(new SerializableRecordSet(records, channel.getDataModel.toXmlString)) finally out.close()
      }
    })
  }

  /**
   * The stream with its first start node reading the input records (as channelName) and each node
   * reading its shared record sets.
   */
  def getInitExecutionStream(stream: ExecutionStream, input: Iterator[Record], inputDataModel: DataModel, channelName: String): ExecutionStream = {
    val augmented = ExecutionUtils.augmetExercutionStreamConnections(stream)
    val first = augmented.getDataConnections.getStartNodes.head
    val inputs = (if (input == null) Nil else List((first, recordChannel(channelName, inputDataModel, input)))) :::
      getSharedRecordsSet.getOrElse(Nil).map { case (nodeId, name, set) => (nodeId, set.getRecordChannel(name)) }
    new ExecutionStream.Builder(augmented)
      .setApplicationInputData(new IdMapping[TraversableBuilder[RecordChannel]](augmented.getApplicationInputData) {
        for ((nodeId, channels) <- inputs.groupBy(_._1)) {
          val builders = new java.util.ArrayList[TraversableBuilder[RecordChannel]]()
          channels.foreach(c => builders.add(AFUtils.toTraversableBuilder(c._2)))
          Option(getItem(nodeId)).foreach(builders.add)
          mapId(nodeId, TraversableOperations.composeTraversableBuilders(builders))
        }
      }).build()
  }

  /**
   * Runs the stream over the input records: hands each output container to onContainer and gives
   * the records of the first output channel left by preprocessDataChannel; the end-of-data
   * callbacks run once those are read.
   */
  def drain(stream: ExecutionStream, input: Iterator[Record], inputDataModel: DataModel, channelName: String): Iterator[Record] = {
    val executor = StreamExecutor.newExecutor(getInitExecutionStream(stream, input, inputDataModel, channelName),
      new RunExecutionContext, new AfExecutionConfig)
    val (dataChannels, callbacks) = try {
      val outputs = executor.getOutputs.getItems.toList
      for (output <- outputs if output.getContainerChannel != null) {
        val it = output.getContainerChannel.getContainerIterator
        while (it.hasNext) onContainer(output.getId, output.getContainerChannel.getName, it.next)
      }
      val channels = outputs.filter(_.getRecordChannels != null).flatMap(_.getRecordChannels.toList)
      preprocessDataChannel(channels, Nil)
    } catch {
      case e: Throwable => executor.terminate(); throw e
    }
    val end = () => { callbacks.foreach(_()); executor.terminate() }
    dataChannels match {
      case head :: _ => head.getRecordIterator.toIterator(end)
      case Nil => end(); emptyRecordIterator
    }
  }

  /** The stream with the shared data (name, bytes) given to the component "module:component". */
  def withSharedData(stream: ExecutionStream, name: Option[String], value: Option[Array[Byte]], component: Option[String]): ExecutionStream =
    (name, value, component) match {
      case (Some(n), Some(v), Some(c)) =>
        ExecutionUtils.augmentStreamWithSharedDataChannel(stream, ExecutionUtils.makeSharedDataChannel(n, v), c)
      case _ => stream
    }

  /** The stream with the application's input containers given to their nodes. */
  def withInputContainers(stream: ExecutionStream): ExecutionStream = getApplicationInputContainer match {
    case Some(containers) =>
      val builder = new ExecutionStream.Builder(stream)
      for ((nodeId, name, raw) <- containers) builder.setApplicationInputContainers(nodeId, ExecutionUtils.rawToContainerChannel((name, raw)))
      builder.build()
    case None => stream
  }

  /** Writes the container to path/channelName/id-taskId. */
  def serializeMRContainer(path: Path, id: String, containerChannelName: String, container: ReadableContainer): Unit = {
    container.open()
    val bytes = try IOUtils.toRawBytes(container.asInputStream()) finally container.close()
    val out = fs.create(hadoopPath(path.appendPart(containerChannelName).appendPart(s"$id-$taskId")))
    try out.write(bytes) finally out.close()
  }

  def emptyRecordIterator: Iterator[Record] = Iterator.empty

  def emptyRowIterator: Iterator[Row] = Iterator.empty

  private def hadoopPath(path: Path) = new org.apache.hadoop.fs.Path(path.asString)

  private def writeOnce(path: Path, bytes: Array[Byte]): Unit = {
    val target = hadoopPath(path)
    if (!fs.exists(target)) {
      val tmp = new org.apache.hadoop.fs.Path(target.toString + "." + taskId)
      val out = fs.create(tmp)
      try out.write(bytes) finally out.close()
      if (!fs.rename(tmp, target)) fs.delete(tmp, false)
    }
  }

  private def recordChannel(name: String, dm: DataModel, records: Iterator[Record]): RecordChannel = new RecordChannel {
    override def getDataModel: DataModel = dm
    override def getName: String = name
    override def getRecordIterator: RecordIterator = new RecordIterator {
      override def getProgress: Float = if (records.hasNext) 0 else 1
      override def hasNext: Boolean = records.hasNext
      override def next: Record = records.next
    }
  }
}
