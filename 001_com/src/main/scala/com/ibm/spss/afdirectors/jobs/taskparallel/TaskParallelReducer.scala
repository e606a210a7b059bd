/*
 * Runs the reduce side of a task-parallel Spark job inside mapPartitions. apply unwraps the
 * broadcast props, shared record sets and input containers, builds a TaskParallelReducer, calls
 * init and then run, and turns each output Record into a Row. init loads the reducer execution
 * stream from XML, optionally injects shared data, attaches the input containers and parses the
 * input data model. run drops the keys from the (key, record) pairs and drains the records through
 * that stream. Containers produced along the way are serialized under the reducer output path.
 */
package com.ibm.spss.afdirectors.jobs.taskparallel

import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql._

import com.ibm.spss.afdirectors.jobs.PartitionTask
import com.ibm.spss.dataframe.Constants
import com.ibm.spss.datarecord.rec.ComparableRecord
import com.ibm.spss.datarecord.rec.SerializableRecordSet
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.utils.Props
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.container.ReadableContainer
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record

object TaskParallelReducer {

  val log = org.apache.log4j.Logger.getLogger(getClass)
  /**
   * Spark's mapPartition function implemented in this reducer
   */
  def apply(props: Broadcast[Props], sharedRecordsSets: Broadcast[Option[List[(String, String, SerializableRecordSet)]]], inputContainers: Broadcast[Option[List[(String, String, List[Array[Byte]])]]])(iter: Iterator[(ComparableRecord, com.qualara.datarecord.Record)]): Iterator[Row] = {
    // Each partition gets a fresh reducer, built from the broadcast values read on the executor.
    val reducerInstance = new TaskParallelReducer(props.value, sharedRecordsSets.value, inputContainers.value)
    reducerInstance.init
    reducerInstance.run(iter).map { DataRecordTranslator toRow _ }
  }

  /**
   * Implementation of PartitionTask for the reducer
   */
  class TaskParallelReducer(props: Props, sharedRecordsSets: Option[List[(String, String, SerializableRecordSet)]], inputContainers: Option[List[(String, String, List[Array[Byte]])]]) extends PartitionTask {

    /**
     * Overrides the parent's fs with one obtained from the props.
     */
    override var fs = fileSystem(props)
    /**
     * Starts empty and is filled from XML in init, which may replace it with the results of
     * withSharedData and withInputContainers.
     */
    var executionStream: ExecutionStream = new ExecutionStream
    /**
     * Stays null when the props carry no reducer input data model, and is then passed to drain as
     * null.
     */
    var inputDataModel: DataModel = null

    override def init: Unit = {
      super.init

      // Without reducer execution XML the stream stays empty, and run returns no records because
      // it checks the same property.
      var res = props.getString(Constants.EXECUTION_XML_REDUCER)
      res match {
        case Some(executionStreamXml) => {
          executionStream fromXMLString executionStreamXml
          // Shared data is injected only when its name property exists; the name, value and
          // component are passed on as read from the props.
          if (props.hasProperty(Constants.REDUCER_SHARED_DATA_NAME)) {
            val sharedDataName = props.getString(Constants.REDUCER_SHARED_DATA_NAME)
            val sharedDataValue = props.getBinary(Constants.REDUCER_SHARED_DATA_VALUE)
            val sharedDataComponent = props.getString(Constants.REDUCER_SHARED_DATA_COMPONENT)
            executionStream = withSharedData(executionStream, sharedDataName, sharedDataValue, sharedDataComponent)
          }
          executionStream = withInputContainers(executionStream)
          log.debug(s"reducer ExecutionStream: ${executionStream.toXmlString}")
        }
        case None =>
      }

      // res is reused here for the input data model XML.
      res = props.getString(Constants.INPUT_DATA_MODEL_REDUCER)
      res match {
        case Some(inputDM) => {
          log.debug(s"Reducer input data model $inputDM")
          inputDataModel = new DataModel
          inputDataModel fromXMLString inputDM
        }
        case None =>
      }

    }

    /**
     * Reducer's traversal on the input (key, values)
     */
    def run(iter: Iterator[(ComparableRecord, Record)]): Iterator[Record] = {
      // Keys are dropped, so only the record side of each pair reaches the stream; the mapping is
      // lazy, so nothing is consumed until drain pulls.
      val recordIter = iter.map { _._2 }
      // Without a reducer execution XML the partition yields no records. The execution name
      // defaults to Reduce.
      if (props.hasProperty(Constants.EXECUTION_XML_REDUCER)) {
        val name = props.getString(Constants.REDUCER_EXECUTION_NAME).getOrElse("Reduce")
        drain(executionStream, recordIter, inputDataModel, name)
      } else {
        emptyRecordIterator
      }
    }

    def getProps: Props = props

    /**
     * Overriden to customize the container file path on HDFS
     */
    override def onContainer(id: String, containerChannelName: String, container: ReadableContainer) {
      // The path is built as contextPath, then OUTPUT_CONTAINERS, then REDUCER.
      val containerPath = contextPath appendPart Constants.OUTPUT_CONTAINERS appendPart Constants.REDUCER
      log.info(s"Serialize container ${containerChannelName} with id ${id}on ${containerPath asString}")
      serializeMRContainer(containerPath, id, containerChannelName, container)
    }

    /**
     * Overriden to filter out the custom channels when there is more than one
     * input data channel
     */
    override def preprocessDataChannel(dataChannels: List[RecordChannel], endDataCallbackd: List[() => Unit]): (List[RecordChannel], List[() => Unit]) = {
      // With two or more channels, filterCustomChannels splits off the custom ones, and the
      // callbacks it returns are put ahead of the given ones before the parent handles the rest. A
      // single channel goes to the parent unchanged.
      if (dataChannels.size > 1) {
        val filtered = filterCustomChannels(dataChannels)
        super.preprocessDataChannel(filtered._1, filtered._2 ::: endDataCallbackd)
      } else super.preprocessDataChannel(dataChannels, endDataCallbackd)
    }

    /**
     * Overriden to retrieve app input container from Spark broadcast variable
     */
    override def getApplicationInputContainer: Option[List[(String, String, List[Array[Byte]])]] = {
      // The containers come from the broadcast value given to the constructor; None means nothing
      // was broadcast.
      inputContainers
    }
  }
}
