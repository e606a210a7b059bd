package com.ibm.spss.ml.classificationandregression.tree.cart.metadata

import com.ibm.spss.ml.classificationandregression.tree.cart.InternalNode
import com.ibm.spss.ml.classificationandregression.tree.cart.split.Split
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods._

private[cart] object StopReason extends Enumeration {

  type StopReason = Value

  val PureTarget = Value(1, "PureTarget")
  val PurePredictor = Value(2, "PurePredictor")
  val ReachMaxDepth = Value(3, "ReachMaxDepth")
  val MinNodeSize = Value(4, "MinNodeSize")
  val MinChildNodeSize = Value(5, "MinChildNodeSize")
  val NoSignificantImprove = Value(6, "NoSignificantImprove")
}

private[cart] object StopRule extends Serializable {

  /**
   * Check whether acceptable to stop split with optional reason
   *
   * @param node node to split
   * @param split best split to be choose
   * @param stopRule rule for stopping split
   * @return tuple of a boolean and reason.
   *         The boolean value indicates whether to stop splitting, true means to stop.
   *         The reason indicates why to stop splitting.
   */
  def acceptStop(node: InternalNode, split: Split, stopRule: StopRule):
  (Boolean, Option[StopReason.StopReason]) = {
    //(0,1) reach max depth
    val stopRuleMaxDepth = (node.id >> stopRule.maxTreeDepth) > 0
    // Stops once the node id is at least 2^maxTreeDepth, e.g. maxTreeDepth 10 stops ids of 1024
    // and up. Checks run in this order and the first hit gives the reason, so depth wins over size
    // and improvement.
    if (stopRuleMaxDepth){
      //reach max tree depth
      return (true, Some(StopReason.ReachMaxDepth))
    }

    //(1,1) small node size
    val stopRuleMinNode = stopRule.minNodeSize.isDefined &&
      node.freqCount < stopRule.minNodeSize.get
    if (stopRuleMinNode){
      //reach min parent node size
      return (true, Some(StopReason.MinNodeSize))
    }

    //(2,1) small child node size
    val stopRuleMinChild = stopRule.minChildNodeSize.isDefined &&
      split.freqCounts.exists(freq => freq < stopRule.minChildNodeSize.get)
    // One child below the minimum is enough to stop. A count equal to the minimum still passes.
    if (stopRuleMinChild){
      //reach min child node size
      return (true, Some(StopReason.MinChildNodeSize))
    }

    //(3,1) no significant improve
    val stopRuleImprove = stopRule.minImprove.isDefined &&
      split.improvement < stopRule.minImprove.get
    // An unset minImprove never stops; an improvement equal to the limit does not stop either.
    if (stopRuleImprove){
      //no significant improve
      return (true, Some(StopReason.NoSignificantImprove))
    }

    (false, None)
  }

  def jValueEncode(value: StopRule): JValue = {
    val json =
      ("maxTreeDepth" -> value.maxTreeDepth) ~
        ("minNodeSize" -> value.minNodeSize) ~
        ("minChildNodeSize" -> value.minChildNodeSize) ~
        ("minImprove" -> value.minImprove)
    // Unset options become JNothing, and render drops those fields, so decode reads them back as
    // None.
    render(json)
  }

  def jValueDecode(jValue: JValue): StopRule = {
    implicit val formats = DefaultFormats
    // Throws if maxTreeDepth is missing, since it is required.
    val maxTreeDepth = (jValue \ "maxTreeDepth").extract[Int]
    // A missing field gives None, which turns the rule off, not the constructor default Some(10).
    val minNodeSize = (jValue \ "minNodeSize").extractOpt[Int]
    val minChildNodeSize = (jValue \ "minChildNodeSize").extractOpt[Int]
    val minImprove = (jValue \ "minImprove").extractOpt[Double]

    new StopRule(maxTreeDepth, minNodeSize, minChildNodeSize, minImprove)
  }

}

private[cart] case class StopRule(
    val maxTreeDepth: Int = 10,
    val minNodeSize: Option[Int] = Some(10),
    val minChildNodeSize: Option[Int] = None,
    val minImprove: Option[Double] = None) {

  def withMaxDepth(count: Int): StopRule = {
    this.copy(maxTreeDepth = count)
  }

  def withMinNodeSize(count: Int): StopRule = {
    this.copy(minNodeSize = Some(count))
  }

  def withMinChildNodeSize(count: Int): StopRule = {
    this.copy(minChildNodeSize = Some(count))
  }

  def withMinImprove(improve: Double): StopRule = {
    this.copy(minImprove = Some(improve))
  }

  def withOutMinNodeSize(): StopRule = {
    this.copy(minNodeSize = None)
  }

  def withOutMinChildNodeSize(): StopRule = {
    this.copy(minChildNodeSize = None)
  }

  def withOutMinImprove(): StopRule = {
    this.copy(minImprove = None)
  }
}
