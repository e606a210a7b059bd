/*
 * Runs the map side of a non-equi join on each Spark partition. Incoming rows become records under
 * the input data model, and may then be pushed through an execution stream built from properties,
 * shared data and input containers. The results come back as Rows or as key/record pairs ready for
 * sorting. Each companion entry point builds a fresh mapper and must call init before run, because
 * init loads the stream. Sort field names resolve only against the output data model that
 * preprocessDataChannel captures, so sort indexes stay None until that has run.
 */
package com.ibm.spss.afdirectors.jobs.nonequijoin

import scala.collection.JavaConversions._
import org.apache.spark.sql.Row
import org.apache.spark.broadcast.Broadcast
import com.ibm.spss.utils.Props
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.afdirectors.jobs.PartitionTask
import com.ibm.spss.dataframe.Constants
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.datamodel.DataModel
import com.qualara.analyticframework.api.container.ReadableContainer
import org.apache.log4j.Logger
import com.ibm.spss.datarecord.rec.SerializableRecordSet
import com.ibm.spss.datarecord.rec.Key
import com.qualara.analyticframework.api.pull.KeyedRecord
import com.ibm.spss.datarecord.rec.EagerRecord
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec.Direction
import com.ibm.spss.datarecord.rec.SortableRecord
import com.ibm.spss.datarecord.rec.ComparableRecord
import com.ibm.spss.exception.TaskException
import com.ibm.spss.datarecord.rec.DualSortableRecord

object NEQJoinMapper {
  
  private val log: Logger = Logger.getLogger(this.getClass())
  
  /**
   * The curried form lets the broadcasts be bound first, giving an Iterator[Row] => Iterator[Row]
   * function for each partition; each result record is translated back into a Row.
   */
  def applyRow (broadcastProps: Broadcast[Props], broadcastSharedRecordsSets: Broadcast[Option[List[(String,String,SerializableRecordSet)]]], broadcastInputContainers: Broadcast[Option[List[(String,String,List[Array[Byte]])]]]) (iter: Iterator[Row]): Iterator[Row] = {
    val mapperInstance = new NEQJoinMapper(broadcastProps.value, broadcastSharedRecordsSets.value, broadcastInputContainers.value) 
    mapperInstance.init
    mapperInstance.run(iter).map(DataRecordTranslator.toRow(_))
  }
  
  /**
   * Chooses the key once from the resolved indexes. Primary and secondary indexes give a
   * DualSortableRecord, primary alone gives a SortableRecord, and neither gives the record's own
   * key if it is a KeyedRecord, otherwise the constant Key("out"), which all unkeyed records
   * share.
   */
  def applyRecord (broadcastProps: Broadcast[Props], broadcastSharedRecordsSets: Broadcast[Option[List[(String,String,SerializableRecordSet)]]], broadcastInputContainers: Broadcast[Option[List[(String,String,List[Array[Byte]])]]]) (iter: Iterator[Row]): Iterator[(ComparableRecord,com.qualara.datarecord.Record)] = {
    val mapperInstance = new NEQJoinMapper(broadcastProps.value, broadcastSharedRecordsSets.value, broadcastInputContainers.value) 
    mapperInstance.init
    val recordIter = mapperInstance.run(iter)
    // Read after run, so these reflect whatever output model the stream has set by now; directions
    // are taken with get, so a resolved field list needs its direction property.
    val sortingIndexes = mapperInstance.sortingFieldsIndexes
    val sortDirections = mapperInstance.directions
    val secSortingIndexes = mapperInstance.secondarySortingFieldsIndexes
    val secSortDirections = mapperInstance.secondaryDirections
    recordIter.map{ rec => sortingIndexes match {
        case Some(sortIndex) => secSortingIndexes match {
          case Some(secSortIndex) => (new DualSortableRecord(new SortableRecord(rec,sortDirections.get,sortIndex),new SortableRecord(rec,secSortDirections.get,secSortIndex)), new EagerRecord(rec))
          case _ => (new SortableRecord(rec,sortDirections.get,sortIndex), new EagerRecord(rec)) 
        }     
        case _ => rec match {          
          case kr: KeyedRecord => (new Key(kr.getKey), new EagerRecord(rec))
          case _ => (new Key("out"), new EagerRecord(rec))
        }      
      }   
    }
  }
  
  class NEQJoinMapper (props:Props, sharedRecordsSets: Option[List[(String,String,SerializableRecordSet)]], inputContainers: Option[List[(String,String,List[Array[Byte]])]]) extends PartitionTask {
  
    override var fs = fileSystem(props)
  
    //properties
    val inputDataModel = new DataModel()
    var executionStream = new ExecutionStream()
    /**
     * A missing timestamp defaults to 0; a non-numeric value throws NumberFormatException here,
     * during construction.
     */
    val jobStartedTimestamp: Long = props.getString(Constants.JOB_STARTED_TIMESTAMP).getOrElse("0").toLong
    val hasReducer = props.hasProperty(Constants.EXECUTION_XML_REDUCER)
    /**
     * Each comma-separated token equal to "a" means ascending and any other token descending, so
     * "a,d,x" gives ASC, DESC, DESC.
     */
    val directions: Option[Array[Direction]] = props.getString(Constants.SORT_FILEDS_DIRECTION).map { x => x.split(",").map{ y => if(y == "a") Direction.ASC else Direction.DESC } }
    val secondaryDirections: Option[Array[Direction]] = props.getString(Constants.SEC_SORT_FILEDS_DIRECTION).map { x => x.split(",").map{ y => if(y == "a") Direction.ASC else Direction.DESC } }
    //parse payload dataModel
    props.getString(Constants.INPUT_DATA_MODEL) match {
      case Some(dataModelStr) => {
        // Fills the shared inputDataModel in place; without the property it stays empty, and run
        // converts rows against that empty model.
        inputDataModel.fromXMLString(dataModelStr)
        props.getString(Constants.INPUT_DATA_MODEL_PROPERTY_GRAPH) match {
          case Some(_) =>
          case _ =>
        }
      }
      case _ =>
    }
    /**
     * Set from the first data channel in preprocessDataChannel; getFieldIndexes returns None while
     * it is unset.
     */
    var outputDataModel:Option[DataModel] = None
    
    def sortingFieldsIndexes:Option[Array[Int]] = {
      getFieldIndexes(Constants.SORT_FILEDS_LIST)
    }
    
    def secondarySortingFieldsIndexes:Option[Array[Int]] = {
      getFieldIndexes(Constants.SEC_SORT_FILEDS_LIST)
    }
    
    override def init = {
      super.init
      //execution stream
      props.getString(Constants.EXECUTION_XML_MAPPER) match {
        case Some(executionStreamXml) => {
          executionStream.fromXMLString(executionStreamXml)
          // Shared data is added to the parsed stream first and input containers are wrapped
          // around that result; without mapper XML the stream stays empty and run passes records
          // through unchanged.
          executionStream = withInputContainers(withSharedData(executionStream, props.getString(Constants.MAPPER_SHARED_DATA_NAME),
              props.getBinary(Constants.MAPPER_SHARED_DATA_VALUE), props.getString(Constants.MAPPER_SHARED_DATA_COMPONENT)))
          log.debug("mapper ExecutionStream: " + executionStream.toXmlString)
        }
        case _ => 
      }   
    }
    
    def run(iter: Iterator[Row]): Iterator[com.qualara.datarecord.Record] = {
      // Conversion is lazy through Iterator.map, so rows are read only as the records are
      // consumed.
      val recordIter = iter.map ( DataRecordTranslator.toRecord(_,inputDataModel) )
      if (hasExecutionStream){
        // The stream's input is named after the large-dataset property, or "inputData" when it is
        // absent.
        val name = props.getString(Constants.LARGE_DATASET).getOrElse("inputData")
        drain(executionStream,recordIter,inputDataModel, name)
      }
      else recordIter
    }

    def hasExecutionStream:Boolean = {
      props.hasProperty(Constants.EXECUTION_XML_MAPPER)
    }
    
    override def getProps:Props = props
    
    /**
     * An empty channel list clears the output model. When a reducer is configured, the channels
     * and callbacks are returned untouched so the reducer does the iteration; otherwise the parent
     * class handles them.
     */
    override def preprocessDataChannel(dataChannels: List[RecordChannel], endDataCallbackd: List[() => Unit] = List()): (List[RecordChannel], List[() => Unit]) = {
      dataChannels match{
        case dc :: tail => { 
          outputDataModel = Some(dc.getDataModel())
          log.debug("Set Mapper output data model as " + dc.getDataModel().toXmlString ) 
        }
        case _ => outputDataModel = None
      }
      if(hasReducer) {//delegate iteration to reducer
        (dataChannels, endDataCallbackd)
      } else super.preprocessDataChannel(dataChannels, endDataCallbackd)
    }
    
    /**
     * Maps each comma-separated name to its position in the output model. For example, "B,A" with
     * A at 0 and B at 1 yields [1, 0]. An unknown name throws TaskException, and a missing
     * property or unset model yields None.
     */
    def getFieldIndexes(propName: String):Option[Array[Int]] = {
      val sortingFieldsNames: Option[Array[String]] = props.getString(propName).map(_.split(","))
      outputDataModel match {
        case Some(dataModel) => {
          val fields = dataModel.getFields()
          sortingFieldsNames.map{ names => 
            names.map{ name => 
              val position = fields.getFieldPos(name)
              if (position == null) throw new TaskException("Unable to find field " + name + " in output data model " + dataModel.toXmlString()) 
              position.intValue()
            } 
          }
        }
        case _ => None
      }
    }
  
    override def getSharedRecordsSet: Option[List[(String, String, SerializableRecordSet)]] = {
      sharedRecordsSets
    }
  
    override def getApplicationInputContainer: Option[List[(String, String, List[Array[Byte]])]] = {
      inputContainers
    }
    
    override def onContainer( id: String, containerChannelName: String, container: ReadableContainer) {
      // Containers are written beneath the task's context path in the output-containers area, in
      // the mapper subfolder.
      val containerPath = contextPath.appendPart(Constants.OUTPUT_CONTAINERS).appendPart(Constants.MAPPER)
      log.info("Serialize container " + containerChannelName + " with id " + id + " on " + containerPath.asString() + " - task: " + taskId)
      serializeMRContainer( containerPath,id, containerChannelName, container )
    }

  }

}
