/*
 * Runs a non-equi join as a Spark job over two inputs. prepare sorts the inputs into a large
 * branch and a small branch and packs the plan's mapper and reducer streams, data models and
 * shared data into properties. run then loads the whole small branch into memory and broadcasts
 * it, with those properties, to NEQJoinMapper over each partition of the large branch. An optional
 * NEQJoinReducer pass follows, working partition by partition. The results are the joined
 * DataFrame, any custom channels and any container outputs found under the job's context path.
 */
package com.ibm.spss.afdirectors.jobs.nonequijoin

import com.ibm.spss.afdirectors.jobs.{ DataChannelResult, JobHelpers }
import com.ibm.spss.dataframe.{ DFRecordIterator, DataFrameResult }
import com.ibm.spss.datarecord.rec.EagerRecord
import com.ibm.spss.datarecord.rec.SerializableRecordSet
import com.ibm.spss.environment.MrContext
import com.ibm.spss.utils.{ ExecutionUtils, Props ⇒ DFProps }
import com.ibm.spss.utils.ExecutionUtils.EmptyApplicationRecordChannel
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.directorapi.plans.NonEquiJoinPlan
import com.qualara.analyticframework.directorapi.plans.mixins.MapperSharedData
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.analyticframework.directorapi.DirectorExecutionResults
import org.apache.log4j.Logger
import com.qualara.analyticframework.directorrunner.PluginProvider
import org.apache.spark.sql.{ DataFrame, SQLContext }
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.datamodel.{ DataModel, Field, Fields, Measure, Role, Storage }
import org.apache.hadoop.fs.{ FileSystem, Path }
import com.qualara.utilities.io.{ IOUtils, LocationAware }
import com.ibm.spss.utils.TraversableImplicits._

import scala.collection.JavaConversions._

object NonEquiJoinJob {

  val log = Logger.getLogger(getClass)

  /**
   * Builds a fresh job for each call and runs it once.
   */
  def apply(d: DirectorWork, pluginProvider: PluginProvider)(implicit context: SQLContext): DirectorExecutionResults = new NonEquiJoinJob(d, pluginProvider).run()

  /**
   * Its mutable fields are filled by prepare and then read by run and smallBranchRecords, so
   * prepare must finish before either of them uses the fields.
   */
  class NonEquiJoinJob(d: DirectorWork, pluginProvider: PluginProvider)(implicit context: SQLContext) {

    import com.ibm.spss.dataframe.{ Constants ⇒ Const }

    val aSContext = MrContext(context)
    /**
     * Holds the last input whose branch is not the large set, so with three inputs the last
     * non-large one seen wins.
     */
    var smallBranchData: (String, Result) = null // (branch name, result)
    var largeBranchData: (String, Result) = null // (branch name, result)
    var mapperStream: ExecutionStream = null
    /**
     * Holds the reducer's derived output model from prepare; run overwrites it when a model can be
     * computed from the context path.
     */
    var outputDataModel: Option[DataModel] = None

    private def prepare(plan: NonEquiJoinPlan, directorWork: DirectorWork): DFProps = {

      var props: DFProps = JobHelpers.getBasicProperties(directorWork)

      val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
      val jobContextPath = new Path(d.getContextPath.asString())
      // The job's context path is removed when the filesystem is closed, so the files written
      // there during the job are temporary.
      fs.deleteOnExit(jobContextPath)

      //Setting the mapper shared data
      plan match {
        case mappershared: MapperSharedData ⇒
          val mapperSharedData = mappershared.getMapperSharedData
          // The three shared-data properties are set only when the plan carries shared data; the
          // shared value is stored as raw serialized bytes.
          if (mapperSharedData != null) {
            val shareName = mapperSharedData._1
            props = props.setString(Const.MAPPER_SHARED_DATA_NAME, shareName)
            props = props.setBinary(Const.MAPPER_SHARED_DATA_VALUE, IOUtils.toRawBytes(mapperSharedData._2)) //Serializable broadcast
            val comp = mappershared.getMapperTargetComponent
            props = props.setString(Const.MAPPER_SHARED_DATA_COMPONENT, s"${comp.getModuleId}:${comp.getComponentId}")
          }

        case _ ⇒
        //do nothing
      }

      /* Setting the inputs*/
      for (result ← directorWork.getData) {
        var branch = result.getLocation()
        // For example, an input at iteration 3 becomes branch "director.input.3", and that name is
        // the one compared with the large set below.
        if (result.getIteration() != -1) { // iterated inputs are named by their iteration
          branch = s"director.input.${result.getIteration()}"
        }

        if (branch.equals(plan.getLargeSet())) {
          largeBranchData = (branch, result)
          props = props.setString(Const.LARGE_DATASET, branch)
        } else {
          smallBranchData = (branch, result)
        }
      }

      //Setting the mapper xml
      if (plan.getMapStreams() != null && plan.getMapStreams().size() > 0) {

        // Only the first map stream is used, even when the plan has several.
        mapperStream = plan.getMapStreams().toList(0)
        val mapperStreamStr = mapperStream.toXmlString()
        log.debug("Mapper stream: " + mapperStreamStr)
        props = props.setString(Const.EXECUTION_XML_MAPPER, mapperStreamStr)
        val name = mapperStream.getName
        if (name != null) {
          props = props.setString(Const.MAPPER_EXECUTION_NAME, name)
        }
      }

      val inputDataModel = directorWork.getInputDataModel
      props = props.setString(Const.INPUT_DATA_MODEL, inputDataModel.toXmlString)

      // The property graph location is recorded only when the builder is LocationAware; other
      // builders are left out.
      if (inputDataModel.getMetaGraphBuilder != null) {
        inputDataModel.getMetaGraphBuilder match {
          case locationAware: LocationAware ⇒
            props = props.setString(Const.INPUT_DATA_MODEL_PROPERTY_GRAPH, locationAware.getLocation)
          case _ ⇒
        }
      }

      val reducerStream = plan.getReduceStream
      if (reducerStream != null) {
        val reducerStreamStr = reducerStream.toXmlString()
        log.debug("Reducer stream: " + reducerStreamStr)
        props = props.setString(Const.EXECUTION_XML_REDUCER, reducerStreamStr)

        // These channels carry only each branch's data model and name, so the mapper output model
        // can be derived without reading any records.
        val inputRC = Some(List((null, new EmptyApplicationRecordChannel(smallBranchData._2.asRecordChannel.getDataModel, smallBranchData._1)),
          (null, new EmptyApplicationRecordChannel(largeBranchData._2.asRecordChannel.getDataModel, largeBranchData._1))))
        val mapperOutputDataModel = ExecutionUtils.getExecutionDataModel(inputDataModel, None,
          inputRC, mapperStream)

        mapperOutputDataModel match {
          case Some(reducerinputDataModel) ⇒
            val rDM = reducerinputDataModel.toXmlString
            log.debug(s"Mapper output DM: $rDM")
            props = props.setString(Const.INPUT_DATA_MODEL_REDUCER, rDM)

            //Just in case blank dataModel
            if (reducerinputDataModel.getFields.getNumberOfFields > 0) {
              outputDataModel = ExecutionUtils.getExecutionDataModel(reducerinputDataModel, None, None, reducerStream)
            }
            val name = reducerStream.getName
            if (name != null) {
              props = props.setString(Const.REDUCER_EXECUTION_NAME, reducerStream.getName)
            }

          case None ⇒
        }
      }

      props
    }

    def run(): DirectorExecutionResults = {
      //Always 2 inputs
      val plan = d.getExecutionPlan.asInstanceOf[NonEquiJoinPlan]
      val director = d.getDirector()

      val props = prepare(plan, d)
      val desc = director.getDescriptor()
      val name = desc.getModuleId() + ":" + desc.getDirectorId()

      //Broadcast Properties
      val broadcastProps = context.sparkContext.broadcast(props)

      // The list holds the small branch's records first, followed by any shared channel records of
      // the mapper stream.
      val sharedRecords: Option[List[(String, String, SerializableRecordSet)]] = Some(smallBranchRecords ::: JobHelpers.getSharedChannelRecordSet(mapperStream).getOrElse(List()))
      val brodcastSharedMapRecords = context.sparkContext.broadcast(sharedRecords)
      val broadcastMapperInputContainers = context.sparkContext.broadcast(JobHelpers.getApplicationInputContainersListAsRow(mapperStream))

      // A large branch that is already a DataFrame is used directly; otherwise getBranchDF
      // converts it.
      val neqDf = largeBranchData match { case (branch, x: DataFrameResult) ⇒ x.df; case _ ⇒ getBranchDF(largeBranchData._2) }
      // The path defaults to "/tmp" when CONTEXT_PATH is unset. It later gains a mapper or reducer
      // suffix that decides where container results are read from.
      var outputContainersPath = props.getString(Const.CONTEXT_PATH).getOrElse("/tmp") + "/" + Const.OUTPUT_CONTAINERS

      val reducerStream = plan.getReduceStream()
      // With no reducer, applyRow emits output rows directly. With a reducer, applyRecord emits
      // records that NEQJoinReducer consumes one mapper partition at a time, with no shuffle
      // between the two steps.
      val outputRDD = if (reducerStream == null) {
        outputContainersPath = outputContainersPath + "/" + Const.MAPPER
        neqDf.rdd.mapPartitions(NEQJoinMapper.applyRow(broadcastProps, brodcastSharedMapRecords, broadcastMapperInputContainers)(_))
      } else {
        val mapperResultFinal = neqDf.rdd.mapPartitions(NEQJoinMapper.applyRecord(broadcastProps, brodcastSharedMapRecords, broadcastMapperInputContainers)(_))

        val brodcastSharedReduceRecords = context.sparkContext.broadcast(JobHelpers.getSharedChannelRecordSet(plan.getReduceStream()))
        val broadcastReducerInputContainers = context.sparkContext.broadcast(JobHelpers.getApplicationInputContainersListAsRow(plan.getReduceStream()))
        outputContainersPath = outputContainersPath + "/" + Const.REDUCER
        mapperResultFinal.mapPartitions(NEQJoinReducer(broadcastProps, brodcastSharedReduceRecords, broadcastReducerInputContainers)(_))
      }

      // The count forces the job to run before the output model, channels and containers are read
      // from the context path. The cache keeps that computation for outputDF, and close releases
      // it.
      val count = outputRDD.cache().count
      log.debug(s"NEQ joined $count records")

      var outputChannelName = name
      // A model computed from the context path takes precedence over the one derived in prepare,
      // and its channel name replaces the director name.
      val outputChannelAndDM = JobHelpers.computeOutputDataModel(context, d.getContextPath)
      outputChannelAndDM match {
        case Some(outputDataTpl) ⇒ {
          outputDataModel = Some(outputDataTpl._2)
          outputChannelName = outputDataTpl._1
        }
        case None ⇒ log.debug("Unable to get output data model. Try using precomputed info")
      }

      // When no model is known, the output gets a placeholder schema with a single typeless field.
      val oDataModel = this.outputDataModel.getOrElse(new DataModel.Builder()
        .setFields(new Fields.Builder().addField(new Field("DUMMY_NAME", Measure.TYPELESS, Storage.UNKNOWN, Role.INPUT)).build()).build())

      var results: List[Result] = List()
      val outputDF = context.createDataFrame(outputRDD, oDataModel.toSchema)
      // Closing this result unpersists the cached RDD, blocking until its blocks are removed.
      results = new DataFrameResult(outputDF) {
        override def close(): Unit = {
          outputRDD.unpersist(true)
        }
        location = outputChannelName
      } :: results

      //Additional outputs
      val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
      val chResults = new Path(d.getContextPath.appendPart("channels").asString())
      val customDataChannels = JobHelpers.customOutputChannels(fs, chResults)
      if (customDataChannels.size > 0) {
        log.warn("Multimpe channels outputs")
        for (channel ← customDataChannels) {
          results = new DataChannelResult(channel) :: results
        }
      }

      val containersResults = getContainersResults(outputContainersPath)
      // Because each addition is prepended, the final order is containers, then the custom
      // channels in reverse order, then the main output.
      results = containersResults ::: results
      new DirectorExecutionResults(results)
    }

    /**
     * Reads whatever container outputs the mapper or reducer left under the given path.
     */
    def getContainersResults(containersPath: String) = {
      val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
      JobHelpers.getContainersResults(fs, new Path(containersPath))
    }

    /**
     * Get dataset as DataFrame associated with supplied branch.  If branch is an internal
     * spark data structure, retrieve it directly otherwise load into a DataFrame as usual.
     *
     * @param branch
     * @return instance of DataFrame for the supplied branch
     */
    def getBranchDF(branch: Result): DataFrame = {

      // Resolution order: an existing DataFrameResult; otherwise the DataFrame behind a
      // DFRecordIterator; otherwise the record channel converted with rcToDf.
      branch match {
        case x: DataFrameResult ⇒ x.df
        case _ ⇒ {
          branch match {
            case _ if (null != branch) ⇒ {
              val rcIter = branch.asRecordChannel.getRecordIterator
              rcIter match {
                case dfd: DFRecordIterator ⇒ dfd.getDataFrame
                case _ ⇒ ExecutionUtils.rcToDf(branch.asRecordChannel, 2, context)
              }
            }
            case _ ⇒ ???
          }
        }
      }

    }

    /**
     * Reads the entire small branch into memory. Prepending each record leaves the list in reverse
     * order of reading. The records are wrapped as one set keyed by the mapper stream's first
     * start node and the channel name, with the data model as XML.
     */
    private def smallBranchRecords: List[(String, String, SerializableRecordSet)] = {
      val recordChannel = smallBranchData._2.asRecordChannel
      val dataModel = recordChannel.getDataModel
      var recordsList = List[EagerRecord]()
      val recIterator = recordChannel.getRecordIterator
      for (rec ← recIterator.toIterator()) {
        val record = EagerRecord(rec)
        recordsList ::= record
      }
      log.debug(s"The small branch has ${recordsList.size} records")
      List((mapperStream.getDataConnections.getStartNodes.iterator.next, recordChannel.getName, new SerializableRecordSet(recordsList.toArray, dataModel.toXmlString)))
    }
  }
}
