/*
 * Converts Spark ML parameter maps into the analytic framework's Parameters structure, and copies
 * parameter values between Params objects by name. paramsToAF folds over each param/value pair,
 * skips framework-only entries and dispatches on both the Param type and the runtime value.
 * Scalars become typed parameters, typed domain lists become list values of each element's toAF,
 * and single domain objects supply their own Parameter through toAF. Generic arrays and key/value
 * lists fall through to paramvalueToAF, listparamToAF and structparamToAF, which call each other
 * recursively to build nested list and struct values of any depth. ParamsSpec is mixed into a
 * Params class so it can take over a ParamMap built for another stage.
 */
package com.ibm.spss.utils

import com.qualara.analyticframework.api.parameters.values._
import com.qualara.analyticframework.api.parameters.{ Parameter, ParamValue, Parameters }
import org.apache.spark.ml.param.{ Param, ParamMap, Params }
import com.ibm.spss.ml.forecasting.params._
import com.ibm.spss.ml.frequentpatternmining.params._
import com.ibm.spss.ml.classificationandregression.ensemble.params._
import com.ibm.spss.ml.common.params._
import com.ibm.spss.ml.classificationandregression.params._
import com.ibm.spss.ml.datapreparation.params.{ InputFieldListForTarget, InputFieldListForTargetParam, Stratification, StratificationParam }
import com.ibm.spss.ml.spatiotemporal.params.{ EventCoordinates, EventCoordinatesParam, LayoutData, LayoutDataParam, NewFields, NewFieldsParam, PairsToExclude, PairsToExcludeParam, PointOccurrence, PointOccurrenceParam, RegularData, RegularDataParam, SameEncoding, SameEncodingParam }
import com.ibm.spss.ml.survivalanalysis.params.{ DefinedStatus, DefinedStatusParam, SepLineReplaceFields, SepLineReplaceFieldsParam }
import com.ibm.spss.ml.utils.{ ReEncodeFieldParam, ReEncodeFieldValue }

object ParameterUtils {

  /**
   * paramNameMap renames Spark param names to framework names, and names it lacks pass through
   * unchanged. Each converted parameter is prepended to the accumulator, so the resulting
   * Parameters come out in the reverse of p.toSeq order.
   */
  def paramsToAF(p: ParamMap, paramNameMap: Map[String, String] = Map.empty) = {
    def nameOf(name: String) = paramNameMap.getOrElse(name, name)

    val params = p.toSeq.foldLeft(List[Parameter]()) {
      case (acc, pv) =>
        val param = pv.param
        val value = pv.value
        val name = nameOf(param.name)
        // The inputContainersKey test uses the mapped name while the labelCol and featuresCol
        // tests use the Spark name, so any param mapped to inputContainersKey is dropped whatever
        // its own name.
        if (name == "inputContainersKey" || param.name == "labelCol" || param.name == "featuresCol") acc
        else {
          (param, value) match {
            // These four cases accept any Param and test only the value's runtime type, so a
            // scalar value is caught here before any specialised case below. For example, an int
            // param holding 5 becomes an int parameter under its mapped name.
            case (_: Param[_], str: String) => List(Parameter.makeStringParam(name, str)) ::: acc
            case (_: Param[_], int: Int) => List(Parameter.makeIntParam(name, int)) ::: acc
            case (_: Param[_], double: Double) => List(Parameter.makeRealParam(name, double)) ::: acc
            case (_: Param[_], boolean: Boolean) => List(Parameter.makeBoolParam(name, boolean)) ::: acc

            // Each pair becomes a struct with fields "0" and "1", so ("a", "b") turns into {0:
            // "a", 1: "b"}. Erasure stops the element type from being checked, so a wrongly typed
            // list fails only while its elements are converted.
            case (_: PairsParam, value: List[(String, String) @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(x => new StructParamValue(new Parameter("0", new StringParamValue(x._1)), new Parameter("1", new StringParamValue(x._2)))).toArray: _*))) ::: acc

            // Produces a list of lists of string values, keeping the inner grouping.
            case (_: StrListsParam, value: List[List[String] @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(x => new ListParamValue(x.map(s => new StringParamValue(s)).toArray: _*)).toArray: _*))) ::: acc

            case (_: DoubleListListParam, value: List[List[Double] @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(x => new ListParamValue(x.map(d => new RealParamValue(d)).toArray: _*)).toArray: _*))) ::: acc

            // In this and the following typed list cases, each element converts itself through
            // toAF, and the results are wrapped in one list parameter under the mapped name.
            case (_: InputFieldListForTargetParam, value: List[InputFieldListForTarget @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: PriorProbabilityParam, value: List[PriorProbability @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: EffectsParam, value: List[Effect @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: EMMEANSParam, value: List[EMMEAN @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: SeriesFilterParam, value: List[List[SeriesFilter] @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(x => new ListParamValue(x.map(_.toAF).toArray: _*)).toArray: _*))) ::: acc

            case (_: PredictorsParam, value: List[Predictor @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: TSCESPredictorsParam, value: List[TSCESPredictor @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: TSCExpertPredictorsParam, value: List[TSCExpertPredictor @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: MisclassificationCostsParam, value: List[MisclassificationCosts @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: TargetOrderListParam, value: List[TargetOrderList @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: TFOrderListParam, value: List[TFOrderList @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: TargetOutlierTimePointsParam, value: List[TargetOutlierTimePoint @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: NameTableParam, value: List[NameTableItem @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: SepLineReplaceFieldsParam, value: List[SepLineReplaceFields @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            // Matched on the value alone, whatever the Param type, and wrapped under the mapped
            // name.
            case (_, predictor: ScorePredictor) =>
              List(new Parameter(name, predictor.toAF)) ::: acc
            // In this and the following single-object cases, the object's toAF yields the whole
            // Parameter, so its name comes from the object rather than from paramNameMap. A value
            // of the wrong type throws ClassCastException.
            case (_: DefinedStatusParam, value) =>
              List(value.asInstanceOf[DefinedStatus].toAF) ::: acc

            case (_: SameEncodingParam, value) =>
              List(value.asInstanceOf[SameEncoding].toAF) ::: acc

            case (_: RegularDataParam, value) =>
              List(value.asInstanceOf[RegularData].toAF) ::: acc

            case (_: NewFieldsParam, value) =>
              List(value.asInstanceOf[NewFields].toAF) ::: acc

            case (_: PointOccurrenceParam, value) =>
              List(value.asInstanceOf[PointOccurrence].toAF) ::: acc

            case (_: LayoutDataParam, value) =>
              List(value.asInstanceOf[LayoutData].toAF) ::: acc

            case (_: MaxNumberOfPredictorParam, value) =>
              List(value.asInstanceOf[MaxNumberOfPredictor].toAF) ::: acc

            case (_: MaxLagParam, value) =>
              List(value.asInstanceOf[MaxLag].toAF) ::: acc

            case (_: ESModelTypeParam, value) =>
              List(value.asInstanceOf[ESModelType].toAF) ::: acc

            case (_: ReEncodeFieldParam, value) =>
              List(value.asInstanceOf[ReEncodeFieldValue].toAF) ::: acc

            case (_: EventParam, value) =>
              List(value.asInstanceOf[Event].toAF) ::: acc

            case (_: EventCoordinatesParam, value) =>
              List(value.asInstanceOf[EventCoordinates].toAF) ::: acc

            case (_: FieldSettingsParam, value) =>
              List(value.asInstanceOf[FieldSettings].toAF) ::: acc

            case (_: FieldSettingsArParam, value) =>
              List(value.asInstanceOf[FieldSettingsAr].toAF) ::: acc

            case (_: ForecastParam, value) =>
              List(value.asInstanceOf[Forecast].toAF) ::: acc

            case (_: ForecastArParam, value) =>
              List(value.asInstanceOf[ForecastAr].toAF) ::: acc

            case (_: ForecastEsParam, value) =>
              List(value.asInstanceOf[ForecastEs].toAF) ::: acc

            case (_: FitParam, value) =>
              List(value.asInstanceOf[Fit].toAF) ::: acc

            case (_: TargetTimeSeriesParam, value) =>
              List(value.asInstanceOf[TargetTimeSeries].toAF) ::: acc

            case (_: NonStdOutlierTimePointsParam, value) =>
              List(value.asInstanceOf[NonStdOutlierTimePoints].toAF) ::: acc

            case (_: OutlierDetectionParam, value) =>
              List(value.asInstanceOf[OutlierDetection].toAF) ::: acc

            case (_: PairsToExcludeParam, value) =>
              List(value.asInstanceOf[PairsToExclude].toAF) ::: acc

            case (_: DistributionTypeParam, value) =>
              List(value.asInstanceOf[DistributionType].toAF) ::: acc

            case (_: GroupTypeParam, value) =>
              List(value.asInstanceOf[GroupType].toAF) ::: acc

            case (_: AggregationTypeParam, value) =>
              List(value.asInstanceOf[AggregationType].toAF) ::: acc

            case (_: AnomalyDetectTargetListParam, value: List[AnomalyDetectTargetList @unchecked]) =>
              List(new Parameter(name, new ListParamValue(value.map(_.toAF).toArray: _*))) ::: acc

            case (_: StratificationParam, value) =>
              List(value.asInstanceOf[Stratification].toAF) ::: acc

            // Generic fallback: each array element is converted recursively through
            // paramvalueToAF.
            case (_, value: Array[_]) =>
              List(new Parameter(name, listparamToAF(value))) ::: acc

            // A plain list is read as (String, value) pairs that become the fields of one struct.
            case (_, value: List[_]) =>
              List(new Parameter(name, structparamToAF(value))) ::: acc
            // Any other combination throws NotImplementedError, which aborts the whole conversion.
            case _ => ???
          }
        }
    }
    new Parameters(params.toArray: _*)
  }

  /**
   * Builds a named parameter from a scalar or a reference array. A primitive array such as
   * Array[Int] does not match Array[Any], so it and any other unmatched value throw MatchError.
   */
  def paramToAF(name: String, value: Any): ParamValue = {
    value match {
      case str: String => Parameter.makeStringParam(name, str)
      case int: Int => Parameter.makeIntParam(name, int)
      case double: Double => Parameter.makeRealParam(name, double)
      case boolean: Boolean => Parameter.makeBoolParam(name, boolean)
      case value: Array[Any] => new Parameter(name, listparamToAF(value))
    }
  }

  /**
   * Converts a bare value without a name. The tuple case comes before the List case, and a tuple
   * becomes a one-field struct keyed by the first element's toString, so ("x", 3) gives {x: 3}.
   * Unsupported values throw NotImplementedError.
   */
  def paramvalueToAF(value: Any): ParamValue = {
    value match {
      case str: String => new StringParamValue(str)
      case int: Int => new IntParamValue(int)
      case double: Double => new RealParamValue(double)
      case boolean: Boolean => new BoolParamValue(boolean)
      case value: Array[_] => listparamToAF(value)
      case kv: (_, _) => structparamToAF(kv._1.toString, kv._2)
      case value: List[_] => structparamToAF(value)
      case _ => ???
    }
  }

  /**
   * Because every element goes back through paramvalueToAF, nested arrays become nested lists. An
   * empty array gives an empty list.
   */
  def listparamToAF(values: Array[_]): ParamValue = {
    new ListParamValue(values.map(x => paramvalueToAF(x)): _*)
  }

  def structparamToAF(name: String, value: Any): ParamValue = {
    new StructParamValue(new Parameter(name, paramvalueToAF(value)))
  }

  /**
   * zip stops at the shorter list, so surplus names or values are silently ignored.
   */
  def structparamToAF(names: List[String], values: List[Any]): ParamValue = {
    val parameters = names.zip(values).map { x => new Parameter(x._1, paramvalueToAF(x._2)) }
    new StructParamValue(parameters: _*)
  }

  /**
   * Every element has to be a pair with a String key. Any other element raises ClassCastException
   * while the struct is being built.
   */
  def structparamToAF(values: List[Any]): ParamValue = {
    val parameters = values.map { x =>
      val pair = x.asInstanceOf[(String, _)]
      new Parameter(pair._1, paramvalueToAF(pair._2))
    }
    new StructParamValue(parameters: _*)
  }

}

/**
 * This trait is a utility to set all parameter based on a matched parameter name.
 */
trait ParamsSpec {
  // The self-type restricts the mixin to Params, which provides hasParam, getParam and set.
  this: Params =>

  /**
   * Params are matched by name rather than by identity, so pairs whose Param belongs to another
   * stage can be applied here. Null pairs and names this object lacks are skipped. When two pairs
   * share a name, the later one overwrites the earlier one.
   */
  def setAllParams(pairs: ParamMap): this.type = {
    // map runs only for its side effect of calling set, and its result is discarded.
    pairs.toSeq.withFilter { pair => pair != null }.withFilter { pair => this.hasParam(pair.param.name) }.map { pair =>
      val sourceparam = pair.param
      val targetparam = this.getParam(sourceparam.name)
      this.set(targetparam, pair.value)
    }

    // Returns this so that calls can be chained on the concrete type.
    this
  }

}
