/*
 * Adapts a Spark DataFrame to the pull-style RecordIterator, turning each row into a Record as it
 * is read.
 */
package com.ibm.spss.dataframe

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.Row
import com.qualara.analyticframework.api.pull.RecordIterator
import com.qualara.datarecord.Record
import com.ibm.spss.datarecord.translator.DataRecordTranslator

class DFRecordIterator(dataFrame:DataFrame) 
	extends RecordIterator{
	
	def getDataFrame():DataFrame = dataFrame
	
	/**
	 * Lazy, so no Spark job starts until the first hasNext or next. toLocalIterator brings one
	 * partition at a time to the driver.
	 */
	lazy val iterator: Iterator[Row] = dataFrame.rdd.toLocalIterator
	
	def hasNext():Boolean = iterator.hasNext
		
	/**
	 * Each row is translated using the frame's schema.
	 */
	def next():Record = DataRecordTranslator.toRecord(iterator.next(), dataFrame.schema)
	
	// progress is not tracked
	def getProgress():Float = 0.0f
	
}
