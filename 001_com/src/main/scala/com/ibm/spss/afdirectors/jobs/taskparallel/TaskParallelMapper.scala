package com.ibm.spss.afdirectors.jobs.taskparallel

import java.util

import com.ibm.spss.afdirectors.jobs.PartitionTask
import com.ibm.spss.dataframe.Constants
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.utils.{ExecutionUtils, Props}
import com.qualara.analyticframework.api.{IdMapping, TraversableBuilder}
import com.qualara.analyticframework.api.container.ReadableContainer
import com.qualara.analyticframework.api.pull.{KeyedRecord, RecordChannel, RecordIterator}
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.commons.{AFUtils, TraversableOperations}
import com.qualara.datamodel.{DataModel, Field, Fields, Measure, Storage}
import com.ibm.spss.datarecord.rec._
import com.qualara.datarecord.{DataVal, OpaqueVal, Record}
import org.apache.hadoop.fs.FileSystem
import org.apache.log4j.Logger
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.Row

/**
 * Partition functions running on a Spark executor to execute task parallel instructions
 */
object TaskParallelMapper {

  val log: Logger = Logger.getLogger(getClass)

  /**
   * Mapper function running on a Spark executor to instantiate [[TaskParallelMapper]] and run
   * the instruction, producing rows
   * @param props Properties
   * @param inputDataSets Map that keys a record channel to an input source mapped with a [[SerializableRecordSet]]
   * @param broadcastInputContainers Input containers that were serialized in binaries and sent to each executor
   * @param instr Iterator of [[Instruction]]
   * @return Iterator of [[Row]]
   */
  def applyRow (props: Broadcast[Props],
                inputDataSets: Broadcast[Option[List[(String,String,SerializableRecordSet)]]],
                broadcastInputContainers: Broadcast[Option[List[(String,String,List[Array[Byte]])]]])(instr: Iterator[Instruction]): Iterator[Row] = {
    if (instr.hasNext) {
      val mapperInstance = new TaskParallelMapper(props.value, inputDataSets.value, broadcastInputContainers.value)
      if (instr.hasNext) {
        // Only the first instruction of the partition is run; any further instructions in the same
        // partition are never read.
        val instruction = instr.next
        log.info(s"Apply instruction $instruction")
        mapperInstance.init
        mapperInstance.run(instruction).map(DataRecordTranslator.toRow(_))
      }
      else
        mapperInstance.emptyRowIterator
    } else {
        // An empty partition returns an empty iterator without building a mapper, so no file
        // system or execution stream is set up.
        new Iterator[Row] {
          def hasNext = false
          def next = null
        }
    }
  }

  /**
   * Mapper function running on a Spark executor to instantiate [[TaskParallelMapper]] and run
   * the instruction, producing keyed records
   * @param props Properties
   * @param inputDataSets map that keys a record channel to an input source mapped with a [[SerializableRecordSet]]
   * @param broadcastInputContainers input containers that were serialized in binaries and sent to each executor
   * @param instr Iterator of [[Instruction]]
   * @return Iterator of key value pairs of ([[ComparableRecord]], [[Record]])
   */
  def applyRecord (props: Broadcast[Props],
                   inputDataSets: Broadcast[Option[List[(String,String,SerializableRecordSet)]]],
                   broadcastInputContainers: Broadcast[Option[List[(String,String,List[Array[Byte]])]]])
                  (instr: Iterator[Instruction]): Iterator[(ComparableRecord,Record)] = {

    if (instr.hasNext) {
      val sharedDS = inputDataSets.value
      val mapperInstance = new TaskParallelMapper(props.value, sharedDS, broadcastInputContainers.value)
      if (instr.hasNext) {
        val instruction = instr.next
        log.info(s"Apply instruction $instruction")
        mapperInstance.init
        val recordIter = mapperInstance.run(instruction)
        // Only keyed records become pairs, and anything the flow emits without a key is dropped;
        // each record is wrapped in an EagerRecord with its key.
        recordIter.filter(rec => rec.isInstanceOf[KeyedRecord])
                  .map(rec => (new Key(rec.asInstanceOf[KeyedRecord].getKey), new EagerRecord(rec)))
      }
      else
        mapperInstance.emptyRecordIterator.map(rec => (new Key(rec.asInstanceOf[KeyedRecord].getKey), new EagerRecord(rec)))
    } else {
        new Iterator[(ComparableRecord, Record)] {
          def hasNext = false
          def next = null
      }
    }
  }

  /**
   * Instantiated on the Spark executor activated by the function [[TaskParallelMapper#applyRow]] or [[TaskParallelMapper#applyRecord]].
   * @param props Properties that have been broadcasted to all executors
   * @param inputDataSets map that keys a record channel to an input source mapped with a [[SerializableRecordSet]]
   * @param inputContainers input containers that were serialized in binaries and sent to each executor
   */
  class TaskParallelMapper (props: Props, inputDataSets: Option[List[Tuple3[String,String,SerializableRecordSet]]], inputContainers: Option[List[Tuple3[String,String,List[Array[Byte]]]]]) extends PartitionTask {

    override var fs: FileSystem = fileSystem(props)
    var executionStream: ExecutionStream = new ExecutionStream
    val inputDataModel: DataModel = new DataModel
    var instruction: Instruction = null

    val hasReducer = props.hasProperty(Constants.EXECUTION_XML_REDUCER)

    override def init: Unit = {
      super.init
      props.getString(Constants.EXECUTION_XML_MAPPER) match {
        case Some(executionStreamXml) => {
          executionStream.fromXMLString(executionStreamXml)
          // Add shared data to the execution flow XML from properties
          if (props.hasProperty(Constants.MAPPER_SHARED_DATA_NAME)) {
            val sharedDataName = props.getString(Constants.MAPPER_SHARED_DATA_NAME)
            val sharedDataValue = props.getBinary(Constants.MAPPER_SHARED_DATA_VALUE)
            val sharedDataComponent = props.getString(Constants.MAPPER_SHARED_DATA_COMPONENT)

            // The shared data step and the input container step each return a new stream, so the
            // field is reassigned. Both must run after the XML is parsed.
            executionStream = withSharedData(executionStream, sharedDataName, sharedDataValue, sharedDataComponent)
          }
          executionStream = withInputContainers(executionStream)
          log.debug(s"mapper ExecutionStream: ${executionStream.toXmlString}")
        }
        case _ =>
      }
      props.getString(Constants.INPUT_DATA_MODEL) match {
        case Some(inputDM) => {
          log.debug(s"Mapper input data model $inputDM")
          inputDataModel.fromXMLString(inputDM)
        }
        case _ =>
      }
    }

    /**
     * Run [[Instruction]] via background execution of [[ExecutionStream]]
     * @param instr Instruction
     * @return Iterator of [[Record]]
     */
    def run(instr: Instruction): Iterator[Record] = {
      // This must be set before draining, because the instruction channel reads its name and blob
      // from this field each time it is used.
      instruction = instr
      if (props.hasProperty(Constants.EXECUTION_XML_MAPPER)) {
        val name: String = props.getString(Constants.MAPPER_EXECUTION_NAME).getOrElse("instructionChannel")
        // if there is a mapper execution stream then run it, otherwise, create an empty iterator
        drain(executionStream, null, null, name)
      } else {
        emptyRecordIterator
      }
    }

    override def getInitExecutionStream(stream: ExecutionStream,
                                         input: Iterator[Record],
                                         inputDataModel: DataModel,
                                         channelName: String): ExecutionStream = {

      var dataChannel: List[RecordChannel] = null
      val augmentedStream: ExecutionStream = ExecutionUtils.augmetExercutionStreamConnections(stream)
      new ExecutionStream(augmentedStream) {
        // Only the first start node receives the composed input. If the flow has no start node,
        // next throws NoSuchElementException.
        val dataId: String = getDataConnections.getStartNodes.iterator.next
        // Combine the instruction channel and shared input data sets with the data of the start node
        applicationInputData = new IdMapping[TraversableBuilder[RecordChannel]](applicationInputData) {
          val item: TraversableBuilder[RecordChannel] = getItem(dataId)
          // The composed order is the instruction channel, then the shared data sets in list
          // order, then any data already mapped to the start node.
          val builders: util.ArrayList[TraversableBuilder[RecordChannel]] = inputChannels
          // The start node may have no existing input, and then only the mapper's own channels are
          // composed.
          if (item != null) {
            builders.add(item)
          }
          mapId(dataId, TraversableOperations.composeTraversableBuilders(builders))
        }
      }
    }

    def inputChannels: util.ArrayList[TraversableBuilder[RecordChannel]] = {
      val tpMapperInputChannels: util.ArrayList[TraversableBuilder[RecordChannel]] = new util.ArrayList()
      tpMapperInputChannels.add(AFUtils.toTraversableBuilder(instructionChannel))
      inputDataSets.foreach(ids => {
        for (inputDataSet <- ids) {
          // The second tuple element names the channel to open from the record set in the third.
          tpMapperInputChannels.add(AFUtils.toTraversableBuilder(inputDataSet._3.getRecordChannel(inputDataSet._2)))
        }
      })

      tpMapperInputChannels
    }

    /**
     * This record channel is intended to provide the instruction to the execution flow. It is named after
     * the instruction, or "instructionChannel" when the instruction has no name.
     * @return A special channel delivering a single record holding the instruction blob
     */
    def instructionChannel: RecordChannel = {
      new RecordChannel {
        def getDataModel: DataModel = {
          new DataModel {
            fields = new Fields {
              addField(new Field {
                name = "instruction"
                storage = Storage.UNKNOWN
                measure = Measure.TYPELESS
              })
            }
          }
        }

        def getName: String = {
          // This fallback matches the default execution name used in run.
          if (instruction.name == null) "instructionChannel" else instruction.name
        }

        def getRecordIterator: RecordIterator = {
          new RecordIterator {
            // The iterator yields exactly one record holding the instruction blob.
            private var done: Boolean = false
            def hasNext: Boolean = !done
            def next: Record = {
              // Calling next after the single record returns null instead of throwing.
              if (done)
                null
              else {
                done = true
                instructionRecord(instruction.blob)
              }
            }
            // Progress jumps from 0 to 1 once the single record has been handed out.
            override def getProgress: Float = if (done) 1.0f else 0.0f
          }
        }
      }
    }

    def instructionRecord(value: Array[Byte]): Record = {
      new Record {
        // Only position 0 holds a value, matching the single "instruction" field of the channel's
        // data model. ByteBuffer.wrap does not copy, so the record shares the blob's array.
        override def getField(pos: Int): DataVal = if (pos == 0) new OpaqueVal(java.nio.ByteBuffer.wrap(value)) else null
        override def getNumFields: Int = 1
      }
    }

    def getProps: Props = props

    override def getApplicationInputContainer: Option[List[(String, String, List[Array[Byte]])]] = inputContainers

    /**
     * Serializes the container under the mapper's output containers path
     */
    override def onContainer(id: String, containerChannelName: String, container: ReadableContainer): Unit = {

      val containerPath = this.contextPath.appendPart(Constants.OUTPUT_CONTAINERS).appendPart(Constants.MAPPER)
      log.info(s"Serialize container $containerChannelName with id ${id}on ${containerPath.asString}")
      serializeMRContainer(containerPath, id, containerChannelName, container)
    }

    override def preprocessDataChannel(dataChannels: List[RecordChannel], endDataCallbackd: List[() => Unit]): (List[RecordChannel], List[() => Unit]) = {
      // With a reducer stage, the channels and callbacks pass through without the filtering or the
      // base class processing.
      if (props.hasProperty(Constants.EXECUTION_XML_REDUCER)) {
        (dataChannels, endDataCallbackd)
      } else if (dataChannels.size > 1) {
        // With more than one channel, the custom channels are filtered out first. Their
        // end-of-data callbacks are placed ahead of the callbacks passed in.
        val tpl = filterCustomChannels(dataChannels);
        super.preprocessDataChannel(tpl._1, tpl._2 ::: endDataCallbackd)
      } else {
        super.preprocessDataChannel(dataChannels, endDataCallbackd)
      }
    }
  }
}
