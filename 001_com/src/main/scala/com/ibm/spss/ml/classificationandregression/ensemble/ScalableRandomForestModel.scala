package com.ibm.spss.ml.classificationandregression.ensemble

import com.ibm.spss.ml.common.Scorer
import com.ibm.spss.ml.common.ContainerStateManager
import org.apache.spark.ml.Model
import org.apache.spark.ml.param.ParamMap
import org.apache.spark.ml.util.Identifiable

/**
 * [[ScalableRandomForestModel]] predicts the target using an ensemble of trees in the scalable random forest classifier/regressor.
 *
 * @param manager execution stream manager used for IO operations
 */
case class ScalableRandomForestModel(override val manager: ContainerStateManager) extends {
  // set before the parent constructors run, so the params created by the traits see it
  val uid: String = Identifiable.randomUID("srf-score")
} with Model[ScalableRandomForestModel]
    with Scorer[ScalableRandomForestModel] with Serializable {
  /**
   * The copy shares this manager and takes this model's params, overridden by extra, but gets a
   * fresh random uid because each construction calls Identifiable.randomUID.
   */
  def copy(extra: ParamMap): ScalableRandomForestModel = new ScalableRandomForestModel(manager).setAllParams(this.extractParamMap(extra)).asInstanceOf[ScalableRandomForestModel]
}
