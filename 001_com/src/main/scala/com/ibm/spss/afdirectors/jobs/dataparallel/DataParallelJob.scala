/*
 * Runs a data-parallel job on Spark: each input partition is mapped, and when reducers are wanted
 * the mapped key/record pairs are repartitioned, sorted within partitions and reduced. run() first
 * calls prepare, which gathers the sort specs, shared data, stream XML, data models, cluster sizes
 * and Hadoop settings into one Props that is broadcast to every task. prepare also sets
 * outputDataModel and hasSortingFields, which run reads later to pick the partitioner and build
 * the output schema. After forcing computation, run returns the cached main DataFrame plus any
 * channel and container results found under the job's context path.
 */
package com.ibm.spss.afdirectors.jobs.dataparallel

import java.util.Date

import com.ibm.spss.afdirectors.jobs.{DataChannelResult, JobHelpers, JobInfo}
import com.ibm.spss.dataframe.{Constants, DataFrameResult}
import com.ibm.spss.datamodel.implicits.DataModelImplicits
import com.ibm.spss.datarecord.rec.ComparableRecord
import com.ibm.spss.environment.MrContext
import com.ibm.spss.utils.{ExecutionUtils, Props}
import com.qualara.analyticframework.api.stream.ExecutionStream
import com.qualara.analyticframework.directorapi._
import com.qualara.analyticframework.directorapi.plans._
import com.qualara.analyticframework.directorapi.plans.mixins._
import com.qualara.analyticframework.directorrunner.PluginProvider
import com.qualara.analyticframework.directorrunner.state.DirectorWork
import com.qualara.datamodel.{DataModel, Fields, Measure, Role, Storage, Field => AframeWorkField}
import com.qualara.datarecord.Record
import com.qualara.utilities.io.{IOUtils, LocationAware}
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.log4j.Logger
import org.apache.spark.sql.SQLContext
import org.apache.spark.HashPartitioner
import org.apache.spark.storage.StorageLevel
import scala.collection.JavaConversions._

/**
  * Handles a data-parallel job.
  */
object DataParallelJob {
	val log = Logger.getLogger(this.getClass)

	val MAPPER_STREAM_ID_PREFIX = "mapper-stream-"
	val REDUCER_STREAM_ID_PREFIX = "reducer-stream-"

	/**
		* Application point
		*
		* @param d The work encapsulating object
		* @param pluginProvider The provider
		* @param context The Spark SQL context
		* @return DirectorExecutionResults
		*/
	def apply(
		d: DirectorWork,
		pluginProvider: PluginProvider)
		(implicit context: SQLContext): DirectorExecutionResults =
		// Each call builds a new job instance, so the mutable fields below belong to a single
		// piece of work.
		new DataParallelJob(d, pluginProvider).run()

	class DataParallelJob(
		d: DirectorWork,
		pluginProvider: PluginProvider)
		(implicit context: SQLContext) {

		/**
		 * Model predicted from the streams in prepare; run replaces it when a model can be read
		 * from the job's own output.
		 */
		var outputDataModel: Option[DataModel] = None
		/**
		 * Set only when the plan is a SortSpec with non-empty primary sorting fields; it selects
		 * DataParallelPartitioner over hash partitioning.
		 */
		var hasSortingFields = false

		val aSContext = MrContext(context)

		/**
		 * Only the first data item is used; an empty collection makes next() throw, and a
		 * non-DataFrameResult item makes the cast throw.
		 */
		private def getInputData(d: DirectorWork): DataFrameResult = {
			d.getData.iterator().next().asInstanceOf[DataFrameResult]
		}

		/**
		 * Needed implicitly by OrderedRDDFunctions so repartitionAndSortWithinPartitions can order
		 * keys within each partition.
		 */
		implicit val recordOrdering = new Ordering[ComparableRecord] {
			def compare(a: ComparableRecord, b: ComparableRecord) = {
				a.compareTo(b)
			}
		}

		/**
			* Common initialization code. Prepare the properties object from the information contained in the
			* java plan object.
			*
			* @param plan          the Java plan object
			* @param directorWork  the DirectorWork API object
			* @return              Props
			*/
		private def prepare(plan: DataParallelPlan, directorWork: DirectorWork): Props = {

			// Each setter's return value is assigned back to props, so every later step builds on
			// the previous result.
			var props: Props = JobHelpers.getBasicProperties(directorWork)

			val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
			val jobContextPath = new Path(d.getContextPath.asString())

			log.debug(s"Cleanup in prepare ${jobContextPath.toString}")
			// Recursively clears the context path so files left there by an earlier run cannot be
			// read back as this job's channels, containers or output model.
			fs.delete(jobContextPath, true)

			plan match {
				case sortSpec: SortSpec => {
					// Names and directions keep the same order: fields [("age", ASC), ("name",
					// DESC)] give the list "age,name" and the directions "a,d".
					if (sortSpec.getSortingFields != null && !sortSpec.getSortingFields.isEmpty) {
						props = props.setString(
							Constants.SORT_FILEDS_LIST, sortSpec.getSortingFields.toSeq.map(_._1).mkString(","))
						props = props.setString(
							Constants.SORT_FILEDS_DIRECTION,
							sortSpec.getSortingFields.toSeq.map { field =>
								if (field._2 == SortSpec.Direction.ASC) "a" else "d"
							}.mkString(","))

						hasSortingFields = true
					}

					// Uses the same format as the primary fields, but does not set
					// hasSortingFields, so secondary fields alone still lead to hash partitioning.
					if (sortSpec.getSecondarySortingFields != null && !sortSpec.getSecondarySortingFields.isEmpty) {
						props = props.setString(
							Constants.SEC_SORT_FILEDS_LIST,
							sortSpec.getSecondarySortingFields.toSeq.map(_._1).mkString(","))
						props = props.setString(
							Constants.SEC_SORT_FILEDS_DIRECTION,
							sortSpec.getSecondarySortingFields.toSeq.map { field =>
								if (field._2 == SortSpec.Direction.ASC) "a" else "d"
							}.mkString(","))
					}

				}
				case _ => //ignore
			}

			plan match {
				// The shared pair is (name, value): the value is stored as raw bytes and the
				// target component as "moduleId:componentId". Nothing is stored when the pair is
				// null.
				case binaryAware: MapperSharedData => {
					val mapperSharedData = binaryAware.getMapperSharedData
					if (mapperSharedData != null) {

						val shareName = mapperSharedData._1
						props = props.setString(
							Constants.MAPPER_SHARED_DATA_NAME,
							shareName
						)
						props = props.setBinary(
							Constants.MAPPER_SHARED_DATA_VALUE,
							IOUtils.toRawBytes(mapperSharedData._2))

						val comp = binaryAware.getMapperTargetComponent
						props = props.setString(
							Constants.MAPPER_SHARED_DATA_COMPONENT,
							comp.getModuleId + ":" + comp.getComponentId)
					}
				}
				case _ => //ignore
			}

			plan match {
				// Same encoding as the mapper shared data, under the reducer keys.
				case binaryAware: ReducerSharedData => {
					val reducerSharedData = binaryAware.getReducerSharedData
					if (reducerSharedData != null) {

						val shareName = reducerSharedData._1
						props = props.setString(
							Constants.REDUCER_SHARED_DATA_NAME,
							shareName
						)
						props = props.setBinary(
							Constants.REDUCER_SHARED_DATA_VALUE,
							IOUtils.toRawBytes(reducerSharedData._2))

						val comp = binaryAware.getReducerTargetComponent
						props = props.setString(
							Constants.REDUCER_SHARED_DATA_COMPONENT,
							comp.getModuleId + ":" + comp.getComponentId)
					}
				}
				case _ => //ignore
			}

			val mapperStream: ExecutionStream = plan.getMapStream
			val reducerStream: ExecutionStream = plan.getReduceStream
			val inputDataModel: DataModel = directorWork.getInputDataModel

			//the XML representation of input datamodel
			props = props.setString(Constants.INPUT_DATA_MODEL, inputDataModel.toXmlString)

			// The property graph location is recorded only when the meta graph builder is
			// LocationAware.
			if (inputDataModel.getMetaGraphBuilder != null) {
				val metaGraphBuilder = inputDataModel.getMetaGraphBuilder

				metaGraphBuilder match {
					case graph: LocationAware =>
						props = props.setString(
							Constants.INPUT_DATA_MODEL_PROPERTY_GRAPH, graph.getLocation)
					case _ => //ignore
				}
			}

			if (mapperStream != null) {
				val mapperStreamStr: String = mapperStream.toXmlString
				log.debug(s"Mapper stream: $mapperStreamStr")
				props = props.setString(
					Constants.EXECUTION_XML_MAPPER, mapperStreamStr)
				val name: String = mapperStream.getName
				if (name != null) {
					props = props.setString(Constants.MAPPER_EXECUTION_NAME, name)
				}
			}

			// Derived from the input model, the map stream's application input containers and the
			// map stream itself; it may be None.
			val mapperOutputDataModel: Option[DataModel] =
				ExecutionUtils.getExecutionDataModel(
					inputDataModel,
					JobHelpers.getApplicationInputContainers(plan.getMapStream),
					None,
					mapperStream)

			// With no reduce stream, the mapper's output is the job's output.
			if (reducerStream == null) {
				//use the mapper datamodel
				outputDataModel = mapperOutputDataModel
			} else {
				val reducerStreamStr: String = reducerStream.toXmlString
				log.debug(s"Reducer stream: $reducerStreamStr")
				props = props.setString(
					Constants.EXECUTION_XML_REDUCER, reducerStreamStr)

				// The mapper's output model becomes the reducer's input model. The reducer's
				// output model is derived only when that input has at least one field; otherwise
				// outputDataModel keeps its earlier value.
				mapperOutputDataModel match {
					case Some(reducerinputDataModel) => {
						props = props.setString(
							Constants.INPUT_DATA_MODEL_REDUCER, reducerinputDataModel.toXmlString)

						if (reducerinputDataModel.getFields.getNumberOfFields > 0) {
							outputDataModel = ExecutionUtils.getExecutionDataModel(
								reducerinputDataModel, None, None, reducerStream)
						}

						val name: String = reducerStream.getName
						if (name != null) {
							props = props.setString(Constants.REDUCER_EXECUTION_NAME, reducerStream.getName)
						}
					}
					// With no mapper output model, neither the reducer input model nor the reducer
					// name is stored.
					case None => //do nothing
				}
			}

			log.debug("MR streams computed")

			plan match {
				case extensibleResource: SharedResourcesPlan =>
					throw ??? //TODO - how should I handle resources??

				case _ => //do nothing
			}

			// TOTAL_BLOCKS is the input RDD's partition count; for example, an input DataFrame
			// with 8 partitions stores 8.
			val clusterMapSize = aSContext.mappersNo
			val clusterReduceSize = aSContext.reducersNo
			val totalBlocks = getInputData(directorWork).df.rdd.partitions.length
			log.info("RDD partitions: " + totalBlocks)

			props = props.setInt(Constants.TOTAL_BLOCKS, totalBlocks)
			props = props.setInt(Constants.MAX_MAP_PARALLEL_TASKS, clusterMapSize)
			props = props.setInt(Constants.MAX_REDUCE_PARALLEL_TASKS, clusterReduceSize)

			//put the streams job details back into the java plan
			plan match {
				// Copies the same three values into the plan as string Properties, so plan-side
				// code can see the job's dimensions.
				case jobAware: JobAware => {
					val jobAwareProps = new java.util.Properties()
					jobAwareProps.setProperty(Constants.TOTAL_BLOCKS, totalBlocks.toString)
					jobAwareProps.setProperty(Constants.MAX_MAP_PARALLEL_TASKS, clusterMapSize.toString)
					jobAwareProps.setProperty(Constants.MAX_REDUCE_PARALLEL_TASKS, clusterReduceSize.toString)
					jobAware.setProperties(jobAwareProps)
				}
				case _ => // ignore
			}

			val jobStartTimestamp = System.currentTimeMillis()
			props = props.setString(Constants.JOB_STARTED_TIMESTAMP, jobStartTimestamp.toString)
			log.info("Launching job at: " + new Date(jobStartTimestamp).toString)

			//preserve the cluster config details
			context.sparkContext.hadoopConfiguration.iterator().foreach(entry =>
				props = props.setString(entry.getKey, entry.getValue)
			)

			props
		}

		/**
			* run method.
			*/
		def run(): DirectorExecutionResults = {

			// A plan that is not a DataParallelPlan makes this cast throw.
			val plan: DataParallelPlan = d.getExecutionPlan.asInstanceOf[DataParallelPlan]
			val director = d.getDirector

			// Must run first, because it sets hasSortingFields and outputDataModel, which are read
			// further down.
			val props = prepare(plan, d)
			val inputData = getInputData(d)

			val desc = director.getDescriptor
			val name = desc.getModuleId + ":" + desc.getDirectorId

			// A reducer count of zero means a map-only job; any positive count adds the shuffle
			// and reduce phase.
			val jobInfo = getJobInformationWithReducerInfo(plan, name)
			log.debug("Using " + jobInfo.getReducersnumber + " reducers")

			// Broadcasting lets every partition's mapper and reducer read the same configuration
			// without shipping it with each task.
			val broadcastProps = context.sparkContext.broadcast(props)

			val brodcastSharedMapRecords = context.sparkContext.broadcast(
				JobHelpers.getSharedChannelRecordSet(plan.getMapStream))

			val broadcastMapperInputContainers =
				context.sparkContext.broadcast(
					JobHelpers.getApplicationInputContainersListAsRow(plan.getMapStream))

			//for custom containers
			var outputContainersPath = props.getString(Constants.CONTEXT_PATH).getOrElse("/tmp") + "/" + Constants.OUTPUT_CONTAINERS

			var outputRDD = if (jobInfo.getReducersnumber > 0) {
				// applyRecord emits (ComparableRecord, Record) pairs so the output can be shuffled
				// by key; the map-only branch uses applyRow instead.
				val mapperResult = inputData.df.rdd.mapPartitions((iter) => {
					DataParallelMapper.applyRecord(broadcastProps, brodcastSharedMapRecords, broadcastMapperInputContainers)(iter)
				})

				import org.apache.spark.rdd.OrderedRDDFunctions
				// Either partitioner yields jobInfo's reducer count of partitions (for example, 4
				// reducers give 4), each sorted by recordOrdering so a reducer sees its keys in
				// order.
				val mapperResultFinal =
					if (hasSortingFields) {
						new OrderedRDDFunctions[ComparableRecord, Record, (ComparableRecord, Record)](mapperResult)
							.repartitionAndSortWithinPartitions(
								new DataParallelPartitioner(jobInfo.getReducersnumber, broadcastProps))
					} else {
						new OrderedRDDFunctions[ComparableRecord, Record, (ComparableRecord, Record)](mapperResult)
							.repartitionAndSortWithinPartitions(new HashPartitioner(jobInfo.getReducersnumber))
					}

				// Shared records and input containers for the reduce stream are broadcast only in
				// this branch.
				val brodcastSharedReduceRecords = context.sparkContext.broadcast(JobHelpers.getSharedChannelRecordSet(plan.getReduceStream))

				val broadcastReducerInputContainers =
					context.sparkContext.broadcast(
						JobHelpers.getApplicationInputContainersListAsRow(plan.getReduceStream))

				outputContainersPath += s"/${Constants.REDUCER}"

				mapperResultFinal.mapPartitions((iter) => {
					DataParallelReducer(broadcastProps, brodcastSharedReduceRecords, broadcastReducerInputContainers)(iter)
				})
			} else {
				//mapper only
				outputContainersPath += s"/${Constants.MAPPER}"

				inputData.df.rdd.mapPartitions((iter) => {
					DataParallelMapper.applyRow(broadcastProps, brodcastSharedMapRecords, broadcastMapperInputContainers)(iter)
				})
			}

			//TODO - use executor storage config
			outputRDD = outputRDD.persist(StorageLevel.MEMORY_AND_DISK)
			//force computation
			outputRDD.count()

			var outputChannelName: String = name
			// Runs after count() has executed the job, so anything the tasks wrote under the
			// context path can now be read.
			JobHelpers.computeOutputDataModel(context, d.getContextPath) match {
				case Some(outputDataTpl) => {
					outputDataModel = Some(outputDataTpl._2)
					outputChannelName = outputDataTpl._1
				}
				case None => log.debug("Unable to get output data model. Try using precomputed info")
			}

			// When no model is known, a single TYPELESS field named DUMMY_NAME still allows a
			// schema to be built.
			val oDataModel = outputDataModel.getOrElse(
				new DataModel.Builder().
					setFields(
						new Fields.Builder().addField(
							new AframeWorkField("DUMMY_NAME", Measure.TYPELESS, Storage.UNKNOWN, Role.INPUT)).
							build()).
					build())

			import DataModelImplicits.{SchemaImplicitsClass => SchemaImplicits}

			var results = List[DirectorExecutionResults.Result]()
			// close() unpersists the cached RDD and blocks until it is released, so the cache
			// lasts only until the consumer closes this result.
			results = new DataFrameResult(context.createDataFrame(
				outputRDD, oDataModel.toSchema)) {
				location = outputChannelName

				override def close(): Unit = {
					outputRDD.unpersist(true)
				}
			} :: results

			//custom record channels
			val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
			// Every channel found under the context path's "channels" part becomes a
			// DataChannelResult; prepending reverses their order.
			val chResults = new Path(d.getContextPath.appendPart("channels").asString())
			val customDataChannels = JobHelpers.customOutputChannels(fs, chResults)

			if (customDataChannels.size > 0) {
				log.warn("Multimpe channels outputs")
				customDataChannels.foreach(x => {
					results = new DataChannelResult(x) :: results
				})
			}

			// Final order: container results, then channel results, then the main DataFrame result
			// last.
			val containersResults = getContainersResults(outputContainersPath)
			results = containersResults ::: results

			new DirectorExecutionResults(results)
		}

		/**
			* Delivers a list containing the containers results, by traversing the target path.
			*
			* @param containersPath The path to traverse
			* @return List[ContainersResult] a list containing the containers results
			*
			*/
		def getContainersResults(containersPath: String): List[ContainersResult] = {
			// The same Hadoop configuration is used as for the context cleanup, so the path
			// resolves against the same file system.
			val fs = FileSystem.get(context.sparkContext.hadoopConfiguration)
			JobHelpers.getContainersResults(fs, new Path(containersPath))
		}

		/**
		 * Reducer count rules: a MapReduceExecutionPlan with no reduce stream gets 0; otherwise a
		 * JobDimension hint is used when it is positive, and the cluster's reducer count is used
		 * when the hint is null, zero or negative, or the plan is not a JobDimension.
		 */
		def getJobInformationWithReducerInfo(plan: DataParallelPlan, name: String): JobInfo = {
			val jobInfo: JobInfo = new JobInfo(0, name)

			val reducersNo: Int = aSContext.reducersNo

			// Only a MapReduceExecutionPlan goes map-only here; other plans get a reducer count
			// even when their reduce stream is null.
			if (plan.isInstanceOf[MapReduceExecutionPlan] && plan.getReduceStream == null) {
				log.debug("The map-reduce job will not use a reduce phase.")
				jobInfo.withReducersNumber(0)
			} else {
				plan match {
					case dimAware: JobDimension => {
						val numRed: Integer = dimAware.getNumReducersHint
						if (numRed != null && numRed.intValue > 0) {
							log.debug("Setting number of reducers: " + numRed)
							jobInfo.withReducersNumber(numRed.intValue)
						} else {
							jobInfo.withReducersNumber(reducersNo)
						}
					}
					case _ => jobInfo.withReducersNumber(reducersNo)
				}
			}
		}
	}
}
