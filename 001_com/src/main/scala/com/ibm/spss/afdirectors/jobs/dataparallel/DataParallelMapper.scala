/*
 * Runs a mapper execution stream over the rows of one Spark partition. applyRow and applyRecord
 * each build a DataParallelMapper from broadcast properties, shared record sets and input
 * containers, call init and then run. applyRow turns the resulting records back into Rows, while
 * applyRecord pairs each record with a comparable key for a later sort or grouping step. The
 * mapper parses the input data model when it is constructed, loads and wraps the execution stream
 * in init, and keeps the output data model when preprocessDataChannel receives the output
 * channels. Sort field names resolve to indexes only once that output model has been set.
 */
package com.ibm.spss.afdirectors.jobs.dataparallel

import com.ibm.spss.dataframe.Constants
import com.ibm.spss.utils.Props
import org.apache.spark.broadcast.Broadcast

import scala.collection.JavaConversions._

import com.ibm.spss.afdirectors.jobs.PartitionTask
import com.ibm.spss.datarecord.rec.EagerRecord
import com.ibm.spss.datarecord.rec.DualSortableRecord
import com.ibm.spss.datarecord.rec.Key
import com.ibm.spss.datarecord.rec.SortableRecord
import com.ibm.spss.datarecord.rec.ComparableRecord
import com.ibm.spss.datarecord.rec.SerializableRecordSet
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.exception.TaskException
import com.qualara.analyticframework.api.container.ReadableContainer
import com.qualara.analyticframework.api.pull.KeyedRecord
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec.Direction
import com.qualara.datamodel.DataModel
import com.qualara.datarecord.Record
import org.apache.log4j.Logger
import org.apache.spark.sql.Row

object DataParallelMapper {

  private val log = Logger.getLogger(getClass);

  /**
   * Calls DataParallelMapper's run() method on the rows of a partition
   * Returns the resulting rows
   */
  def applyRow(
      broadcastProps: Broadcast[Props],
      broadcastSharedRecordsSets : Broadcast[Option[List[(String, String, SerializableRecordSet)]]],
      broadcastInputContainers : Broadcast[Option[List[(String, String, List[Array[Byte]])]]])(iter: Iterator[Row]): Iterator[Row] = {

    // Each partition gets its own mapper instance, and init has to run before run because init is
    // what loads the execution stream from the properties.
    val mapperInstance =
      new DataParallelMapper(
          broadcastProps.value,
          broadcastSharedRecordsSets.value,
          broadcastInputContainers.value)
    mapperInstance.init
    mapperInstance.run(iter).map(DataRecordTranslator.toRow(_))
  }

  /**
   * Calls DataParallelMapper's run() method on the rows of a partition
   * Returns the resulting records along with their sorting key if necessary
   */
  def applyRecord(
      broadcastProps: Broadcast[Props],
      broadcastSharedRecordsSets : Broadcast[Option[List[(String, String, SerializableRecordSet)]]],
      broadcastInputContainers : Broadcast[Option[List[(String, String, List[Array[Byte]])]]])(iter: Iterator[Row]): Iterator[(ComparableRecord, Record)] = {
    
    // An empty partition skips building the mapper and drops to the empty iterator below.
    if (iter.hasNext) {
      val mapperInstance =
        new DataParallelMapper(
            broadcastProps.value,
            broadcastSharedRecordsSets.value,
            broadcastInputContainers.value)
      mapperInstance.init
      val recordIter = mapperInstance.run(iter)
      // figure out if we need sorting keys
      val sortingIndexes = mapperInstance.sortingFieldsIndexes
      val sortDirections = mapperInstance.directions

      val secSortingIndexes = mapperInstance.secondarySortingFieldsIndexes
      val secSortDirections = mapperInstance.secondaryDirections

        // The mapping is lazy, so each key is built as the record is pulled. For example, sort
        // indexes [2,0] with directions [ASC,DESC] and no secondary list give SortableRecord(rec,
        // [ASC,DESC], [2,0]).
        recordIter.map { rec =>
          sortingIndexes match {
            case Some(sortIndex) => {
              secSortingIndexes match {
                // The .get on the direction arrays assumes the direction property is set whenever
                // the matching field list resolved; if it is not, it throws
                // NoSuchElementException.
                case Some(secSortIndex) =>
                  (new DualSortableRecord(new SortableRecord(rec, sortDirections.get, sortIndex), new SortableRecord(rec, secSortDirections.get, secSortIndex)), new EagerRecord(rec))
                case _ =>
                  (new SortableRecord(rec, sortDirections.get, sortIndex), new EagerRecord(rec))
              }
            }
            case _ =>
              // if there is no key, a KeyedRecord is grouped by its mapper key, any other record by the key "out"
              rec match {
                case rec: KeyedRecord =>
                  (new Key(rec.getKey), new EagerRecord(rec))
                case _ =>
                  (new Key("out"), new EagerRecord(rec))
              }
          }
      }

    } else {
      // we return an empty iterator for an empty partition
      new Iterator[(ComparableRecord, Record)] {
        // next returns null rather than throwing, so callers must check hasNext first.
        def hasNext() = false
        def next() = null
      }
    }
  }

  class DataParallelMapper(props: Props, 
                           sharedRecordsSets : Option[List[(String, String, SerializableRecordSet)]],
                           inputContainers : Option[List[(String, String, List[Array[Byte]])]]) extends PartitionTask {

    override var fs = fileSystem(props)

    val inputDataModel = new DataModel();
    var executionStream = new ExecutionStream();
    /**
     * A missing timestamp defaults to 0; a non-numeric value makes toLong throw
     * NumberFormatException when the mapper is built.
     */
    val jobStartedTimestamp = props.getString(Constants.JOB_STARTED_TIMESTAMP).getOrElse("0").toLong;
    /**
     * When a reducer is configured, preprocessDataChannel hands the channels back without calling
     * the base class handling.
     */
    val hasReducer = props.hasProperty(Constants.EXECUTION_XML_REDUCER)
    
    /**
     * Each comma-separated token maps to ASC only if it is exactly "a"; any other token, including
     * an empty one, becomes DESC. For example "a,d,a" gives ASC, DESC, ASC.
     */
    val directions = props.getString(Constants.SORT_FILEDS_DIRECTION).map{_.split(",").map { 
        x => {
            if (x.equals("a")) Direction.ASC
            else Direction.DESC
        }
    }}
    val secondaryDirections = props.getString(Constants.SEC_SORT_FILEDS_DIRECTION).map{_.split(",").map { 
        x => {
            if (x.equals("a")) Direction.ASC
            else Direction.DESC
        }
    }}
    
    /**
     * Stays None until preprocessDataChannel sees at least one output channel; getFieldIndexes
     * depends on it.
     */
    var outputDataModel: Option[DataModel] = None
    
    // The input data model is parsed while the object is being constructed. The property-graph
    // match has no effect in either case.
    props.getString(Constants.INPUT_DATA_MODEL) match {
      case Some(dataModelStr) => {
        inputDataModel.fromXMLString(dataModelStr);
        props.getString(Constants.INPUT_DATA_MODEL_PROPERTY_GRAPH) match {
          case Some(propGraphStr) => 
          case None => 
        }
      }
      case None => 
    }

    override def init: Unit = {
      super.init
      log.debug("Shared data name " + props.getString(Constants.MAPPER_SHARED_DATA_NAME))
      log.debug("Shared data value " + props.getBinary(Constants.MAPPER_SHARED_DATA_VALUE))
      // Without mapper XML the stream stays empty, and run passes the translated records straight
      // through.
      props.getString(Constants.EXECUTION_XML_MAPPER) match {
        case Some(executionStreamXml) => {
          executionStream.fromXMLString(executionStreamXml)
            // Add input containers if there are any
  		  executionStream = withInputContainers(
  		      withSharedData(executionStream,
  		          props.getString(Constants.MAPPER_SHARED_DATA_NAME),
  		          props.getBinary(Constants.MAPPER_SHARED_DATA_VALUE),
  		          props.getString(Constants.MAPPER_SHARED_DATA_COMPONENT)))
          log.debug("mapper ExecutionStream: " + executionStream.toXmlString())
        }
        case None => ;
      }
    }

    def run(iter: Iterator[Row]): Iterator[Record] = {

      // Rows are converted lazily against the input data model parsed in the constructor.
      val recordIter = iter.map(DataRecordTranslator.toRecord(_, inputDataModel))
      if (hasExecutionStream) {
        //pass the data thru the flow or sub-flow
        val name = props.getString(Constants.MAPPER_EXECUTION_NAME).getOrElse("inputData");
        drain(executionStream, recordIter, inputDataModel, name)
      } else recordIter

    }

    def hasExecutionStream: Boolean = {
      props.hasProperty(Constants.EXECUTION_XML_MAPPER)
    }

    def getProps: Props = {
      props
    }
    
    override def preprocessDataChannel(dataChannels: List[RecordChannel], endDataCallback: List[() => Unit]) = {
      log.debug(s"DP mapper has ${dataChannels.size} record channels")
        
        // Local copies so that filtering can replace both lists before they are returned.
        var outDataChannels = dataChannels
        var endCallbacks = endDataCallback
        
        // with more than one data output channel, let filterCustomChannels split them
        // and prepend its callbacks to the end data callbacks
        if (dataChannels.size > 1) {
          log.debug(s"we have multiple output channels")
          val filteredData = filterCustomChannels(outDataChannels)
          outDataChannels = filteredData._1
          endCallbacks = filteredData._2 ::: endCallbacks
        } 
        // The first remaining channel's data model becomes the output model; an empty list resets
        // it to None.
        outDataChannels match {
          case head :: tail => { 
            // save the output data model
            outputDataModel = Some(head.getDataModel)
            log.debug(s"Set Mapper output data model as ${outputDataModel.get.toXmlString}")
          }
          case _ => outputDataModel = None
        }

      // With a reducer the filtered channels and callbacks are returned as they are; otherwise
      // PartitionTask processes them further.
      if (hasReducer)
        (outDataChannels, endCallbacks)
      else
        super.preprocessDataChannel(outDataChannels, endCallbacks)
    }

    def sortingFieldsIndexes = {
      getFieldIndexes(Constants.SORT_FILEDS_LIST);
    }
    
    def secondarySortingFieldsIndexes = {
      getFieldIndexes(Constants.SEC_SORT_FILEDS_LIST);
    }
    
    /**
     * Returns None if the property is absent or no output model is set yet. Otherwise each
     * comma-separated name becomes its position in the output fields, so "age,name" with age at 3
     * and name at 0 gives [3,0]. An unknown name throws TaskException.
     */
    def getFieldIndexes(propName: String): Option[Array[Int]] = {
      val sortingFieldsNames = props.getString(propName).map(_.split(","))
      outputDataModel match {
        case Some(dataModel) => {
          val fields = dataModel.getFields
          sortingFieldsNames.map{_.map( name => {
            val position = fields.getFieldPos(name)
            if (position == null) {
              throw new TaskException(s"Unable to find field ${name} in output data model ${dataModel.toXmlString}")
            } else {
              position.intValue
            }
          })}
        }
        case None => None
      }
    }

    /**
     * Get the shared records set
     */
  	override def getSharedRecordsSet : Option[List[(String, String, SerializableRecordSet)]] = {
  	  sharedRecordsSets
  	}

    /**
     * Return the application's input containers
     */
  	override def getApplicationInputContainer : Option[List[(String, String, List[Array[Byte]])]] = {
  	  inputContainers
  	}

    override def onContainer(id: String, containerChannelName: String, container: ReadableContainer): Unit = {
  		// Containers are written under the context path in the output-containers folder, in its
  		// mapper subfolder.
  		val containerPath = contextPath.appendPart(Constants.OUTPUT_CONTAINERS).appendPart(Constants.MAPPER)
  		log.info(s"Serialize container ${containerChannelName} with id ${id}" +
  				s"on ${containerPath.asString} - task: ${taskId}")
  		serializeMRContainer(containerPath, id, containerChannelName, container)
    }

  }
}
