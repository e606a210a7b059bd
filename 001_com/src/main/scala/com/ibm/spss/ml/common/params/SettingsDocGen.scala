/*
 * Builds a Markdown table documenting every param of a Params instance, one row per param. The
 * public genDoc writes a header and an alignment row, then maps each param to a row through the
 * private overloads. valueType turns the param's class into a readable type name for the row.
 */
package com.ibm.spss.ml.common.params

import scala.reflect.ClassTag
import org.apache.spark.ml.param.DoubleParam
import org.apache.spark.ml.param.DoubleArrayParam
import org.apache.spark.ml.param.FloatParam
import org.apache.spark.ml.param.BooleanParam
import org.apache.spark.ml.param.IntParam
import org.apache.spark.ml.param.LongParam
import org.apache.spark.ml.param.Params
import org.apache.spark.ml.param.Param
import org.apache.spark.ml.param.StringArrayParam
import org.apache.spark.ml.param.IntArrayParam
import com.ibm.spss.ml.forecasting.params.PredictorsParam

private[spss] object SettingsDocGen {
  def genDoc(params: Params): String = {
    // The five columns here must match the five cells each row builds.
    val header = "| Name | Data type | Data range | Default value | Description |\n"
    val space = "| :---------- | :---------: | :---------: | :---------: | :--------------------------------: |\n"
    // Rows are joined by newlines with no trailing newline; a Params with no params yields just
    // the two header lines.
    header + space +
      params.params.map((_, params)).map(genDoc).mkString("\n")
  }

  /**
   * Unpacks the (param, owner) tuple so the overload can be passed straight to map.
   */
  private def genDoc(pair: (Param[_], Params)): String = genDoc(pair._1, pair._2)

  private def genDoc(param: Param[_], params: Params): String = {
    val name = param.name
    val tpe = valueType(param)
    val doc = param.doc
    // A param with no default shows "N/A" instead.
    val defaultValue = params.getDefault(param).map { _.toString }.getOrElse("N/A")
    // The range column is the toString of the param's validator function, not a computed range.
    val dataRange = param.isValid.toString
    // stripMargin drops the first '|' of "||", so the row begins with a single '|', e.g. "|
    // maxIter | Integer | ... |".
    s"|| $name | $tpe | $dataRange | $defaultValue | $doc |".stripMargin
  }

  // Maps the concrete param class to a readable type name
  private def valueType[T: ClassTag](param: Param[T]) = {
    implicitly[ClassTag[T]].runtimeClass
    // Matching is on the exact class, so a subclass of a listed param type falls through to "".
    param.getClass match {
      case c if c == classOf[IntParam] => "Integer"
      case c if c == classOf[LongParam] => "Long"
      case c if c == classOf[FloatParam] => "Float"
      case c if c == classOf[DoubleParam] => "Double"
      case c if c == classOf[BooleanParam] => "Boolean"
      case c if c == classOf[StringArrayParam] => "Array of String"
      case c if c == classOf[DoubleArrayParam] => "Array of Double"
      case c if c == classOf[IntArrayParam] => "Array of Integer"
      // With type erasure classOf[Param[T]] is plain Param, so any untyped Param is reported as
      // "String".
      case c if c == classOf[Param[T]] => "String"
      case c if c == classOf[PredictorsParam] => "List of Predictor"
      case _ => ""
    }
  }

}
