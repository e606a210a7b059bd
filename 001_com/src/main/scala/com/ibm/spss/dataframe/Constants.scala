/*
 * Holds the string keys and fixed names that the rest of the program shares. Most are dotted
 * property keys: sort fields and directions, input data models, execution XML and names for the
 * map and reduce steps, shared data, task parallelism, locale and random seed. A few are file
 * names and step labels.
 */
package com.ibm.spss.dataframe

object Constants {
	
	val SORT_FILEDS_LIST = "sort.fields.list"
	val SORT_FILEDS_DIRECTION = "sort.fields.direction"
	val SEC_SORT_FILEDS_LIST = "secondary.sort.fields.list"
	val SEC_SORT_FILEDS_DIRECTION = "secondary.sort.fields.direction"
	val INPUT_DATA_MODEL = "input.data.model"
	val INPUT_DATA_MODEL_REDUCER = "input.data.model.reducer"
	/**
	 * These three keys match Spark's own configuration property names, unlike the program-specific
	 * keys around them.
	 */
	val SPARK_MASTER = "spark.master"
	val SPARK_EXECUTORS_NO = "spark.executor.instances"
	val SPARK_EXECUTOR_CORES_NO = "spark.executor.cores"
	
	val EXECUTION_XML_MAPPER = "execution.xml.mapper"  
	val EXECUTION_XML_REDUCER = "execution.xml.reducer"				
	
	val MAPPER_EXECUTION_NAME = "mapper.execution.name"
	val REDUCER_EXECUTION_NAME = "reducer.execution.name"	
	
	val JOB_STARTED_TIMESTAMP = "jobstarter.timestamp"
	
	val INPUT_DATA_MODEL_PROPERTY_GRAPH = "input.data.model.property.graph"
	
	val TOTAL_BLOCKS = "total.blocks"
	val TOTAL_DATA_SIZE = "total.data.size"
	
	val MAX_MAP_PARALLEL_TASKS = "max.map.parallel.tasks"
	val MAX_REDUCE_PARALLEL_TASKS = "max.reduce.parallel.tasks"
	val LOCALE = "spss.locale"
	val RANDOM_SEED = "random.seed"
	
	/**
	 * Shared data is described by three keys: name, value and component. The reducer and mapper
	 * sides each have their own set.
	 */
	val REDUCER_SHARED_DATA_NAME = "reducer.shared.data.name"
	val REDUCER_SHARED_DATA_VALUE = "reducer.shared.data.value"
	val REDUCER_SHARED_DATA_COMPONENT = "reducer.shared.data.component"
	
	val MAPPER_SHARED_DATA_NAME = "mapper.shared.data.name"
	val MAPPER_SHARED_DATA_VALUE = "mapper.shared.data.value"
	val MAPPER_SHARED_DATA_COMPONENT = "mapper.shared.data.component"
	
	val CONTEXT_PATH = "execution.context.path"  
	
	/**
	 * These two are file names rather than property keys.
	 */
	val OUTPUT_DATA_MODEL_NAME = "OutputDataModel.xml"
	val OUTPUT_CHANNEL_NAME = "OutputCH.metadata"
	
	val OUTPUT_CONTAINERS = "outputContainers"
		
	/**
	 * Short labels that tell the map step from the reduce step.
	 */
	val MAPPER = "map"
	val REDUCER = "reduce"
	
	val LARGE_DATASET = "large.dataset"
		
}
