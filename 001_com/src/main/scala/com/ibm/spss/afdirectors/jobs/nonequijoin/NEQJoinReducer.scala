/*
 * Runs the reducer stage of a non-equi join inside one Spark partition. The companion's apply
 * builds a reducer from the broadcast props, shared record sets and input containers, then calls
 * init, which loads the data model and execution stream from props. It then drains the partition's
 * records through that stream and turns each output Record into a Spark Row. Containers emitted
 * while the stream runs are serialized under the task's context path.
 */
package com.ibm.spss.afdirectors.jobs.nonequijoin

import scala.collection.JavaConversions._

import org.apache.hadoop.fs.FileSystem
import org.apache.log4j.Logger
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.Row

import com.ibm.spss.afdirectors.jobs.PartitionTask
import com.ibm.spss.dataframe.Constants
import com.ibm.spss.datarecord.rec.ComparableRecord
import com.ibm.spss.datarecord.rec.SerializableRecordSet
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.utils.Props
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record
import com.qualara.analyticframework.api.container.ReadableContainer

object NEQJoinReducer {

  val log = Logger.getLogger(this.getClass())

  /**
   * Curried so the three broadcasts can be bound first and the remainder used as a per-partition
   * function; each call builds its own reducer, so no state is shared between partitions.
   */
  def apply(broadcast: Broadcast[Props], broadcastSharedRecordsSets: Broadcast[Option[List[(String, String, SerializableRecordSet)]]], broadcastInputContainers: Broadcast[Option[List[(String, String, List[Array[Byte]])]]])(iter: Iterator[(ComparableRecord, Record)]): Iterator[Row] = {
    val reducerInstance = new NEQJoinReducer(broadcast.value, broadcastSharedRecordsSets.value, broadcastInputContainers.value)
    // init has to come before run; otherwise inputDataModel stays null and the execution stream is
    // never loaded from XML.
    reducerInstance.init
    (reducerInstance.run(iter)).map { DataRecordTranslator.toRow(_) }
  }

  class NEQJoinReducer(props: Props, sharedRecordsSets: Option[List[(String, String, SerializableRecordSet)]], inputContainers: Option[List[(String, String, List[Array[Byte]])]]) extends PartitionTask {

    override var fs: FileSystem = fileSystem(props)

    var inputDataModel: DataModel = null
    var executionStream: ExecutionStream = new ExecutionStream

    override def init = {
      super.init
      // When no reducer data model is configured, inputDataModel is left null and passed to drain
      // as is.
      props.getString(Constants.INPUT_DATA_MODEL_REDUCER) match {
        case Some(dataModelStr) =>
          inputDataModel = new DataModel()
          inputDataModel.fromXMLString(dataModelStr)
          log.debug("Reducer DataModel: " + dataModelStr)
        case _ =>
      }
      props.getString(Constants.EXECUTION_XML_REDUCER) match {
        case Some(execStreamStr) =>
          executionStream.fromXMLString(execStreamStr)
          // The stream parsed from XML is first given the optional shared data (name, binary
          // value, component) and then the input containers, and the wrapped stream replaces the
          // parsed one.
          executionStream = withInputContainers(
            withSharedData(executionStream, props.getString(Constants.REDUCER_SHARED_DATA_NAME),
              props.getBinary(Constants.REDUCER_SHARED_DATA_VALUE), props.getString(Constants.REDUCER_SHARED_DATA_COMPONENT)))
          log.debug("Reducer ExecutionStream: " + executionStream.toXmlString)
        case _ =>
      }
    }

    def run(iter: Iterator[(ComparableRecord, Record)]): Iterator[Record] = {
      // Sort keys are dropped here; only the record half of each pair reaches the stream.
      val recordIter = iter.map(x => x._2)
      // The input channel is named "inputData" unless props set a reducer execution name.
      val name = props.getString(Constants.REDUCER_EXECUTION_NAME).getOrElse("inputData")
      drain(executionStream, recordIter, inputDataModel, name)
    }

    def getProps = props

    override def preprocessDataChannel(dataChannels: List[RecordChannel], endDataCallbackd: List[() => Unit] = Nil): (List[RecordChannel], List[() => Unit]) = {
      log.debug("DP has " + dataChannels.size + " record channels")
      // With several channels, filterCustomChannels splits off custom ones and its end-of-data
      // callbacks go ahead of those passed in.
      if (dataChannels.size > 1) {
        log.debug("we have multiple output channels")
        val filterTpl = this.filterCustomChannels(dataChannels)
        super.preprocessDataChannel(filterTpl._1, filterTpl._2 ::: endDataCallbackd)
      } else {
        super.preprocessDataChannel(dataChannels, endDataCallbackd)
      }
    }

    override def onContainer(id: String, containerChannelName: String, container: ReadableContainer): Unit = {
      // Containers are written under contextPath/OUTPUT_CONTAINERS/REDUCER, keyed by id and
      // channel name.
      val containerPath = this.contextPath.appendPart(Constants.OUTPUT_CONTAINERS).appendPart(Constants.REDUCER)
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
}
