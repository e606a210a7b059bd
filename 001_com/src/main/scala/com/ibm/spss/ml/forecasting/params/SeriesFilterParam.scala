/*
 * Spark ML Param holding a list of lists of SeriesFilter, stored as a JSON array of arrays with
 * each filter encoded and decoded by SeriesFilter's own JValue codec.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods._

class SeriesFilterParam (parent: Identifiable, name: String, doc: String, isValid: List[List[SeriesFilter]] => Boolean = (in: List[List[SeriesFilter]]) => true) 
	extends Param[List[List[SeriesFilter]]](parent, name, doc, isValid) {
	
	override def jsonEncode(value: List[List[SeriesFilter]]): String = {
		import org.json4s.JsonDSL._
		val json = value map {t => t map (w => SeriesFilter.jValueEncode(w))}
		compact(render(json))
	}

	override def jsonDecode(json: String): List[List[SeriesFilter]] = {
		val jValue = parse(json)
		// Nesting and order are kept both ways: [[a,b],[c]] decodes to two inner lists of two and
		// one filters.
		jValue.children map (x => x.children map (SeriesFilter.jValueDecode(_)))
	}
}
