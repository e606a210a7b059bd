/*
 * Connects Spark rows, DataFrames and stored containers to analytic-framework execution streams.
 * getExecutionDataModel runs a stream in no-data mode to learn its output data model. The two
 * executeAFStream variants run a stream on real rows: rows become records on the way in, and
 * output records become rows on the way out. The container helpers convert between Container
 * sequences, raw zip byte arrays and ContainerChannel, and read entry names, metadata and entries,
 * opening and closing each container around the read. Inputs are attached by building a new stream
 * from an ExecutionStream.Builder seeded with the given stream.
 */
package com.ibm.spss.utils

import java.io.{ByteArrayInputStream, InputStream}
import java.nio.ByteBuffer

import scala.Array.canBuildFrom
import scala.collection.JavaConversions.asScalaIterator
import scala.collection.JavaConversions.asScalaSet
import scala.collection.JavaConversions.iterableAsScalaIterable
import scala.collection.JavaConverters.mapAsJavaMapConverter
import scala.collection.JavaConverters.setAsJavaSetConverter
import scala.util.Failure
import scala.util.Success
import scala.util.Try

import org.apache.hadoop.fs.FileSystem
import org.apache.log4j.Logger
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.Row
import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.types.BinaryType
import org.apache.spark.sql.types.DoubleType
import org.apache.spark.sql.types.IntegerType
import org.apache.spark.sql.types.StringType
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.StructType

import com.ibm.spss.dataframe.DataFrameResult
import com.ibm.spss.dataframe.DFRecordIterator
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.datarecord.translator.DataRecordTranslator.toRecord
import com.ibm.spss.datarecord.translator.DataRecordTranslator.toRow
import com.ibm.spss.ml.common.Container
import com.ibm.spss.ml.common.ContainerEntry
import com.ibm.spss.ml.common.ContainerEntryNotFound
import com.ibm.spss.ml.common.ContainerMeta
import com.ibm.spss.ml.common.ContainerStateManager
import com.ibm.spss.ml.common.ZipContainer
import com.ibm.spss.ml.datapreparation.Descriptives
import com.ibm.spss.utils.TraversableImplicits._
import com.qualara.analyticframework.api.StreamExecutor
import com.qualara.analyticframework.api.TraversableBuilder
import com.qualara.analyticframework.api.container.ReadableContainer
import com.qualara.analyticframework.api.container.zip.ZipInputStreamReadContainer
import com.qualara.analyticframework.api.pull.ContainerChannel
import com.qualara.analyticframework.api.pull.ContainerIterator
import com.qualara.analyticframework.api.pull.CustomRecordChannel
import com.qualara.analyticframework.api.pull.KeyedRecord
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.pull.KeyedRecordIterator
import com.qualara.analyticframework.api.pull.RecordIterator
import com.qualara.analyticframework.api.stream.DataConnections
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.api.stream.StreamComponent
import com.qualara.analyticframework.api.IdMapping
import com.qualara.analyticframework.commons.AFUtils
import com.qualara.analyticframework.commons.TraversableOperations
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result.ResultType
import com.qualara.analyticframework.directorrunner.AfExecutionConfig
import com.qualara.analyticframework.directorrunner.RunExecutionContext
import com.qualara.datamodel.DataModel
import com.qualara.datamodel.Field
import com.qualara.datamodel.Fields
import com.qualara.datamodel.Measure
import com.qualara.datamodel.Role
import com.qualara.datamodel.Storage
import com.qualara.datarecord.DataVal
import com.qualara.datarecord.OpaqueVal
import com.qualara.datarecord.Record
import com.qualara.utilities.container.ContainerMetaData
import com.qualara.utilities.io.IOUtils
import com.qualara.utilities.path.Path
import com.qualara.analyticframework.api.container.ContainerReadEntry
import com.qualara.analyticframework.api.container.MetaData
import java.util.ArrayList
import scala.annotation.tailrec

/**
 * The extensions utils on Execution Framework Stream components
 */
object ExecutionUtils {
  /**
   * Logger named after the object's runtime class and shared by every helper here.
   */
  val log: Logger = Logger.getLogger(this.getClass())

  /**
   * Method to get output data model on a input data model 
   */
  def getExecutionDataModel(
    inputDm: DataModel,
    containers: Option[Seq[Container]],
    recordChannels: Option[List[(String, RecordChannel)]],
    execStream: ExecutionStream,
    failOnError: Boolean = false): Option[DataModel] = {

    // Guarantees a start node where possible: a stream with no data connections gets its first
    // component connected to "application", and any other stream is used as is.
    val augmentedStream = ExecutionUtils.augmetExercutionStreamConnections(execStream)
    val startNodes = augmentedStream.getDataConnections.getStartNodes
    // With no start node there is nowhere to attach input, so no data model can be computed.
    if (startNodes.isEmpty()) None
    else {
      // Taken from a Java set through the implicit conversion, so which node counts as first
      // follows the set's iteration order.
      val first = startNodes.head

      // The anonymous IdMapping starts from the stream's existing application input data, and its
      // initializer body then adds the new channels to it.
      val builder = new ExecutionStream.Builder(augmentedStream)
        .setApplicationInputData(
          new IdMapping[TraversableBuilder[RecordChannel]](augmentedStream.getApplicationInputData) {
            recordChannels match {
              case Some(rcs) => for ((nodeId, rc) <- rcs) {
                // pick up first node for connection if null
                val parent = if (nodeId != null) nodeId else first
                // If the node already has an input builder, the new channel is composed in front
                // of it instead of replacing it, so several pairs aimed at the same node are all
                // kept.
                getItem(parent) match {
                  case null => mapId(parent, AFUtils.toTraversableBuilder(rc))
                  case x =>
                    val builders = new ArrayList[TraversableBuilder[RecordChannel]]()
                    builders.add(AFUtils.toTraversableBuilder(rc))
                    builders.add(x)
                    mapId(parent, TraversableOperations.composeTraversableBuilders(builders))
                }
              }
              // With no channels given, the first start node gets a channel that carries inputDm
              // but no records, so only metadata flows through; any existing input is composed
              // after it.
              case None => getItem(first) match {
                case null =>
                  mapId(first,
                    AFUtils.toTraversableBuilder(
                      new EmptyApplicationRecordChannel(inputDm, "application")))
                case x =>
                  val builders = new ArrayList[TraversableBuilder[RecordChannel]]()
                  builders.add(AFUtils.toTraversableBuilder(
                    new EmptyApplicationRecordChannel(inputDm, "application")))
                  builders.add(x)
                  mapId(first, TraversableOperations.composeTraversableBuilders(builders))
              }
            }
          })

      // Containers are attached only to the first data start node.
      if (!containers.isEmpty) {
        builder.setApplicationInputContainers(first, ExecutionUtils.containersToContainerChannel(containers.get))
      }

      val newExecStream = builder.build
      log.info("Execution Stream " + newExecStream.toXmlString())
      // The context overrides isNoDataMode to true for this metadata-only run.
      val afExecutor = StreamExecutor.newExecutor(newExecStream, new RunExecutionContext() {
        override def isNoDataMode: Boolean = true
      }, new AfExecutionConfig)

      // populate output with data model
      try {
        // Takes the first record channel of each output item that has one, skips custom channels
        // whose data model has zero fields, and returns the data model of the first channel left;
        // find { x => true } picks that head as an Option.
        afExecutor.getOutputs.getItems
          .filter(item => item.getRecordChannels != null && item.getRecordChannels.hasNext)
          .map(item => item.getRecordChannels.next)
          .filter {
            case rc: CustomRecordChannel => rc.getDataModel.getFields.getNumberOfFields != 0
            case _ => true
          }
          .map(_.getDataModel).find { x => true }
      } catch {
        // Any exception while collecting outputs is logged as a warning and gives None; with
        // failOnError it is also logged as an error and rethrown.
        case e: Exception =>
          // not able to calculate output data model on incoming data
          log.warn("Cannot compute output DataModel on input data " + recordChannels + " -> " + e.getLocalizedMessage())
          if (failOnError) {
            log.error("Computing Output data Model error ", e)
            throw e
          }
          None
      }
    }
  }

  /**
   * Generate schema from row
   */
  def toSchema(in: Row): StructType = Option(in.schema) match {
    // A schema is inferred only when the row has none: Integer gives IntegerType, Double gives
    // DoubleType, String gives StringType, and anything else, null included, gives BinaryType;
    // every field gets an empty name. Example: Row(1, 2.5, "a", null) gives Integer, Double,
    // String, Binary.
    case None =>
      // foldLeft appends, so field order matches value order.
      val fields = in.toSeq.foldLeft(List[StructField]())((acc, e) => {
        acc ++ List[StructField](StructField("", e match {
          case x if x.isInstanceOf[Integer] => IntegerType
          case x if x.isInstanceOf[Double] => DoubleType
          case x if x.isInstanceOf[String] => StringType
          case _ => BinaryType
        }))
      })
      StructType(fields)
    case Some(schema) => schema
  }

  /**
   * Iterator with no records and zero progress; next returns null.
   */
  private object EmptyRecordIterator extends RecordIterator {
    override def getProgress(): Float = 0
    override def hasNext(): Boolean = false
    override def next(): Record = null
  }

  /**
   * Channel with a real data model and no records, used to pass only metadata through a stream.
   */
  class EmptyApplicationRecordChannel(inputDm: DataModel, name: String) extends RecordChannel {
    override def getDataModel(): DataModel = inputDm
    override def getName(): String = name
    override def getRecordIterator(): RecordIterator = EmptyRecordIterator
  }

  /**
   * Transform RecordChannel to Spark DataFrame
   */
  def rcToDf(rc: RecordChannel, partitions: Int, sqlContext: SQLContext): DataFrame = {
    // Rows are prepended, so the list is in reverse read order: records r1, r2, r3 give List(r3,
    // r2, r1). The whole channel is held in driver memory before makeRDD splits it into
    // partitions.
    var rows = List.empty[Row]
    val records = rc.getRecordIterator
    while (records != null && records.hasNext()) rows = rows.+:(toRow(records.next()))
    val rdd = sqlContext.sparkContext.makeRDD(rows, partitions)
    // The schema comes from the channel's data model, not from the rows.
    sqlContext.createDataFrame(rdd, rc.getDataModel().toSchema()).toDF()
  }

  /**
   * Augment a stream with data-connections to application if empty
   */
  def augmetExercutionStreamConnections(execStream: ExecutionStream): ExecutionStream = {
    val dataConnections = execStream.getDataConnections
    // Only streams without start nodes are rebuilt.
    if (dataConnections.getStartNodes().isEmpty()) {
      val componentsIterator = execStream.getComponents.iterator()
      var dataConnection = new DataConnections()
      if (componentsIterator.hasNext()) {
        // Only the first component returned by the iterator is connected to "application"; an
        // empty stream gets empty connections and a warning.
        dataConnection = dataConnection.connect(componentsIterator.next().getId(), "application")
      } else {
        log.warn("Empty execution stream")
      }
      // up-date the execution stream with new connections
      new ExecutionStream.Builder(execStream)
        .setDataConnections(dataConnection)
        .build()
    } else execStream
  }

  /**
   * factory method to create simple shared data {@link RecordChannel}
   */
  def makeSharedDataChannel(sharedName: String, shareValue: Array[Byte]): RecordChannel = {
    // The channel exposes one typeless input field named sharedName, and each getDataModel call
    // builds a new DataModel.
    new RecordChannel() {
      override def getDataModel: DataModel = {
        new DataModel.Builder()
          .setFields(new Fields.Builder()
            .addField(new Field(sharedName, Measure.TYPELESS, Storage.UNKNOWN, Role.INPUT))
            .build())
          .build()
      }
      override def getName: String = sharedName

      // Each call returns a new iterator that yields one keyed record, so the shared value can be
      // read again through a fresh iterator.
      override def getRecordIterator(): KeyedRecordIterator = {
        new KeyedRecordIterator() {
          private var hasNextVar = true

          override def hasNext: Boolean = hasNextVar
          override def next(): KeyedRecord = {
            // After the first next, hasNext is false and progress moves from 0 to 1.
            hasNextVar = false
            new KeyedRecord("mapperSharedData", new Record {
              // Every field index returns the same bytes, wrapped in a new ByteBuffer on each
              // call.
              override def getField(idx: Int): DataVal = new OpaqueVal(ByteBuffer.wrap(shareValue))
              override def getNumFields(): Int = 1
            })
          }
          override def getProgress(): Float = if (hasNextVar) 0 else 1
        }
      }
    }
  }

  def augmentStreamWithSharedDataChannel(
    stream: ExecutionStream,
    sharedChannel: RecordChannel,
    sharedComponent: String): ExecutionStream = {
    // When the named component is found, application input data is set to a mapping that holds
    // only that component's shared channel; otherwise the stream is returned unchanged.
    getSharedData(stream, sharedComponent, sharedChannel) match {
      case Some((id, builder)) => new ExecutionStream.Builder(stream)
        .setApplicationInputData(new IdMapping[TraversableBuilder[RecordChannel]](id, builder)).build()
      case None => stream
    }
  }

  private def getSharedData(
    stream: ExecutionStream,
    sharedDataComponent: String,
    sharedChannel: RecordChannel): Option[(String, TraversableBuilder[RecordChannel])] = {
    // component given as "moduleId:componentId"
    val split = sharedDataComponent.split(":")
    // Looks up the id of a component built from the two parts; split(1) throws
    // ArrayIndexOutOfBoundsException when the string has no colon, and a null id means the
    // component is not in the stream.
    val sharedId = stream.getComponents.getIdOf(new StreamComponent.Builder()
      .setModuleId(split(0))
      .setComponentId(split(1))
      .build())
    log.debug("setting shared data for component id: " + sharedId)
    if (sharedId != null) {
      Some((sharedId, AFUtils.toTraversableBuilder(sharedChannel)))
    } else None
  }

  /**
   * extract {@link ContainerChannel} from execution results
   */
  def extractContainerChannel(res: DirectorExecutionResults): ContainerChannel = {
    // Uses only the first CONTAINER result; when there is none, EmptyContainerChannel is returned
    // instead of null, so callers always get a channel.
    res.find { x => x.getType == ResultType.CONTAINER }.map(_.asContainerChannel()) match {
      case Some(x) => x
      case None => EmptyContainerChannel
    }
  }

  /**
   * extract {@link RecordChannel} from execution results
   */
  def extractRecordChannel(res: DirectorExecutionResults): Option[RecordChannel] = {
    // First DATA result, if any, as a record channel.
    res.find { x => x.getType == ResultType.DATA }.map(_.asRecordChannel())
  }

  /**
   * function to run AF stream based on input iterator and build output iterator
   */
  def executeAFStream(data: Iterator[Row], ic: Seq[Container], dm: String, stream: ExecutionStream): Iterator[Row] = {
    // Data and containers go to the same first data start node; head throws NoSuchElementException
    // when the stream has no start nodes.
    val first = asScalaSet(stream.getDataConnections.getStartNodes()).head
    // The model parsed from the dm XML is both the channel's data model and the target for
    // converting each row into a record.
    val dataModel = new DataModel()
    dataModel.fromXMLString(dm)
    val newStream = new ExecutionStream.Builder(stream)
      .setApplicationInputContainers(first, containersToContainerChannel(ic))
      .setApplicationInputData(first, new RecordChannel {
        override def getDataModel() = dataModel
        override def getName() = "data"
        // Wraps the caller's iterator without copying it, so each row is converted only when the
        // framework calls next; progress stays at 0.
        override def getRecordIterator() = new RecordIterator {
          override def getProgress(): Float = 0
          override def hasNext(): Boolean = data.hasNext
          override def next(): Record = toRecord(data.next, dataModel)
        }
      })
      .build()

    val af = StreamExecutor.newExecutor(newStream, new RunExecutionContext(), new AfExecutionConfig)

    // Only the first output item with record channels is used. Its first channel's records are
    // turned into rows by a lazy map, with a callback that terminates the executor passed to
    // toIterator. With no such output the result is an empty iterator.
    af.getOutputs.getItems()
      .find { c => c.getRecordChannels != null }
      .map(c => c.getRecordChannels().next())
      .map { c =>
        c.getRecordIterator
          .toIterator { () => af.terminate() }
          .map { x => toRow(x) }
      } match {
        case Some(x) => x
        case None => Nil.iterator
      }
  }

  /**
   * function to run AF stream based on input iterator and build output iterator
   */
  def executeAFStream(data: Option[Iterator[Row]], ic: Option[Seq[Container]], dm: Option[String], stream: ExecutionStream): (Option[ContainerChannel], Option[DataModel], Option[Array[Row]]) = {
    // Inputs are optional: containers go to the first container start node when given, and data
    // goes to the first data start node only when both dm and data are present.
    val builder = new ExecutionStream.Builder(stream)

    if (!ic.isEmpty) {
      val first = asScalaSet(stream.getContainerConnections.getStartNodes()).head
      builder.setApplicationInputContainers(first, containersToContainerChannel(ic.get))
    }

    if (!dm.isEmpty && !data.isEmpty) {
      val first = asScalaSet(stream.getDataConnections.getStartNodes()).head
      val dataModel = new DataModel()
      dataModel.fromXMLString(dm.get)
      builder.setApplicationInputData(first, new RecordChannel {
        override def getDataModel() = dataModel
        override def getName() = "data"
        override def getRecordIterator() = new RecordIterator {
          override def getProgress(): Float = 0
          override def hasNext(): Boolean = data.get.hasNext
          override def next(): Record = toRecord(data.get.next, dataModel)
        }
      })
    }

    val af = StreamExecutor.newExecutor(builder.build(), new RunExecutionContext(), new AfExecutionConfig)

    var outputDataModel: Option[DataModel] = None
    var outputContainerChannel: Option[ContainerChannel] = None
    var outputData: Option[Array[Row]] = None
    // extract outputs
    af.getOutputs().getItems().foreach(c => {
      if (c.getRecordChannels != null) {
        val channel = c.getRecordChannels.next()
        outputDataModel = Some(channel.getDataModel)
        outputData = channel.getRecordIterator
          .toIterator { () => af.terminate() }
          .map { x => toRow(x) }.toArray match { case x => Some(x) }
      }
      if (c.getContainerChannel != null) outputContainerChannel = Some(c.getContainerChannel)
    })
    (outputContainerChannel, outputDataModel, outputData)
  }

  /**
   * Each container is opened and kept when it has no metadata or the filter accepts its "name"
   * attribute; its bytes are copied into a ZipContainer before it is closed. The default filter
   * keeps all containers.
   */
  def containerChannelToContainers(c: ContainerChannel, filter: String => Boolean = (_) => true): Seq[Container] = {
    val it = c.getContainerIterator()
    var containers: Seq[Container] = Seq.empty[Container]
    while (it.hasNext()) {
      val container = it.next()
      container.open()
      if (container.getMetaData == null || filter(container.getMetaData.getAttribute("name")))
        containers = containers ++ Seq(new ZipContainer(IOUtils.toRawBytes(container.asInputStream())))
      container.close()
    }
    containers
  }

  /**
   * Copies every container's bytes, without opening or filtering it, and pairs the list with the
   * channel's name.
   */
  def containerChannelToRaw(c: ContainerChannel): (String, List[Array[Byte]]) = {
    val it = c.getContainerIterator()
    var raws: List[Array[Byte]] = List.empty[Array[Byte]]
    while (it.hasNext()) {
      val container = it.next()
      raws = raws ++ List(IOUtils.toRawBytes(container.asInputStream()))
    }
    (c.getName, raws)
  }

  /**
   * Same as the other raw copy but filtered on the "name" attribute; containers without metadata
   * are always kept.
   */
  def containerChannelToRaw(c: ContainerChannel, filter: String => Boolean = (_) => true): (String, List[Array[Byte]]) = {
    val it = c.getContainerIterator()
    var raws: List[Array[Byte]] = List.empty[Array[Byte]]
    while (it.hasNext()) {
      val container = it.next()
      if (container.getMetaData == null || filter(container.getMetaData.getAttribute("name")))
        raws = raws ++ List(IOUtils.toRawBytes(container.asInputStream()))
    }
    (c.getName, raws)
  }

  /**
   * Wraps raw zip bytes such as those produced by containerChannelToRaw.
   */
  def rawToReadableContainer(raw: Array[Byte]): ZipInputStreamReadContainer =
    new ZipInputStreamReadContainer(new ByteArrayInputStream(raw))

  /**
   * function help function to transform Container to ContainerChannel
   */
  def containersToContainerChannel(c: Seq[Container]) = new ContainerChannel() {
    override def getName: String = "ContainerChannel"

    override def getContainerIterator: ContainerIterator = new ContainerIterator() {
      private val it = c.iterator

      override def hasNext: Boolean = it.hasNext
      override def next(): ReadableContainer = it.next() match {
        case zc: ZipContainer =>
          new ZipInputStreamReadContainer(new ByteArrayInputStream(zc.content))
        case x => new ReadableContainer() {

          override def close(): Unit = {}

          override def asInputStream(): InputStream = ???

          override def getEntriesSet(): java.util.Set[String] =
            x.containerEntriesNames.asJava

          override def getEntry(name: String): ContainerReadEntry =
            // A missing entry makes Option.get throw NoSuchElementException.
            toContainerReadEntry(x.containerEntry(name).get)

          override def getEntryByMimeType(mimeType: String): ContainerReadEntry = ???

          override def getMetaData: MetaData =
            // A container without meta gets empty metadata, so getName then reads "name" from an
            // empty map.
            new MetaData(x.containerMeta.getOrElse(new ContainerMeta(Map())).props.asJava)

          override def getName: String = getMetaData.getAttribute("name")

          override def open(): Unit = {}

        }
      }
      override def getProgress: Float = 0
    }
  }

  /**
   * A null attribute map becomes an empty Java map, and getData returns a new stream over the same
   * bytes on each call.
   */
  def toContainerReadEntry(entry: ContainerEntry): ContainerReadEntry = new ContainerReadEntry(entry.name,
    new MetaData(new ContainerMetaData(entry.attributes match { case null => Map[String, String]().asJava case x => x.asJava }))) {
    // The entry content is streamed as it is, so binary entries come through unchanged.
    override def getData() = new ByteArrayInputStream(entry.content)
  }

  /**
   * Reverses containerChannelToRaw: the name is kept and each byte array becomes a zip read
   * container, in list order.
   */
  def rawToContainerChannel(c: (String, List[Array[Byte]])) = new ContainerChannel {
    override def getName() = c._1
    override def getContainerIterator() = new ContainerIterator {
      private val it = c._2.iterator
      override def hasNext(): Boolean = it.hasNext
      override def next(): ReadableContainer = {
        val raw = it.next()
        new ZipInputStreamReadContainer(new ByteArrayInputStream(raw))
      }
      override def getProgress: Float = 0
    }
  }

  /**
   * Opens the container, copies its entry names into a Scala set, and closes it even when listing
   * fails.
   */
  def containerEntryNames(c: ReadableContainer): Set[String] = try {
    c.open()
    c.getEntriesSet().toSet
  } finally c.close()

  /**
   * Unions entry names across the remaining containers, so duplicates collapse: {a, b} then {b, c}
   * give {a, b, c}.
   */
  @tailrec
  def searchContainerEntriesNames(it: ContainerIterator, names: Set[String]): Set[String] = {
    if (it.hasNext()) searchContainerEntriesNames(it, names ++ containerEntryNames(it.next()))
    else names
  }

  /**
   * Copies the metadata key/value pairs into a ContainerMeta; any Exception becomes a Failure, and
   * the container is closed in either case.
   */
  def containerMeta(rc: ReadableContainer): Try[ContainerMeta] = {
    try {
      rc.open()
      val props = asScalaIterator(rc.getMetaData().iterator())
        .map(t => (t._1, t._2))
      Success(new ContainerMeta(Map(props.toSeq: _*)))
    } catch {
      case e: Exception => Failure[ContainerMeta](e)
    } finally rc.close()
  }

  /**
   * A missing entry gives Failure(ContainerEntryNotFound(name)). Attributes come from the
   * container's metadata, and the entry's bytes are read fully before the container is closed.
   */
  def containerEntry(name: String, rc: ReadableContainer): Try[ContainerEntry] = {
    try {
      rc.open()
      val entry = rc.getEntry(name)
      if (entry == null) Failure(new ContainerEntryNotFound(name))
      else {
        Success(new ContainerEntry(name, iterableAsScalaIterable(rc.getMetaData())
          .map(t => (t._1, t._2)).toMap, IOUtils.toRawBytes(entry.getData)))
      }
    } catch {
      case e: Exception => Failure[ContainerEntry](e)
    } finally rc.close()
  }

  /**
   * Reads every container with no early exit, so when several hold the entry the last one wins; an
   * empty iterator or no match gives Failure(error).
   */
  def containerEntry(name: String, it: ContainerIterator, error: Exception): Try[ContainerEntry] = {
    if (!it.hasNext()) Failure(error)
    else {
      var result: Try[ContainerEntry] = Failure(error)
      while (it.hasNext()) {
        val c = it.next()
        c.open()
        try {
          val entry = c.getEntry(name)
          if (entry != null) {
            result = Success(new ContainerEntry(name, iterableAsScalaIterable(c.getMetaData())
              .map(t => (t._1, t._2)).toMap, IOUtils.toRawBytes(entry.getData)))
          }
        } catch {
          case e: Exception => Failure[ContainerEntry](error)
        } finally c.close()
      }
      result
    }
  }

  //* clone DataModel with combined data + roles measure storage
  def detailDM(df: DataFrame): DataModel = {
    // Field names come from the DataFrame's data model through the implicit conversion.
    val inputFieldsList = df.dataModel.getFields.map(f => f.getName)
    // Every data-model field is passed as input, and each optional handling setting is switched
    // off ("none", "NONE" or false).
    val de = Descriptives()
      .setInputFieldList(inputFieldsList.toArray)
      .setStorageTypeHandling("none")
      .setFieldRoleHandling("none")
      .setMeasureHandling("none")
      .setZeroInflationHandling(false)
      .setTrimBlanks("NONE")
      .setCalcDateDuration(false)
      .setCalcTimeDuration(false)
      .setOutlierDetectionMethod("none")
      .setUseEqualFreqBinning(false)

    // Falls back to a DataModel built from the DataFrame schema when the fit gives no detailed
    // model.
    de.fit(df).detailDM.getOrElse(df.schema.toDataModel)
  }

  /**
   * helper function transform DataFrameResult to DataFrame
   */
  def executionResultsToDataFrame(res: DirectorExecutionResults): Option[DataFrame] = {
    // Keeps the first DataFrame found. A DataFrameResult gives its df directly, and a DATA result
    // backed by a DFRecordIterator gives its DataFrame rebuilt with the schema of the channel's
    // data model; other DATA results leave the search going, and once a value is found later
    // results are ignored.
    asScalaIterator(res.iterator())
      .foldLeft(None: Option[DataFrame])((acc, e) => (acc, e) match {
        case (None, rc: DataFrameResult) => Some(rc.df)
        case (None, _) if e.getType == DirectorExecutionResults.Result.ResultType.DATA =>
          val rc = e.asRecordChannel()
          rc.getRecordIterator match {
            case dfi: DFRecordIterator =>
              val df = dfi.getDataFrame
              Some(df.sqlContext.createDataFrame(df.rdd, rc.getDataModel().toSchema))
            case _ => None
          }
        case (None, _) => None
        case (a, _) => a
      })
  }

  /**
   * get input containers based on metaData store key
   */
  def inputContainers(key: String, manager: ContainerStateManager): Seq[Container] =
    inputContainers(Some(key), manager)

  def inputContainers(key: Option[String], manager: ContainerStateManager): Seq[Container] =
    // A None key, or a manager that imports nothing, gives an empty sequence.
    key.flatMap(uid => manager.importContainers(uid)) match {
      case Some(c) => c
      case None => Nil
    }

  def executionCleanup(contextPath: Path)(implicit context: SQLContext): Unit = {
    // Deletes the context path recursively on the file system from Spark's Hadoop configuration;
    // the Boolean that delete returns is ignored.
    val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
    log.info("Delete context path folder: " + contextPath.asString())
    fs.delete(new org.apache.hadoop.fs.Path(contextPath.asString()), true)
  }

}

/**
 * empty container channel helper object
 */
object EmptyContainerChannel extends ContainerChannel {
  /**
   * Channel with no containers; calling next on its iterator throws UnsupportedOperationException.
   */
  override def getName(): String = "Empty"

  override def getContainerIterator() = new ContainerIterator() {
    override def hasNext: Boolean = false
    override def next() = throw new UnsupportedOperationException
    override def getProgress: Float = 0
  }
}

/**
 * Empty RecordChannnel helper object
 */
object EmptyRecordChannel extends RecordChannel {
  /**
   * Null data model and no records; progress reports 1, unlike EmptyRecordIterator's 0.
   */
  override def getDataModel() = null
  override def getName(): String = "empty"
  override def getRecordIterator(): RecordIterator = new RecordIterator() {
    override def getProgress: Float = 1
    override def hasNext: Boolean = false
    override def next(): Record = null
  }
}
