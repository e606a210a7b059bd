/*
 * Spark ML Param carrying an AggregationType, whose JSON string is the companion's JValue encoding
 * rendered compactly; decoding parses that string and rebuilds the value, so saved params
 * round-trip.
 */
package com.ibm.spss.ml.forecasting.params

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable
import org.json4s.jackson.JsonMethods._

class AggregationTypeParam(parent: Identifiable, name: String, doc: String, isValid: AggregationType => Boolean = (in: AggregationType) => true) 
	extends Param[AggregationType](parent, name, doc, isValid) {
	
	override def jsonEncode(value: AggregationType): String = {
		compact(render(AggregationType.jValueEncode(value)))
	}

	override def jsonDecode(json: String): AggregationType = {
		AggregationType.jValueDecode(parse(json))
	}
}
