/*
 * Runs a two-input join as a Spark job for one director work item. The companion's apply builds a
 * JoinJob and calls run. run first calls prepare, which collects job properties and fills
 * branchData with one DataFrame per input. It then joins the first two branches on the condition
 * built by byColumns and optionally keeps only the plan's output fields. It returns the joined
 * frame as a result whose close unpersists it, with any container results found under the context
 * path ahead of it. plan and branchData are mutable fields set during run, so byColumns only works
 * after run has assigned plan and prepare has filled branchData.
 */
package com.ibm.spss.afdirectors.jobs.join

import scala.collection.immutable.List
import scala.collection.JavaConversions._
import org.apache.spark.sql.SQLContext
import com.qualara.analyticframework.directorrunner.PluginProvider
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.utilities.io.LocationAware
import com.qualara.datamodel.DataModel
import com.qualara.analyticframework.directorapi.plans.mixins.MapperSharedData
import com.ibm.spss.utils.Props
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.ibm.spss.afdirectors.jobs.JobHelpers
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan
import com.ibm.spss.dataframe.DataFrameResult
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.Column
import com.ibm.spss.dataframe.Constants
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.fs.Path
import org.apache.log4j.Logger
import com.ibm.spss.environment.MrContext
import com.qualara.utilities.io.IOUtils
import com.ibm.spss.dataframe.DFRecordIterator
import com.ibm.spss.utils.ExecutionUtils
import com.qualara.analyticframework.directorapi.ContainersResult

object JoinJob {

  val log: Logger = Logger.getLogger(this.getClass)

  /**
   * Each call builds a fresh JoinJob, so its mutable state is never shared between work items.
   */
  def apply(d: DirectorWork, pluginProvider: PluginProvider)(implicit context: SQLContext): DirectorExecutionResults = {
    val joinJob : JoinJob = new JoinJob(d, pluginProvider)
    joinJob.run
  }
  
  class JoinJob(d: DirectorWork, pluginProvider: PluginProvider)(implicit context: SQLContext) {
    
    var outputDataModel: Option[DataModel] = None
    val aSContext = MrContext(context)
    /**
     * Keyed by the result's location, or by "director.input.<iteration>" for iterated inputs. A
     * later result with the same key replaces the earlier one.
     */
    var branchData = Map[String, DataFrame]()
    var mapperStream : ExecutionStream = null
    var plan : JoinExecutionPlan  = null
    
    private def prepare(plan: JoinExecutionPlan, directorWork: DirectorWork): Props = {
      var props: Props = JobHelpers.getBasicProperties(directorWork)
      
      val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
      
      val jobContextPath  = new Path(d.getContextPath.asString)
      // Marks the work item's context path for deletion when the filesystem is closed.
      fs.deleteOnExit(jobContextPath)
      
      plan match {
        // Only plans mixing in MapperSharedData add properties: the share name, its value as raw
        // bytes, and the target as "moduleId:componentId". A null shared-data pair adds nothing.
        case msd: MapperSharedData =>
          val mapperSharedData = msd.getMapperSharedData();
          if (mapperSharedData != null) {
            val shareName: String = mapperSharedData._1
            props = props.setString(Constants.MAPPER_SHARED_DATA_NAME, shareName)
            props = props.setBinary(Constants.MAPPER_SHARED_DATA_VALUE, IOUtils.toRawBytes(mapperSharedData._2))
            
            val comp = msd.getMapperTargetComponent()
            props = props.setString(Constants.MAPPER_SHARED_DATA_COMPONENT, comp.getModuleId() + ":" + comp.getComponentId())
          }
        case _ =>  // Do nothing
      }      
      
      for(result <- directorWork.getData){
        var branch = result.getLocation
        
         // -1 keeps the location as the key; iteration 3, for example, gives the key
         // "director.input.3".
         if (result.getIteration != -1) {
             branch = "director.input." + result.getIteration
         }
         branchData += branch -> getBranchDF(result)
      }
      
      if (plan.getMapStreams() != null && plan.getMapStreams.size() > 0) {
        // only the first mapper stream is used
        mapperStream = plan.getMapStreams.toList(0)
        val mapperStreamStr: String = mapperStream.toXmlString
        log.debug("Mapper stream: " + mapperStreamStr)

        props = props.setString(Constants.EXECUTION_XML_MAPPER, mapperStreamStr)
        val name: String = mapperStream.getName
        if (name != null) {
          props = props.setString(Constants.MAPPER_EXECUTION_NAME, name)
        }
      }
      

      val inputDataModel: DataModel = directorWork.getInputDataModel
      props = props.setString(Constants.INPUT_DATA_MODEL, inputDataModel.toXmlString)
      // The graph location property is set only when the builder is LocationAware; other builders
      // are ignored.
      if (inputDataModel.getMetaGraphBuilder != null) {
        val metaGraphBuilder = inputDataModel.getMetaGraphBuilder
        metaGraphBuilder match {
          case metaGraphBuilder: LocationAware =>
            props = props.setString(Constants.INPUT_DATA_MODEL_PROPERTY_GRAPH, metaGraphBuilder.getLocation)
          case _ => // OK
        }         
      }

      props
    }
    
    /**
     * Takes a DataFrameResult's frame directly. Otherwise it reuses the frame behind a
     * DFRecordIterator, or converts the record channel with ExecutionUtils.rcToDf.
     */
    def getBranchDF(branch: DirectorExecutionResults.Result): DataFrame = {
      branch match {
        case branch: DataFrameResult =>
          branch.df
        case null => ???
        case _ =>
          val rcIter = branch.asRecordChannel.getRecordIterator()
          if (rcIter.isInstanceOf[DFRecordIterator]) {
            rcIter.asInstanceOf[DFRecordIterator].getDataFrame
          } else {
            ExecutionUtils.rcToDf(branch.asRecordChannel, 2, context)
          }
      }
    }

    
    /**
     * ANDs one null-safe equality (<=>, where null matches null) per matching-field pair, taking
     * each column from the branch named by its source. Pairs (a.id, b.id) and (a.k, b.k) give
     * (a.id <=> b.id) && (a.k <=> b.k). With no pairs it returns null, and an unknown source name
     * throws from Option.get.
     */
    def byColumns(): Column = {
      val matchingFields = plan.getMatchingFields
      var expression: Column = null
      for (i <- matchingFields.toList) {
        val leftFieldName: String = i.getLeftField.getFieldName
        val leftFieldSource: String = i.getLeftField.getSourceName

        val rightFieldName: String = i.getRightField.getFieldName
        val rightFieldSource: String = i.getRightField.getSourceName

        if (expression == null) {
          expression = branchData.get(leftFieldSource).get(leftFieldName) <=> branchData.get(rightFieldSource).get(rightFieldName)
        } else {
          expression = expression && (branchData.get(leftFieldSource).get(leftFieldName) <=> branchData.get(rightFieldSource).get(rightFieldName))
        }
      }

      return expression
    }
    
    def run(): DirectorExecutionResults = {
      
      // Must be assigned before prepare and byColumns, which read this field.
      this.plan = d.getExecutionPlan.asInstanceOf[JoinExecutionPlan]     
  
      val director = d.getDirector
      val props = prepare(plan, d)
      val desc = director.getDescriptor
      val name: String = desc.getModuleId + ":" + desc.getDirectorId
      val propsBcast = context.sparkContext.broadcast(props)
      // Left and right are the first two entries in the Map's iteration order. With fewer than two
      // branches, the indexing below throws.
      val branchesList = branchData.toList

      val left = branchesList(0)._1
      val right = branchesList(1)._1

      val leftDf = branchesList(0)._2
      val rightDf = branchesList(1)._2
      
      // if output == null return complete join (all fields from both sources)    
      var joinOutputDF: DataFrame = null
      if (plan.getOutputFields == null) {
        joinOutputDF = leftDf.join(rightDf, byColumns)
      } else {
        // Flattens the map of source name to field names into columns from the matching branch
        // frames. An empty result falls back to the full join.
        var selectCol: Array[Column] = plan.getOutputFields.entrySet().toSeq.map( v => v.getValue.map(v1 => branchData.get(v.getKey).get(v1))).flatten.toArray
        if (selectCol.isEmpty) {
          joinOutputDF = leftDf.join(rightDf, byColumns)
        } else {
          joinOutputDF = leftDf.join(rightDf, byColumns).select(selectCol: _*)
        }
      }

      // Caching happens only with debug logging on; the close override below releases it.
      if (log.isDebugEnabled) {
        val count: Long = joinOutputDF.cache.count
        log.debug("Joined " + count + " records")        
      }
   

      var results : List[Result] = List()
      
      // Make sure we release the cached DF that's associated with this result
      results ::=  new DataFrameResult(joinOutputDF) {
        // The result is located under "moduleId:directorId" taken from the director descriptor.
        location = name
        override def close(): Unit = joinOutputDF.unpersist(true)
      }
      
      // Falls back to /tmp when CONTEXT_PATH is missing from the properties.
      val outputContainersPath = props.getString(Constants.CONTEXT_PATH).getOrElse("/tmp") + "/" + Constants.OUTPUT_CONTAINERS
      // Prepending puts the container results before the join result in the returned list.
      results :::= getContainersResults(outputContainersPath)      
      new DirectorExecutionResults(results)
    }
    
    /**
     * Opens the filesystem from the Spark Hadoop configuration and leaves the scan of the path to
     * JobHelpers.
     */
    def getContainersResults(containersPath: String): List[ContainersResult] = {
      val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
      JobHelpers.getContainersResults(fs, new Path(containersPath))
    }    
  }
}
