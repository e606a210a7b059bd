/*
 * Holds the settings and field layout a tree build needs, as one immutable case class. The
 * with-methods return copies with one setting changed, and stop-rule settings go through
 * StopRule's own with-methods. getVarList and getDataModel derive the target and input variables.
 * The companion builds a flat cost matrix from user settings and converts the whole object to and
 * from a json4s JValue. jValueEncode and jValueDecode must stay in step: each key written is read
 * back by the same name, and originFields is stored as a list and rekeyed by each field's name on
 * reading.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.metadata

import com.ibm.spss.ml.classificationandregression.ensemble.params.MisclassificationCosts
import com.ibm.spss.ml.classificationandregression.tree.cart.Criterion
import com.ibm.spss.ml.classificationandregression.tree.cart.Criterion.Criterion
import com.ibm.spss.datamodel.implicits.MetadataImplicits
import com.qualara.ac.acmetadata.{ Variable, VariableStorage }
import com.qualara.datamodel.DataModel
import org.apache.spark.sql.types._
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

/**
 * Information required during tree building, broadcast to the workers. Features are positions in
 * the feature vector; the frequency and analysis weight positions are -1 when there is none.
 * cost is a flat classNum x classNum matrix, row = observed class, column = predicted class.
 */
case class TreeMetaData(
    classNum: Int,
    orderedTarget: Boolean,
    features: Array[Int],
    schema: StructType,
    freqFeature: Int = -1,
    analysisFeature: Int = -1,
    catFeatures: Map[Int, Int] = Map.empty,
    contFeatures: Map[Int, Int] = Map.empty,
    orderedFeatures: Array[Int] = Array.empty,
    cost: Array[Double] = Array.empty,
    prior: Array[Double] = Array.empty,
    userSpecifiedPrior: Boolean = false,
    criterion: Criterion = Criterion.Auto,
    sampleRate: Double = 0.0,
    sigLevel: Double = 0.05,
    stopRule: StopRule = StopRule(),
    subIndexWeight: Array[Double] = Array.empty,
    targetClass: Int = -1,
    targetName: String = "",
    inputNames: Map[Int, String] = Map.empty,
    originFields: Map[String, TreeField] = Map.empty,
    vectorInputIndices: Array[(Int, Int)] = Array.empty) extends Serializable {

  /**
   * classNum decides the target kind: more than one class is categorical and exactly one is
   * continuous, so a value of 0 or less matches neither.
   */
  def isCategoricalTarget(): Boolean = classNum > 1

  def isContinuousTarget(): Boolean = classNum == 1

  /**
   * Each with-method returns a copy; the receiver is left unchanged.
   */
  def withCriterion(value: Criterion): TreeMetaData = copy(criterion = value)
  def withCatFeatures(value: Map[Int, Int]): TreeMetaData = copy(catFeatures = value)
  def withOrderedFeatures(value: Array[Int]): TreeMetaData = copy(orderedFeatures = value)
  def withContFeatures(value: Map[Int, Int]): TreeMetaData = copy(contFeatures = value)
  def withMaxTreeDepth(value: Int): TreeMetaData = copy(stopRule = stopRule.withMaxDepth(value))
  def withMinNodeSize(value: Int): TreeMetaData = copy(stopRule = stopRule.withMinNodeSize(value))
  def withMinImprovement(value: Double): TreeMetaData = copy(stopRule = stopRule.withMinImprove(value))
  def withMinChildNodeSize(value: Int): TreeMetaData = copy(stopRule = stopRule.withMinChildNodeSize(value))
  def withCosts(value: Array[Double]): TreeMetaData = copy(cost = value)
  def withSampleRate(value: Double): TreeMetaData = copy(sampleRate = value)
  def withOriginNames(target: String, inputs: Map[Int, String]): TreeMetaData =
    copy(targetName = target, inputNames = inputs)
  def withOriginFields(value: Map[String, TreeField]): TreeMetaData = copy(originFields = value)
  def withVectorInputIndices(value: Array[(Int, Int)]): TreeMetaData = copy(vectorInputIndices = value)
  /**
   * Unlike the other with-methods, this one sets two fields: the prior and the userSpecifiedPrior
   * flag.
   */
  def withPrior(value: Array[Double]): TreeMetaData = copy(prior = value, userSpecifiedPrior = true)
  def withFrequencyFeatureInd(value: Int): TreeMetaData = copy(freqFeature = value)
  def withAnalysisWeightInd(value: Int): TreeMetaData = copy(analysisFeature = value)
  def withTargetClass(value: Int): TreeMetaData = copy(targetClass = value)
  def withSignificanceLevel(value: Double): TreeMetaData = copy(sigLevel = value)
  def withSubIndexWeight(value: Array[Double]): TreeMetaData = copy(subIndexWeight = value)

  /** The target and the inputs, in input order, for the PMML data dictionary. */
  def getVarList(): java.util.List[Variable] = {
    // The target comes first, then the input names sorted by feature index. For example, target
    // "y" with inputNames {2 -> "b", 0 -> "a"} gives y, a, b.
    val names = targetName +: inputNames.toSeq.sortBy(_._1).map(_._2)
    val vars = names.map { n =>
      // Maps originFields' originType to a storage kind. The Integer/Long case must come before
      // the NumericType case because both are numeric. A name missing from originFields, or a
      // non-numeric type other than String, gives Unknown.
      val storage = originFields.get(n).map(_.originType) match {
        case Some(StringType)                         => VariableStorage.String
        case Some(IntegerType) | Some(LongType)       => VariableStorage.Integer
        case Some(_: NumericType)                     => VariableStorage.Real
        case _                                        => VariableStorage.Unknown
      }
      new Variable(n, storage)
    }
    // Arrays.asList gives a fixed-size list, so adding or removing elements throws
    // UnsupportedOperationException.
    java.util.Arrays.asList(vars: _*)
  }

  /**
   * Built from schema alone, not from the names or originFields used by getVarList.
   */
  def getDataModel(): DataModel = MetadataImplicits.createDataModel(schema)
}

object TreeMetaData {

  /**
   * Sets only the four required fields. All others take the case class defaults: no frequency or
   * analysis weight (-1), empty maps and arrays, Criterion.Auto, sigLevel 0.05.
   */
  def apply(numCls: Int, orderedTarget: Boolean, features: Array[Int], schema: StructType): TreeMetaData =
    new TreeMetaData(numCls, orderedTarget, features, schema)

  /** Flat costs, row = observed, column = predicted; 1 off the diagonal unless set. */
  def readCostFromSetting(costs: List[MisclassificationCosts], target: NominalTreeField, numCls: Int): Array[Double] = {
    // Starts from unit costs: entry i lies on the diagonal when row i / numCls equals column i %
    // numCls. For example, numCls 3 gives 0,1,1,1,0,1,1,1,0.
    val result = Array.tabulate(numCls * numCls)(i => if (i / numCls == i % numCls) 0.0 else 1.0)
    costs.foreach { c =>
      // encodeString is the value's position in target.values, or -1 when the value is not listed.
      val obs = target.encodeString(c.observed)
      val pred = target.encodeString(c.predicted)
      // Skips unknown classes and same-class pairs, so the diagonal stays 0, and later settings
      // for a pair overwrite earlier ones. For example, observed index 1 and predicted index 2
      // with numCls 3 set entry 5.
      if (obs >= 0 && pred >= 0 && obs != pred) result(obs * numCls + pred) = c.value
    }
    result
  }

  def jValueEncode(tm: TreeMetaData): JValue = {
    // Int maps are written as lists of two-element lists, and inputNames as index/name objects,
    // because JSON keys are strings. The schema is embedded as parsed JSON rather than as a
    // string.
    render(
      ("classNum" -> tm.classNum) ~ ("orderedTarget" -> tm.orderedTarget) ~
        ("features" -> tm.features.toList) ~ ("schema" -> parse(tm.schema.json)) ~
        ("freqFeature" -> tm.freqFeature) ~ ("analysisFeature" -> tm.analysisFeature) ~
        ("catFeatures" -> tm.catFeatures.toList.map(x => List(x._1, x._2))) ~
        ("contFeatures" -> tm.contFeatures.toList.map(x => List(x._1, x._2))) ~
        ("orderedFeatures" -> tm.orderedFeatures.toList) ~ ("cost" -> tm.cost.toList) ~
        ("prior" -> tm.prior.toList) ~ ("userSpecifiedPrior" -> tm.userSpecifiedPrior) ~
        ("criterion" -> tm.criterion.toString) ~ ("sampleRate" -> tm.sampleRate) ~
        ("sigLevel" -> tm.sigLevel) ~ ("stopRule" -> StopRule.jValueEncode(tm.stopRule)) ~
        ("subIndexWeight" -> tm.subIndexWeight.toList) ~ ("targetClass" -> tm.targetClass) ~
        ("targetName" -> tm.targetName) ~
        ("inputNames" -> tm.inputNames.toList.map(x => ("index" -> x._1) ~ ("name" -> x._2))) ~
        ("originFields" -> tm.originFields.values.toList.map(TreeField.jValueEncode)) ~
        ("vectorInputIndices" -> tm.vectorInputIndices.toList.map(x => List(x._1, x._2))))
  }

  def jValueDecode(jValue: JValue): TreeMetaData = {
    implicit val formats = DefaultFormats
    // Turns a list of [key, value] int lists back into tuples, the inverse of how catFeatures,
    // contFeatures and vectorInputIndices are written.
    def pairs(key: String) = (jValue \ key).extract[List[List[Int]]].map(x => (x(0), x(1)))
    // originFields was written as a list of its values, so the map keys are rebuilt below from
    // each decoded field's name.
    val fields = (jValue \ "originFields").children.map(TreeField.jValueDecode)
    // Positional, in the case class's field order. The schema is compacted back to a string for
    // DataType.fromJson and cast to StructType.
    TreeMetaData(
      (jValue \ "classNum").extract[Int],
      (jValue \ "orderedTarget").extract[Boolean],
      (jValue \ "features").extract[List[Int]].toArray,
      DataType.fromJson(compact(jValue \ "schema")).asInstanceOf[StructType],
      (jValue \ "freqFeature").extract[Int],
      (jValue \ "analysisFeature").extract[Int],
      pairs("catFeatures").toMap,
      pairs("contFeatures").toMap,
      (jValue \ "orderedFeatures").extract[List[Int]].toArray,
      (jValue \ "cost").extract[List[Double]].toArray,
      (jValue \ "prior").extract[List[Double]].toArray,
      (jValue \ "userSpecifiedPrior").extract[Boolean],
      Criterion.fromString((jValue \ "criterion").extract[String]),
      (jValue \ "sampleRate").extract[Double],
      (jValue \ "sigLevel").extract[Double],
      StopRule.jValueDecode(jValue \ "stopRule"),
      (jValue \ "subIndexWeight").extract[List[Double]].toArray,
      (jValue \ "targetClass").extract[Int],
      (jValue \ "targetName").extract[String],
      (jValue \ "inputNames").children.map(x => ((x \ "index").extract[Int], (x \ "name").extract[String])).toMap,
      fields.map(f => (f.name, f)).toMap,
      pairs("vectorInputIndices").toArray)
  }
}
