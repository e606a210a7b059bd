/*
 * Holds ordered name/value string pairs, turning them into an aggregationType struct Parameter
 * with one string entry per pair, or into JSON where each pair is a two-string array under fields.
 */
package com.ibm.spss.ml.forecasting.params

import org.json4s.{Formats, JValue}
import org.json4s.jackson.JsonMethods._

import com.qualara.analyticframework.api.parameters.Parameter
import com.qualara.analyticframework.api.parameters.values.{StringParamValue, StructParamValue}

import scala.collection.JavaConverters._

case class AggregationType(fields: List[(String, String)]) {
	
	private[spss] def toAF = {
		new Parameter("aggregationType", new StructParamValue(
				(fields map {case (n, v) => new Parameter(n, new StringParamValue(v))}).asJava)
		)
	}
}

object AggregationType {
	import org.json4s.JsonDSL._
	
	def jValueEncode(value: AggregationType): JValue = {
		render {
			"fields" -> (value.fields map {w => List(w._1, w._2)})
		}
	}

	def jValueDecode(jValue: JValue): AggregationType = {
		implicit val formats: Formats = org.json4s.DefaultFormats
		
		val fields = (jValue \ "fields").children map {w => 
			// Each pair array needs at least two strings: extra elements are dropped, and a
			// one-element array makes lt(1) throw; [["a","sum"]] decodes to ("a","sum").
			val lt = w.children map (_.extract[String])
			(lt(0), lt(1))
		}
		AggregationType(fields)
	}
}
