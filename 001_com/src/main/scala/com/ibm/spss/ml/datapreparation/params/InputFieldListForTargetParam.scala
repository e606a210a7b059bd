/*
 * A Spark ML Param whose value is a list of target and input field pairings. It is stored as a
 * JSON array with one object per pairing, built and read by InputFieldListForTarget's companion.
 * By default isValid accepts any list.
 */
package com.ibm.spss.ml.datapreparation.params

import org.json4s._
import org.json4s.jackson.JsonMethods._
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable

class InputFieldListForTargetParam(parent: Identifiable, name: String, doc: String,
        isValid: List[InputFieldListForTarget] => Boolean = (in: List[InputFieldListForTarget]) => true) extends Param[List[InputFieldListForTarget]](parent, name, doc, isValid) {
    
    /** Encodes a param value into JSON, which can be decoded by `jsonDecode()`. */
    override def jsonEncode(value: List[InputFieldListForTarget]): String = {
        
        import org.json4s.JsonDSL._

        // Renders a single-line string; an empty list gives "[]".
        compact(render(
            value.map(w => InputFieldListForTarget.jValueEncode(w))
        ))
 
    }

    /** Decodes a param value from JSON. */
    override def jsonDecode(json: String): List[InputFieldListForTarget] = {

        val jValue = parse(json)

        // Only a top-level array is accepted; its elements are decoded in order, and any other
        // JSON value raises IllegalArgumentException.
        jValue match {
            case JArray(values) => {
                values.map { w => InputFieldListForTarget.jValueDecode(w) }
            }
            case _ => {
                throw new IllegalArgumentException(s"Cannot decode $json to List[InputFieldListForTarget].")
            }
        }
    }
    
}
