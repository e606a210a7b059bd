/*
 * Declares a Spark ML parameter type whose value is a list of bin requests.
 */
package com.ibm.spss.ml.datapreparation.binning

import org.apache.spark.ml.param.Param
import org.apache.spark.ml.util.Identifiable

/**
 * When no isValid is given, every list passes validation, including an empty one.
 */
class BinRequestsParam(parent: Identifiable, name: String, doc: String,
                       isValid: List[BinRequest] => Boolean = (in: List[BinRequest]) => true)
  extends Param[List[BinRequest]](parent, name, doc, isValid)
