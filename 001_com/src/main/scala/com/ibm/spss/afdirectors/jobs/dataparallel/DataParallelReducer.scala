/*
 * Runs the reduce side of a data-parallel Spark job, one partition at a time. For a non-empty
 * partition, apply builds a reducer from the broadcast Props, shared record sets and input
 * containers. It then calls init, which loads the data model and execution stream from XML held in
 * the Props, and run, which drains the partition's records through that stream. Each output record
 * becomes a Spark Row. Containers that the stream emits are written under the task's context path,
 * and the order construct, init, run must hold.
 */
package com.ibm.spss.afdirectors.jobs.dataparallel

import com.ibm.spss.afdirectors.jobs.PartitionTask
import com.ibm.spss.dataframe.Constants
import com.ibm.spss.datarecord.rec.{ SerializableRecordSet, ComparableRecord }
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.utils.Props
import com.qualara.analyticframework.api.container.ReadableContainer
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record
import org.apache.hadoop.fs.FileSystem
import org.apache.log4j.Logger
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.Row

object DataParallelReducer {

  val log = Logger.getLogger(getClass)

  /** Class that implements reduce tasks */
  class DataParallelReducer(props: Props, sharedRecordsSets: Option[List[(String, String, SerializableRecordSet)]],
    inputContainers: Option[List[(String, String, List[Array[Byte]])]]) extends PartitionTask {

    /**
     * The file system is resolved from the same Props at construction, before init runs.
     */
    override var fs: FileSystem = fileSystem(props)

    /**
     * This stays null when the Props carry no reducer data model, and is passed to drain as it is.
     */
    var inputDataModel: DataModel = null

    /**
     * This starts empty and stays empty if no reducer execution XML is present.
     */
    var executionStream = new ExecutionStream()

    // deserialize data model string into DataModel object and deserialize execution stream string into ExecutionStream object 
    override def init {
      super.init

      // initialize DataModel object after getting serialized string
      props.getString(Constants.INPUT_DATA_MODEL_REDUCER) match {
        case Some(dataModelStr) => {
          inputDataModel = new DataModel()
          inputDataModel.fromXMLString(dataModelStr)
          log.debug("Reducer DataModel: " + dataModelStr)
        }
        case None =>
      }

      log.debug("Reducer shared data name " + props.getString(Constants.REDUCER_SHARED_DATA_NAME))
      log.debug("Reducer shared data value " + props.getBinary(Constants.REDUCER_SHARED_DATA_VALUE))
      // initialize ExecutionStream object after getting serialized string
      props.getString(Constants.EXECUTION_XML_REDUCER) match {
        case Some(execStreamStr) => {
          executionStream.fromXMLString(execStreamStr)
          // Shared data is attached first, then the input containers are added to that result, and
          // the wrapped stream replaces the field.
          executionStream = withInputContainers(withSharedData(executionStream,
            props.getString(Constants.REDUCER_SHARED_DATA_NAME),
            props.getBinary(Constants.REDUCER_SHARED_DATA_VALUE), props.getString(Constants.REDUCER_SHARED_DATA_COMPONENT)))
          log.debug("Reducer ExecutionStream: " + executionStream.toXmlString)
        }
        case None =>
      }
    }

    // main logic of reduce task 
    def run(iter: Iterator[(ComparableRecord, Record)]): Iterator[Record] = {
      // Keys are dropped, so only the record values reach the stream, in partition order.
      val recordIter = iter.map(e => e._2)
      // The drained input is named "inputData" when no reducer execution name is set.
      val name = props.getString(Constants.REDUCER_EXECUTION_NAME).getOrElse("inputData")
      drain(executionStream, recordIter, inputDataModel, name)
    }

    def getProps = props

    override def preprocessDataChannel(dataChannels: List[RecordChannel], endDataCallbacks: List[() => Unit]): (List[RecordChannel], List[() => Unit]) = {
      log.debug("DP has " + dataChannels.size + " record channels")
      // With two or more channels, filterCustomChannels splits them, and the callbacks it returns
      // are appended after the existing ones. A single channel passes through unchanged.
      if (dataChannels.size > 1) {
        log.debug("we have multiple output channels")
        val filteredData = filterCustomChannels(dataChannels)
        super.preprocessDataChannel(filteredData._1, endDataCallbacks ::: filteredData._2)
      } else {
        super.preprocessDataChannel(dataChannels, endDataCallbacks)
      }
    }

    /**
     * Writes the specified container to the output path
     */
    override def onContainer(id: String, containerChannelName: String, container: ReadableContainer) = {
      // The path is the context path, then OUTPUT_CONTAINERS, then REDUCER, so reducer containers
      // sit in their own folder.
      val containerPath = contextPath.appendPart(Constants.OUTPUT_CONTAINERS).appendPart(Constants.REDUCER)
      log.info("Serialize container " + containerChannelName + " with id " + id + " on " + containerPath.asString)
      serializeMRContainer(containerPath, id, containerChannelName, container)
    }

    override def getSharedRecordsSet: Option[List[(String, String, SerializableRecordSet)]] = {
      sharedRecordsSets
    }

    override def getApplicationInputContainer: Option[List[(String, String, List[Array[Byte]])]] = {
      inputContainers
    }
  }

  /**
   * Runs a reduce task over the partition; an empty partition yields an empty iterator
   */
  def apply(broadcast: Broadcast[Props], broadcastSharedRecordsSets:
    Broadcast[Option[List[(String, String, SerializableRecordSet)]]],
    broadcastInputContainers: Broadcast[Option[List[(String, String, List[Array[Byte]])]]])(iter: Iterator[(ComparableRecord, Record)]) = {
    // An empty partition skips building and initializing a reducer entirely.
    if (iter.hasNext == true) {
      val reducerInstance = new DataParallelReducer(broadcast.value, broadcastSharedRecordsSets.value, broadcastInputContainers.value)
      reducerInstance.init
      reducerInstance.run(iter).map { r => DataRecordTranslator.toRow(r) }
    } else {
      // hasNext always reports false, so ordinary iteration never calls next.
      new Iterator[Row]() {
        def hasNext(): Boolean = {
          false
        }
        def next(): Row = {
          null
        }
      }
    }
  }
  
}
