/*
 * Runs a task-parallel plan on Spark. prepare collects data models, mapper and reducer streams and
 * shared data into a Props set and records the expected output data model in outputDM. run then
 * broadcasts the props and any shared input records and runs one partition per mapper instruction.
 * When the plan has a reduce stream, mapper key/record pairs are hash-partitioned, sorted within
 * each partition and fed to the reducer; otherwise the mapper rows are the output. The resulting
 * RDD is cached and counted to force the work, then returned as a DataFrame result together with
 * custom channel outputs and container results read from the Hadoop filesystem.
 */
package com.ibm.spss.afdirectors
package jobs
package taskparallel

import com.ibm.spss.afdirectors.jobs.JobHelpers
import com.ibm.spss.dataframe.DataFrameResult
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.datarecord.rec.{ ComparableRecord, EagerRecord, SerializableRecordSet }
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.environment.MrContext
import com.ibm.spss.utils.ExecutionUtils
import com.qualara.utilities.io.IOUtils
import com.ibm.spss.utils.Props
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.analyticframework.directorapi.{ DirectorExecutionResults, ContainersResult }
import com.qualara.analyticframework.directorapi.plans.TaskParallelPlan
import com.qualara.analyticframework.directorapi.plans.mixins.{ JobAware, JobDimension, MapperSharedData, MappersShareDataSource, ReducerSharedData }
import com.qualara.analyticframework.directorrunner.PluginProvider
import com.qualara.datamodel.DataModel
import org.apache.hadoop.fs.{ FileSystem, Path }
import org.apache.spark.HashPartitioner
import org.apache.spark.rdd.OrderedRDDFunctions
import org.apache.spark.sql.SQLContext
import org.apache.log4j.Logger
import scala.collection.JavaConversions._
import java.util.Properties
import com.qualara.datamodel.Fields
import com.qualara.datamodel.Field
import com.qualara.datamodel.Measure
import com.qualara.datamodel.Role
import com.qualara.datamodel.Storage

/**
 * Each call builds a fresh job, so mInstructions and outputDM are never shared between runs.
 */
object TaskParallelJob {
  def apply(d: DirectorWork, pluginProvider: PluginProvider)(implicit context: SQLContext): DirectorExecutionResults = {
    val taskParallelJob = new TaskParallelJob(d, pluginProvider)
    taskParallelJob.run()
  }
  class TaskParallelJob(d: DirectorWork, pluginProvider: PluginProvider)(implicit context: SQLContext) {

    val log = Logger.getLogger(TaskParallelJob.getClass)
    /**
     * Filled in run with one Instruction per mapper instruction of the plan; each becomes its own
     * Spark partition.
     */
    var mInstructions: List[Instruction] = List[Instruction]()
    val aSContext = MrContext(context)
    /**
     * Supplied implicitly to OrderedRDDFunctions so repartitionAndSortWithinPartitions can sort
     * mapper keys; it delegates to ComparableRecord.compareTo.
     */
    implicit val recordOrdering = new Ordering[ComparableRecord] {
      override def compare(a: ComparableRecord, b: ComparableRecord) = a.compareTo(b)
    }
    /**
     * Fallback output model with one typeless field "out". prepare overwrites it when there is no
     * reducer, or when the reducer input model has at least one field; otherwise it stays as is.
     */
    var outputDM: Option[DataModel] = Some(new DataModel.Builder().
      setFields(new Fields.Builder().addField(new Field("out", Measure.TYPELESS, Storage.UNKNOWN, Role.INPUT)).build()).build)

    /**
     * Props is reassigned after every set call, so each step builds on the previous result. This
     * method also sets outputDM as a side effect, and run reads outputDM only after calling
     * prepare.
     */
    private def prepare(plan: TaskParallelPlan, directorWork: DirectorWork): Props = {

      var props: Props = JobHelpers.getBasicProperties(directorWork)

      // Cluster map and reduce slot counts become the parallel task limits for both phases.
      val clusterMapSize = aSContext.mappersNo
      val clusterReduceSize = aSContext.reducersNo

      props = props.setInt(com.ibm.spss.dataframe.Constants.MAX_MAP_PARALLEL_TASKS, clusterMapSize)
      props = props.setInt(com.ibm.spss.dataframe.Constants.MAX_REDUCE_PARALLEL_TASKS, clusterReduceSize)
      //Force setting MAX_MAP_PARALLEL_TASKS and MAX_REDUCE_PARALLEL_TASKS for TP as well
      plan match {
        case jobAware: JobAware => {
          val jobAwareProps = new Properties()
          jobAwareProps.setProperty(com.ibm.spss.dataframe.Constants.MAX_MAP_PARALLEL_TASKS, String.valueOf(clusterMapSize));
          jobAwareProps.setProperty(com.ibm.spss.dataframe.Constants.MAX_REDUCE_PARALLEL_TASKS, String.valueOf(clusterReduceSize));
          jobAware.setProperties(jobAwareProps);
        }
        case _ =>
      }

      val inputDataModel = directorWork.getInputDataModel
      // mapper input data model
      if (inputDataModel != null) {
        props = props.setString(com.ibm.spss.dataframe.Constants.INPUT_DATA_MODEL, inputDataModel.toXmlString)

        // pass the location of the input data model's property graph
        if (inputDataModel.getMetaGraphBuilder != null) {
          // The property graph location is passed only when the builder is LocationAware; any
          // other builder adds nothing.
          inputDataModel.getMetaGraphBuilder match {
            case g: com.qualara.utilities.io.LocationAware => props = props.setString(com.ibm.spss.dataframe.Constants.INPUT_DATA_MODEL_PROPERTY_GRAPH, g.getLocation)
            case _ =>
          }
        }
      }

      // pass in the mapper stream
      val mapperStream = plan.getMapStream
      if (mapperStream != null) {
        val mapperStreamStr = mapperStream.toXmlString
        log.debug("Mapper stream: " + mapperStreamStr)
        props = props.setString(com.ibm.spss.dataframe.Constants.EXECUTION_XML_MAPPER, mapperStreamStr)
        if (mapperStream.getName != null) {
          props = props.setString(com.ibm.spss.dataframe.Constants.MAPPER_EXECUTION_NAME, mapperStream.getName)
        }

        plan match {
          // Shared mapper data is added only when a mapper stream exists. The value is stored as
          // raw bytes and the target component as "moduleId:componentId", e.g. "m1:c2".
          case msd: MapperSharedData => {

            val mapperSharedData = msd.getMapperSharedData()
            if (mapperSharedData != null) {
              props = props.setString(com.ibm.spss.dataframe.Constants.MAPPER_SHARED_DATA_NAME, mapperSharedData._1)
              props = props.setBinary(com.ibm.spss.dataframe.Constants.MAPPER_SHARED_DATA_VALUE, IOUtils.toRawBytes(mapperSharedData._2))

              val comp = msd.getMapperTargetComponent()
              props = props.setString(com.ibm.spss.dataframe.Constants.MAPPER_SHARED_DATA_COMPONENT, comp.getModuleId() + ":" + comp.getComponentId())
            }

          }
          case _ =>
        }
      }
      // Derives the mapper output model from the input model and the mapper stream; the result may
      // be None.
      val mapperOutputDataModel = ExecutionUtils.getExecutionDataModel(
        inputDataModel,
        containers = None,
        recordChannels = None,
        mapperStream)

      val reducerStream = plan.getReduceStream

      // Without a reducer, the mapper output model is the job's output model, even when it is
      // None.
      if (reducerStream == null) {
        outputDM = mapperOutputDataModel
      } else {
        val reducerStreamStr = reducerStream.toXmlString
        log.debug("Reducer stream: " + reducerStreamStr)
        props = props.setString(com.ibm.spss.dataframe.Constants.EXECUTION_XML_REDUCER, reducerStreamStr)
        mapperOutputDataModel match {
          case Some(reducerinputDataModel) => {
            props = props.setString(com.ibm.spss.dataframe.Constants.INPUT_DATA_MODEL_REDUCER, reducerinputDataModel.toXmlString)
            // A reducer input model with zero fields leaves outputDM at its earlier value instead
            // of deriving a reducer output model.
            if (reducerinputDataModel.getFields.getNumberOfFields > 0) {
              outputDM = ExecutionUtils.getExecutionDataModel(
                reducerinputDataModel,
                containers = None,
                recordChannels = None,
                reducerStream)
            }
            if (reducerStream.getName != null) {
              props = props.setString(com.ibm.spss.dataframe.Constants.REDUCER_EXECUTION_NAME, reducerStream.getName)
            }
          }
          // With no mapper output model, neither the reducer input model nor the reducer name is
          // set.
          case None =>
        }

        // Reducer shared data is set regardless of whether a mapper output model was found.
        plan match {
          case rsd: ReducerSharedData => {
            val reducerSharedData = rsd.getReducerSharedData()
            if (reducerSharedData != null) {
              props = props.setString(com.ibm.spss.dataframe.Constants.REDUCER_SHARED_DATA_NAME, reducerSharedData._1)

              props = props.setBinary(com.ibm.spss.dataframe.Constants.REDUCER_SHARED_DATA_VALUE, IOUtils.toRawBytes(reducerSharedData._2))

              val comp = rsd.getReducerTargetComponent()
              props = props.setString(com.ibm.spss.dataframe.Constants.REDUCER_SHARED_DATA_COMPONENT, comp.getModuleId() + ":" + comp.getComponentId())
            }
          }
          case _ =>
        }
      }
      props
    }

    /**
     * Returns None unless the plan is MappersShareDataSource. Otherwise it returns shared channel
     * record sets from the map stream, followed by the first input result's rows as a record set
     * tagged ("application", "SharedDataSource").
     */
    private def inputData(): Option[List[(String, String, SerializableRecordSet)]] = {

      val plan = d.getExecutionPlan().asInstanceOf[TaskParallelPlan]
      plan match {
        case _: MappersShareDataSource => { // need to broad cast input records.
          var output = List[(String, String, SerializableRecordSet)]()
          val data = d.getData()
          val inputData = if (data != null && data.iterator().hasNext()) {
            val dfRes = d.getData().iterator().next().asInstanceOf[DataFrameResult]
            val dataModel = dfRes.asRecordChannel.getDataModel
            val dmStr = dataModel.toXmlString
            // collect pulls every input row to the driver before it is broadcast to all mapper
            // tasks.
            val inputRecordList = dfRes.df.collect()
            log.debug("Record to broadcast : " + inputRecordList.length)
            val recordsList = inputRecordList.map { x => new EagerRecord(DataRecordTranslator.toRecord(x, dataModel)) }
            ("application", "SharedDataSource", new SerializableRecordSet(recordsList, dmStr))
          } else null

          // output holds exactly one element: the tuple, or null when there was no input data.
          output ::= inputData

          JobHelpers.getSharedChannelRecordSet(plan.getMapStream()) match {
            case Some(sharedSet) => Some(sharedSet ::: output)
            case None => Some(output)
          }
        }
        case _ => None

      }
    }

    def run(): DirectorExecutionResults = {

      val plan = d.getExecutionPlan().asInstanceOf[TaskParallelPlan]
      val props = prepare(plan, d)

      //parallelize mapper macros
      val instr = plan.getMapperInstructions
      // The plan gives a pair of (instruction name, instructions), and every Instruction carries
      // the same name.
      val mPlanInstructions = instr._2
      val instructionName = instr._1
      log.debug("Execute TP plan with " + mPlanInstructions.size + " instructions")
      this.mInstructions = mPlanInstructions.map { new Instruction(instructionName, _) }.toList

      // Props and input records are broadcast once, so each task reads them instead of receiving a
      // copy with every closure.
      val properties = context.sparkContext.broadcast(props)
      val data = context.sparkContext.broadcast(inputData())

      val broadcastMapperInputContainers = context.sparkContext.broadcast(JobHelpers.getApplicationInputContainersListAsRow(plan.getMapStream()))

      // The slice count equals the instruction count, so each partition holds one instruction; for
      // example, 8 instructions give 8 mapper tasks.
      val parallelRDD = context.sparkContext.parallelize(this.mInstructions, this.mInstructions.size)
      val reducerStream = plan.getReduceStream
      // Base path is CONTEXT_PATH, or "/tmp" when it is missing, plus OUTPUT_CONTAINERS. MAPPER or
      // REDUCER is appended below, depending on which phase produces the output.
      var outputContainersPath = props.getString(com.ibm.spss.dataframe.Constants.CONTEXT_PATH).getOrElse("/tmp") + "/" + com.ibm.spss.dataframe.Constants.OUTPUT_CONTAINERS

      // The RDD is cached because count triggers the work and the DataFrame reads the same RDD
      // again. close on the result releases it.
      val outputRdd = {
        if (reducerStream == null) {
          log.debug("TP has only map phase")
          outputContainersPath += "/" + com.ibm.spss.dataframe.Constants.MAPPER
          // applyRow emits output rows directly, so no shuffle takes place.
          parallelRDD mapPartitions (TaskParallelMapper.applyRow(properties, data, broadcastMapperInputContainers)) // no reducer
        } else {
          import org.apache.spark.SparkContext._
          // A positive reducer hint from a JobDimension plan wins. A null, zero or negative hint,
          // or a plan without hints, falls back to the cluster reducer count.
          val reducersNo = plan match {
            case hint: JobDimension =>
              hint.getNumReducersHint match {
                case x: java.lang.Integer if x > 0 =>
                  log.debug("Setting number of reducers: " + x)
                  x.toInt
                case _ => aSContext.reducersNo
              }
            case _ => aSContext.reducersNo
          }

          val brodcastSharedReduceRecords = context.sparkContext.broadcast(JobHelpers.getSharedChannelRecordSet(plan.getReduceStream()))
          val broadcastReducerInputContainers = context.sparkContext.broadcast(JobHelpers.getApplicationInputContainersListAsRow(plan.getReduceStream()))

          // applyRecord emits (key, record) pairs, which are then shuffled to the reducers.
          val mapperResult = parallelRDD mapPartitions (TaskParallelMapper.applyRecord(properties, data, broadcastMapperInputContainers))
          // Hash-partitions the pairs into reducersNo partitions and sorts each one by
          // recordOrdering, so every reducer task sees equal keys next to each other.
          val mapperResultFinal = new OrderedRDDFunctions[ComparableRecord, com.qualara.datarecord.Record, (ComparableRecord, com.qualara.datarecord.Record)](mapperResult)
            .repartitionAndSortWithinPartitions(new HashPartitioner(reducersNo))
          outputContainersPath += "/" + com.ibm.spss.dataframe.Constants.REDUCER
          mapperResultFinal mapPartitions (TaskParallelReducer.apply(properties, brodcastSharedReduceRecords, broadcastReducerInputContainers))
        }
      }.cache()

      // trigger computation
      outputRdd.count()

      // Defaults to "data" unless a stored output model is found under the context path, in which
      // case its channel name is used.
      var outputChannelName = "data"
      val outputDataModel = JobHelpers.computeOutputDataModel(context, d.getContextPath()) match {
        case Some(outputDataTpl) => outputChannelName = outputDataTpl._1; Some(outputDataTpl._2)
        case None => outputDM
      }

      // A DUMMY_NAME model stands in only when neither a stored model nor outputDM is available,
      // for example with no reducer and no mapper output model.
      val oDataModel = outputDataModel.getOrElse(new DataModel.Builder().
        setFields(new Fields.Builder().addField(new Field("DUMMY_NAME", Measure.TYPELESS, Storage.UNKNOWN, Role.INPUT)).build()).build)
      var results = List[DirectorExecutionResults.Result]()
      log.info("Output data model used in Task Parallel" + oDataModel.toXmlString)

      // The schema comes from the chosen model, so the RDD's rows must match its fields.
      val outDF = context.createDataFrame(outputRdd, oDataModel.toSchema)
      val outputResult = new DataFrameResult(outDF) {
        location = outputChannelName
        // Closing the result unpersists the cached RDD without blocking.
        override def close(): Unit = outputRdd.unpersist(false)
      }
      results ::= outputResult

      {
        // Custom channel outputs live under the "channels" folder of the context path; each one is
        // prepended as its own result.
        val chResults = new Path(d.getContextPath().appendPart("channels").asString())
        val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
        val customDataChannels = JobHelpers.customOutputChannels(fs, chResults)
        if (customDataChannels.size > 0) {
          log.warn("Custom channels outputs " + customDataChannels.size)
          customDataChannels.foreach { x => results ::= new com.ibm.spss.afdirectors.jobs.DataChannelResult(x) }

        }

      }

      // Container results go in front, so the final order is: containers, custom channels, then
      // the main DataFrame result.
      val containersResults = getContainersResults(outputContainersPath)
      results = containersResults ::: results

      new DirectorExecutionResults(seqAsJavaList(results))
    }
    /**
     * Reads container results from the filesystem given by the Spark Hadoop configuration, under
     * the given path.
     */
    def getContainersResults(containersPath: String): List[ContainersResult] = {

      val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
      JobHelpers.getContainersResults(fs, new Path(containersPath))

    }

  }

}
