/*
 * Defines a Spark ML estimator and the model it produces for the "smartreports" component.
 * SmartReports holds its settings as Spark params and pairs many of them with a second name
 * through paramNameMap. makeScorer builds the SmartReportsModel, giving it the estimator's
 * ContainerStateManager and the estimator's uid as its only input container key. The model mixes
 * in IdentityScorer, and statXML reads a stat-XML document out of the containers it can see.
 */
package com.ibm.spss.ml

import org.apache.spark.ml.Model
import org.apache.spark.ml.param._
import org.apache.spark.ml.util.Identifiable

import com.ibm.spss.ml.common._
import com.ibm.spss.ml.common.params._
import com.ibm.spss.ml.utils.SPSSDefaultReadable
import com.ibm.spss.utils.ContainersUtils
import scala.util.Success

/**
 * Companion whose apply builds an estimator with a new LocalContainerManager and a fresh random
 * "smartreports" uid, and which supplies SPSSDefaultReadable loading.
 */
object SmartReports extends SPSSDefaultReadable[SmartReports] {
  def apply(): SmartReports = new SmartReports()
}

case class SmartReports (
    override val manager: ContainerStateManager = LocalContainerManager(),
    override val uid: String = Identifiable.randomUID("smartreports"))
    extends AFEstimator[SmartReportsModel]
    with HasTargetField {
  
  /**
   * Keeps the manager and copies every param, extra values included, but the uid is not passed, so
   * the copy gets a new random uid; its model therefore reads containers under a different key
   * than the original's would.
   */
  def copy(extra: ParamMap): SmartReports ={ 
      new SmartReports(manager).setAllParams(extractParamMap(extra))
  }
  
  /**
   * Both identifiers are the same literal, "smartreports".
   */
  override protected def afModuleId : String = "smartreports"
  override protected def afComponentId : String = "smartreports"

  /*
  * The scorer reads its results from the container keyed by this estimator's uid.
  */
  protected override def makeScorer(runingMode: Int, extractParamMap: ParamMap) : SmartReportsModel = {
    // The same manager instance is handed on, so the model shares this estimator's container state
    // instead of starting with a new local one.
    new SmartReportsModel(manager = manager).setInputContainerKeys(List(uid))
  }
  /**
   * Keys are this class's param names and values are the names they pair with, e.g. maxNumReports
   * pairs with topN and sigLevel with significanceLevel. Params with no entry here, such as
   * inputFieldList, sampleSizeForPI or randomSeed, have no second name.
   */
  override protected val paramNameMap = Map(
    "freqField" -> "frequencyWeightField",
    "maxSigCells" -> "topKSigCells",
    "maxOneWayReports" -> "topQOneWay",
    "maxTwoWayAccReports" -> "topPTwoWayReports",
    "maxTwoWaySigReports" -> "topRTwoWayReports",
    "tolCont" -> "toleranceCont",
    "maxIterCont" -> "maxIterationsCont",
    "measureThresCont" -> "tMeasureCont",
    "effectSizeThresTwoWayCont" -> "tEtaSquareForTwoWayCont",
    "maxInflCategories" -> "topKInflCats",
    "measureThresCat" -> "tMeasureCat",
    "effectSizeThresOneWayCat" -> "tAdjMForOneWayCat",
    "effectSizeThresTwoWayCat" -> "tAdjMForTwoWayCat",
    "maxNumReports" -> "topN",
    "pctOneWayReports" -> "proportionalValue",
    "sigLevel" -> "significanceLevel",
    "maxCandinateOneWayReports" -> "searchThreshold_K",
    "maxImportantOneWayReports" -> "searchThreshold_L")

  /**
   * None of these params declares a default or a validator here, so any value a setter receives is
   * stored as given. Each setter returns this estimator, so calls can be chained.
   */
  val inputFieldList = new StringArrayParam(this, "inputFieldList", "")
  def setInputFieldList(value: Array[String]): SmartReports = set(inputFieldList, value)

  val freqField = new Param[String](this, "freqField", "")
  def setFreqField(value: String): SmartReports = set(freqField, value)

  val sigLevel = new DoubleParam(this, "sigLevel", "")
  def setSigLevel(value: Double): SmartReports = set(sigLevel, value)

  val maxCandinateOneWayReports = new IntParam(this, "maxCandinateOneWayReports", "")
  def setMaxCandinateOneWayReports(value: Int): SmartReports = set(maxCandinateOneWayReports, value)

  val maxImportantOneWayReports = new IntParam(this, "maxImportantOneWayReports", "")
  def setMaxImportantOneWayReports(value: Int): SmartReports = set(maxImportantOneWayReports, value)

  val maxIterCont = new IntParam(this, "maxIterCont", "")
  def setMaxIterCont(value: Int): SmartReports = set(maxIterCont, value)

  /**
   * Both the param and its setter are private, so callers outside the class cannot set it through
   * this API.
   */
  private val tolCont = new DoubleParam(this, "tolCont", "")
  private def setTolCont(value: Double): SmartReports = set(tolCont, value)

  private val maxIterCatInner = new IntParam(this, "maxIterCatInner", "")
  private def setMaxIterCatInner(value: Int): SmartReports = set(maxIterCatInner, value)

  private val maxIterCatOuter = new IntParam(this, "maxIterCatOuter", "")
  private def setMaxIterCatOuter(value: Int): SmartReports = set(maxIterCatOuter, value)

  private val maxStepHalving = new IntParam(this, "maxStepHalving", "")
  private def setMaxStepHalving(value: Int): SmartReports = set(maxStepHalving, value)

  private val tolCategInner = new DoubleParam(this, "tolCategInner", "")
  private def setTolCategInner(value: Double): SmartReports = set(tolCategInner, value)

  private val tolCategOuter = new DoubleParam(this, "tolCategOuter", "")
  private def setTolCategOuter(value: Double): SmartReports = set(tolCategOuter, value)

  val maxNumReports = new IntParam(this, "maxNumReports", "")
  def setMaxNumReports(value: Int): SmartReports = set(maxNumReports, value)

  val maxOneWayReports = new IntParam(this, "maxOneWayReports", "")
  def setMaxOneWayReports(value: Int): SmartReports = set(maxOneWayReports, value)

  val maxTwoWayAccReports = new IntParam(this, "maxTwoWayAccReports", "")
  def setMaxTwoWayAccReports(value: Int): SmartReports = set(maxTwoWayAccReports, value)

  val maxTwoWaySigReports = new IntParam(this, "maxTwoWaySigReports", "")
  def setMaxTwoWaySigReports(value: Int): SmartReports = set(maxTwoWaySigReports, value)

  private val computeTolerance = new DoubleParam(this, "computeTolerance", "")
  private def setComputeTolerance(value: Double): SmartReports = set(computeTolerance, value)

  val measureThresCont = new DoubleParam(this, "measureThresCont", "")
  def setMeasureThresCont(value: Double): SmartReports = set(measureThresCont, value)

  val measureThresCat = new DoubleParam(this, "measureThresCat", "")
  def setMeasureThresCat(value: Double): SmartReports = set(measureThresCat, value)

  val effectSizeThresTwoWayCont = new DoubleParam(this, "effectSizeThresTwoWayCont", "")
  def setEffectSizeThresTwoWayCont(value: Double): SmartReports = set(effectSizeThresTwoWayCont, value)

  val effectSizeThresOneWayCat = new DoubleParam(this, "effectSizeThresOneWayCat", "")
  def setEffectSizeThresOneWayCat(value: Double): SmartReports = set(effectSizeThresOneWayCat, value)

  val effectSizeThresTwoWayCat = new DoubleParam(this, "effectSizeThresTwoWayCat", "")
  def setEffectSizeThresTwoWayCat(value: Double): SmartReports = set(effectSizeThresTwoWayCat, value)

  val pctOneWayReports = new DoubleParam(this, "pctOneWayReports", "")
  def setPctOneWayReports(value: Double): SmartReports = set(pctOneWayReports, value)

  val sampleSizeForPI = new IntParam(this, "sampleSizeForPI", "")
  def setSampleSizeForPI(value: Int): SmartReports = set(sampleSizeForPI, value)

  val listwiseDelete = new BooleanParam(this, "listwiseDelete", "")
  def setListwiseDelete(value: Boolean): SmartReports = set(listwiseDelete, value)

  val produce3Groups = new BooleanParam(this, "produce3Groups", "")
  def setProduce3Groups(value: Boolean): SmartReports = set(produce3Groups, value)

  val randomSeed = new IntParam(this, "randomSeed", "")
  def setRandomSeed(value: Int): SmartReports = set(randomSeed, value)

  val maxSigCells = new IntParam(this, "maxSigCells", "")
  def setMaxSigCells(value: Int): SmartReports = set(maxSigCells, value)

  val maxInflCategories = new IntParam(this, "maxInflCategories", "")
  def setMaxInflCategories(value: Int): SmartReports = set(maxInflCategories, value)

  private val testType = new Param[String](this, "testType", "")
  private def setTestType(value: String): SmartReports = set(testType, value)

  private val maxReportsMemInMapper = new DoubleParam(this, "maxReportsMemInMapper", "")
  private def setMaxReportsMemInMapper(value: Double): SmartReports = set(maxReportsMemInMapper, value)

}

/**
 * The uid prefix "smartreports-score" tells models apart from estimators. The containers the model
 * reads are chosen by the input container keys set in makeScorer.
 */
case class SmartReportsModel (
    override val manager: ContainerStateManager,
    override val uid: String = Identifiable.randomUID("smartreports-score"))
    extends Model[SmartReportsModel]
    with IdentityScorer[SmartReportsModel] {
  
  /**
   * As with the estimator, the manager is kept and all params are copied, but the copy gets a new
   * random uid.
   */
  def copy(extra: ParamMap) = new SmartReportsModel(manager).setAllParams(extractParamMap(extra))
  
  // Returns the last entry extracted for the first stat-XML container, or null when there is none.
  def statXML():String = {
    // Containers whose metadata failed to parse are dropped; a parsed one without a "mime-type"
    // property is skipped.
    val ce = containers.filter(p => {p.containerMeta match{case Success(c:ContainerMeta)=> 
      (c.props.get("mime-type") == Some("application/vnd.spss.stat+xml"));case _=>false}})   
    // A null result means no container carried the stat-XML mime type, so callers must check for
    // null before use.
    if(ce.isEmpty){
      null   
    }else{
      // Only the first matching container is used, and only its first entry name. If that
      // container has no entries, names.head throws.
      val names = ce.head.containerEntriesNames     
      // The lookup runs over all containers, not only the filtered ones, using that one entry
      // name. Whatever strings come back, the last one is the result.
      val statXmlStrs = ContainersUtils.extract(containers, Seq(names.head))
      statXmlStrs.last
    }
  }  
}

/**
 * Companion that lets a saved SmartReportsModel be loaded through SPSSDefaultReadable.
 */
object SmartReportsModel extends SPSSDefaultReadable[SmartReportsModel]
