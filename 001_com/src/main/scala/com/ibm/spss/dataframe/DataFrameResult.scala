/*
 * Wraps a DataFrame as a director execution result of type DATA, named after the frame's RDD name.
 * Callers can read it only as a record channel; the other views throw.
 */
package com.ibm.spss.dataframe

import java.io.InputStream
import org.apache.spark.sql.DataFrame
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.pull.ContainerChannel
import com.qualara.datamodel.DataModel
import com.qualara.analyticframework.api.pull.RecordIterator
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result.ResultType

case class DataFrameResult(df: DataFrame) 
	extends com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result(df.rdd.name, ResultType.DATA) {
	
	@Override
	override def asRecordChannel():RecordChannel = {
				// Each call builds a new channel.
				val result = this
				new RecordChannel(){
					def getName():String = result.location
					// Every call creates a new iterator, so the frame is read again from the
					// start.
					def getRecordIterator():RecordIterator = new DFRecordIterator(df)
					// dataModel comes from the DataModelImplicits conversion on DataFrame.
					def getDataModel():DataModel = df.dataModel
				}
	}
		
	@Override
	def asContainerChannel():ContainerChannel = throw new UnsupportedOperationException()

	@Override
	def asInputStream():InputStream = throw new UnsupportedOperationException()
	
	@Override
	def close(){}
	
}
