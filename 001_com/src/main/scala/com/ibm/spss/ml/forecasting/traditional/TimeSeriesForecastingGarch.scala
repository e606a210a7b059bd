/*
 * Fits one GARCH model per series in a Spark DataFrame where each row holds a whole series as an
 * array of doubles. impleFit first checks the convergence and order settings and resolves the
 * target and excluded series from the order list. It then broadcasts the field indexes and targets
 * so executors can filter rows, build a key from each row's encoded split, dimension and metric
 * values, and run GARCHBuilder on the row's array. Successful models are collected to the driver
 * by target, and their warnings are logged with decoded names before a
 * TimeSeriesForecastingGarchModel is returned. When fit or forecast output is requested, the
 * dataset is also scored once and the result is kept for outputData.
 */
package com.ibm.spss.ml.forecasting.traditional

import scala.util.{Failure, Success, Try}
import org.apache.spark.ml.param._
import org.apache.spark.ml.util._
import org.apache.spark.sql._
import org.apache.spark.sql.types._
import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.ml.forecasting.params._
import com.ibm.spss.ml.common._
import com.ibm.spss.ml.utils.{SPSSDefaultReadable, SPSSDefaultWritable}
import com.qualara.ac.accode.ACException
import com.qualara.ac.accode.i18n._
import com.qualara.ac.acmetadata.{VarList, VarListHelper}
import com.qualara.ac.actimeseries.meta.FieldID
import com.qualara.ac.tsc.base.TSUtils
import com.qualara.ac.tsc.i18n.Messages
import com.qualara.ac.tsc.model.garch.{GARCHBuilder, GARCHSettings}
import com.qualara.datarecord.StringVal

case class TimeSeriesForecastingGarch(
    override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("TimeSeriesGarch"))
  extends ImpleSPSSEstimator[TimeSeriesForecastingGarchModel]
  with SPSSEstimator[TimeSeriesForecastingGarchModel] with TimeSeriesForecastingParams with TimeSeriesForecastingGarchParams 
  with Containers with OutputDataCapability with SPSSDefaultWritable[TimeSeriesForecastingGarch] {

  setDefault(returnFit -> Fit(true, false, false))
  setDefault(forecast -> ForecastEs(false, 3, false, false))
  /**
   * Transient, so it is not serialized with the estimator, and lazy, so it reads inputContainers
   * only when impleFit first uses it.
   */
  @transient lazy val inputContainer = new TSMCInputContainer(inputContainers)
  
  def impleFit(dataset: DataFrame): TimeSeriesForecastingGarchModel = {
    val varList = VarListHelper.createVarList(dataset.dataModel)
    // At least one of the three convergence criteria must be switched on, or fitting stops before
    // any data is read.
    if (!(getParamConvergCriterion.useCriterion || getLogLHConvergCriterion.useCriterion ||
        getHessianConvergCriterion.useCriterion)) {
      throw new ACException(Messages.ATLEAST_ONE_CONV_SPEC)
    }
    val valueFieldIndex = TSUtils.getVarIndex(varList, inputContainer.getValueField)
    val metricIndex = TSUtils.getVarIndex(varList, inputContainer.getMetricField)
    val splitFieldIndex = TSUtils.getVarIndex(varList, inputContainer.getSplitFieldList)
    val dimFieldIndex = TSUtils.getVarIndex(varList, inputContainer.getDimFieldList)
    // Key order is split fields, then dimension fields, then the metric field last; the
    // warning-name decoding further down depends on this order.
    val splitDimMetricFieldIndex = splitFieldIndex ++ dimFieldIndex :+ metricIndex
    val filedNameEncoded = inputContainer.getEncodeFlag

    // Turns one order-list entry into its target FieldIDs, its excluded FieldIDs and its AR, MA,
    // GARCH p and GARCH q orders, in that tuple order; the exclude list is optional and goes to
    // parseFieldIDList as given.
    def parseTargetPredictor(r: GarchTargetOrderList, varList: VarList,
                             splitFieldIndex: Array[Int],
                             splitDimMetricFieldIndex: Array[Int])
    : (Array[FieldID], Array[FieldID], Int, Int, Int, Int) = {
      val targetFields = parseFieldIDList(Some(r.targetList), varList, splitDimMetricFieldIndex,
        splitFieldIndex).toArray
      val targetExcludeFields = parseFieldIDList(r.targetExcludeList, varList,
        splitDimMetricFieldIndex, splitFieldIndex).toArray
      (targetFields, targetExcludeFields, r.arOrder, r.maOrder, r.garchPOrder, r.garchQOrder)
    }

    val target = getTargetOrderList.map(parseTargetPredictor(_, varList,
      splitFieldIndex, splitDimMetricFieldIndex))
    // With automatic order selection off, every order must be non-negative and the series length
    // must exceed the largest order in any entry; e.g. orders 2, 1, 1, 1 need at least 3 time
    // points. An empty list leaves maxOrder at -1, so the length check then passes.
    if (!getAutoOrderSelection) {
      var maxOrder = -1
      target.foreach(one => {
        if (one._3 < 0 || one._4 < 0 || one._5 < 0 || one._6 < 0) {
          throw new ACException(Messages.ORDER_INVALID_NOEXPERT)
        } else {
          if (one._3 > maxOrder) {
            maxOrder = one._3
          }
          if (one._4 > maxOrder) {
            maxOrder = one._4
          }
          if (one._5 > maxOrder) {
            maxOrder = one._5
          }
          if (one._6 > maxOrder) {
            maxOrder = one._6
          }
        }
      })
      val numberOfTimePoints = TSUtils.getListVariableElementCount(varList, valueFieldIndex)
      if (numberOfTimePoints <= maxOrder) {
        throw new ACException(Messages.NO_ENOUGH_TIME_POINTS)
      }
    }
    var targetOrderFields = target.map(one => (one._1, one._3, one._4, one._5, one._6))
    // Entries with equal target lists collapse to the first of each group, but the Map's iteration
    // order means the kept entries may come out in a different order.
    val distinctTarget = targetOrderFields.groupBy(x => x._1.toList).map(_._2.head).toList
    if (distinctTarget.size < targetOrderFields.size) {
      logWarning(new ACException(Messages.DUPLICATE_TARGET).getLocalizedMessage)
      targetOrderFields = distinctTarget
    }
    // An empty target order list gives empty target and exclude arrays.
    val targetExcludeFields = target.map(_._2).reduceOption(_.union(_).distinct).getOrElse(Array.empty[FieldID])
    val targetFields = targetOrderFields.map(_._1).reduceOption(_.union(_).distinct).getOrElse(Array.empty[FieldID])
    // Comparing as ordered lists, a target union identical to the exclude union leaves nothing to
    // fit.
    if (!targetFields.isEmpty && targetFields.toList == targetExcludeFields.toList) {
      throw new ACException(Messages.NO_VALID_TARGET)
    }

    val sc = dataset.sqlContext.sparkContext
    // These broadcasts carry the driver-side targets, indexes, encode flag and schema to the
    // executors for validRow and the per-row map.
    val broadTargetOrderFields = sc.broadcast(targetOrderFields)
    val broadTargetExcludeFields = sc.broadcast(targetExcludeFields)
    val broadDimMetricFieldIndex = sc.broadcast(splitDimMetricFieldIndex)
    val broadValueFieldIndex = sc.broadcast(valueFieldIndex)
    val broadFieldNameEncodeFlag = sc.broadcast(filedNameEncoded)
    val bcInputDataSchema = sc.broadcast(dataset.schema)
    // With encoded names the column already holds a numeric code, Long or Double, truncated to
    // Int; otherwise the value's string form is encoded by that column's encoder, from a VarList
    // rebuilt from the broadcast schema on every call.
    def getEncodedValue (r: Row, i: Int) : Int = {
      if (broadFieldNameEncodeFlag.value) {
        r.get(i) match {
          case i: Long =>
            i.toInt
          case d: Double =>
            d.toInt
        }
      } else {
        val bcInputDataVarList = VarListHelper.createVarList(bcInputDataSchema.value.toDataModel)
        bcInputDataVarList.getVar(i).getEncoder.encodeConst(new StringVal(r.get(i).toString)).toInt
      }
    }
    // With no order entries, every row whose FieldID is not excluded is kept; otherwise the row
    // must also appear in the union of all target lists.
    def validRow(r: Row): Boolean = {
      val values = broadDimMetricFieldIndex.value.map(i =>
        getEncodedValue(r, i))
      val fieldID = new FieldID(values)
      if (broadTargetOrderFields.value.isEmpty) {
        !broadTargetExcludeFields.value.contains(fieldID)
      } else {
        val targetFields = broadTargetOrderFields.value.map(x => x._1).reduce(_.union(_))
        targetFields.contains(fieldID) && !broadTargetExcludeFields.value.contains(fieldID)
      }
    }
    val bcIsExpert = sc.broadcast(getAutoOrderSelection)
    val validModel =
      dataset.rdd.filter(validRow)
      .map(r => {
        // The series key joins the codes with "-", e.g. codes 3, 0 and 7 give "3-0-7"; it is the
        // name handed to GARCHBuilder.
        val yName = broadDimMetricFieldIndex.value.map(i =>
          getEncodedValue(r, i)).addString(new StringBuilder(), "-").toString()
        // The value column must hold the full series as a WrappedArray of Double.
        val row = r(broadValueFieldIndex.value).asInstanceOf[scala.collection.mutable.WrappedArray[Double]].toArray
        val values = broadDimMetricFieldIndex.value.map(i =>
          getEncodedValue(r, i))
        val isExpert = bcIsExpert.value
        // Defaults are -1 for AR and MA and 1 for both GARCH terms. They are replaced from the
        // order list only when the broadcast flag is false, and if several entries match, the last
        // one wins.
        var arOrder: Int = -1
        var maOrder: Int = -1
        var garchPOrder: Int = 1
        var garchQOrder: Int = 1
        if (!isExpert) {
          broadTargetOrderFields.value.foreach (i => {
            if (i._1.contains(new FieldID(values))) {
              arOrder = i._2
              maOrder = i._3
              garchPOrder = i._4
              garchQOrder = i._5
            }
          })
        }
        // Each series is fitted on its own; a failure is logged and the series dropped rather than
        // failing the job, an ACException keeping its own message and any other error reported as
        // an internal error.
        Try({
          val settings = new GARCHSettings()
          settings.setAr_P(arOrder)
          settings.setMa_Q(maOrder)
          settings.setGarch_p(garchPOrder)
          settings.setGarch_q(garchQOrder)
          // These param getters run inside the task closure, so their values travel with the
          // closure rather than by broadcast.
          settings.setOptimizationType(GARCHSettings.OptimizationType.fromString(getOptSolver))
          settings.setMaxIterationNum(getMaxNumIteration)
          settings.setUsingInfoMatrixNum(getInfoMatrixIterNum)
          settings.setMaxStephalving(getMaxStepHalving)
          settings.setInterationHistory(getIterHistoryNum)
          settings.setOutputIteration(getOutIterHistory)
          settings.setSingularityTolerance(getSingTolerance)
          settings.setParameter(getParamConvergCriterion.useCriterion)
          settings.setAbs4Param(getParamConvergCriterion.isAbsChange)
          settings.setTolerance4Param(getParamConvergCriterion.tolerance)
          settings.setLogLikelihood(getLogLHConvergCriterion.useCriterion)
          settings.setAbs4LogLikelihood(getLogLHConvergCriterion.isAbsChange)
          settings.setTolerance4LogLikelihood(getLogLHConvergCriterion.tolerance)
          settings.setHessian(getHessianConvergCriterion.useCriterion)
          settings.setAbs4Hessian(getHessianConvergCriterion.isAbsChange)
          settings.setTolerance4Hessian(getHessianConvergCriterion.tolerance)

          GARCHBuilder.build(yName, row, settings)

        }) match {
          case Failure(e: ACException) =>
            logWarning(e.getLocalizedMessage)
            None
          case Failure(_) =>
            logWarning(new ACException(ACMessages.INTERNAL_ERROR).getLocalizedMessage)
            None
          case Success(tsfModel) => Some(tsfModel)
        }
      }).filter(_.isDefined).map(m => (m.get.getTarget, m.get)).collect().toMap
    // Every series was filtered out or failed to fit.
    if (validModel.isEmpty) {
      throw new ACException(Messages.NO_VALID_TARGET)
    }

    validModel.foreach(x=> {
      if (x._2.getWarnings.size() > 0) {
        var targetName = x._1
        // With encoded names, the key's codes are decoded to labels for the log: leading codes go
        // to split fields, the codes just before the last to dimension fields, and the last to the
        // metric. E.g. key "1-4-2" with one split and one dimension field decodes 1, 4 and 2
        // through those fields' encoders. Without encoding, the raw key is logged.
        if (filedNameEncoded) {
          targetName = ""
          val targetIndex: Array[String] = x._1.split("-")
          if (inputContainer.getSplitFieldList.size() > 0) {
            val splits = targetIndex.slice(0, inputContainer.getSplitFieldList.size())
            targetName = targetName + splitFieldIndex.zip(splits).map(x=>
              varList.getVar(x._1).getEncoder.decode(x._2.toInt)).addString(new StringBuilder(), "-").toString()
            targetName = targetName + "-"
          }
          if (inputContainer.getDimFieldList.size() > 0) {
            val dims = targetIndex.slice(targetIndex.length - inputContainer.getDimFieldList.size() - 1,
              targetIndex.length - 1)
            targetName = targetName + dimFieldIndex.zip(dims).map(x=>
              varList.getVar(x._1).getEncoder.decode(x._2.toInt)).addString(new StringBuilder(), "-").toString()
            targetName = targetName + "-"
          }
          targetName += varList.getVar(metricIndex).getEncoder.decode(targetIndex.last.toInt).toString
        }
        val iter = x._2.getWarnings.iterator()
        while(iter.hasNext) {
          val code = iter.next()
          logWarning(new ACException(Messages.fromCode(code), targetName).getLocalizedMessage)
        }
      }
    })

    // The returned model and the scoring model below are separate instances built from the same
    // data-model XML and fitted series; the first input container key becomes the init container.
    val model = new TimeSeriesForecastingGarchModel(dataset.dataModel.toXmlString, validModel, manager)
      .setInputContainerKeys($(inputContainerKeys).toSeq)
      .setInitContainerKey($(inputContainerKeys).head)
    // Scoring runs only when forecasts, fitted values or either kind of confidence interval are
    // requested, and a scoring failure sets outputData to None instead of failing the fit.
    if ($(forecast).outForecast || $(fitSettings).outFit || $(forecast).outCI || $(fitSettings).outCI) {
      val innerModel = new TimeSeriesForecastingGarchModel(dataset.dataModel.toXmlString, validModel, manager)
        .setInputContainerKeys($(inputContainerKeys).toSeq)
        .setInitContainerKey($(inputContainerKeys).head)
      Try(innerModel.transform(dataset)) match {
        case Failure(_) =>
          this.innerScoreResult = None
        case Success(result) =>
          this.innerScoreResult = Some(result)
      }
    }

    model
  }

  /**
   * Driver-side result written by impleFit and read by outputData; not serialized.
   */
  @transient private[this] var innerScoreResult: Option[DataFrame] = None
  /**
   * The copy keeps the manager but gets a fresh random uid; param values are copied and merged
   * with extra, while innerScoreResult starts empty.
   */
  override def copy(extra: ParamMap): TimeSeriesForecastingGarch = copyValues(
    new TimeSeriesForecastingGarch(manager), extra)
  /**
   * Schema passes through unchanged.
   */
  override def transformSchema(schema: StructType): StructType = schema
  override def outputData: Option[DataFrame] = {
    innerScoreResult
  }
  
  def scoreContainerKey: String = TimeSeriesForecastingGarch.scoreOutput

}

/**
 * Reader entry point for saved estimators, plus the string values for order mode, optimizer and
 * convergence criterion, each gathered in a Set for membership checks.
 */
object TimeSeriesForecastingGarch extends SPSSDefaultReadable[TimeSeriesForecastingGarch] {
  
  // Order combination mode
  val specifiedOrder = "specifiedOrder"
  val unspecifiedOrder = "unspecifiedOrder"
  val orderMode: Set[String] = Set(specifiedOrder, unspecifiedOrder)
  // Optimizers
  val newton: String = "Newton"
  val bhhh: String = "BHHH"
  val hybrid: String = "Hybrid"
  val asm: String = "ASM"
  val supportedOptimizer: Set[String] = Set(newton, bhhh, hybrid, asm)
  // Convergence criteria
  val loglikelihood: String = "Log-likelihood"
  val paramter: String = "Parameter"
  val hession: String = "Hession"
  val supportedConvergenCriteria: Set[String] = Set(loglikelihood, paramter, hession)

  /**
   * Container key that scoreContainerKey returns for scoring output.
   */
  val scoreOutput: String = "ScoreOutput"
}
