/*
 * Pairs a target field name with the names of its input fields. The pair converts to the analytic
 * framework's struct parameter and to and from a json4s object keyed targetName and
 * inputFieldList. InputFieldListForTargetParam uses the companion's encode and decode for each
 * list element.
 */
package com.ibm.spss.ml.datapreparation.params

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;

case class InputFieldListForTarget(val targetName: String, val inputFieldList: List[String]) {
    
    /**
     * Visible only within the spss package; it yields a struct of a string and a list of strings,
     * with the inputs kept in list order.
     */
    private[spss] def toAF: ParamValue = {
        new StructParamValue(
            new Parameter("targetName", new StringParamValue(targetName)),
            new Parameter("inputFieldList", new ListParamValue(inputFieldList.map { x => new StringParamValue(x) }.toArray: _*))
        )
    }
}

object InputFieldListForTarget {
    
    /**
     * Produces an object such as {"targetName":"t","inputFieldList":["a","b"]}.
     */
    def jValueEncode(value: InputFieldListForTarget): JValue = {

        val json = (
            ("targetName" -> value.targetName) ~
            ("inputFieldList" -> value.inputFieldList)
        )

        render(json)
 
    }

    def jValueDecode(jValue: JValue): InputFieldListForTarget = {

        // extract needs implicit formats; a missing key or a wrong type makes extract throw rather
        // than return a default.
        implicit val formats = org.json4s.DefaultFormats

        val targetName = (jValue \ "targetName").extract[String]
        val inputFieldList = (jValue \ "inputFieldList").extract[List[String]]
        new InputFieldListForTarget(targetName, inputFieldList)

    }
    
}
