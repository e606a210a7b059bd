/*
 * Tracks a node's pruning state as bits: each TreeStatus id is a distinct bit, and hasFlag,
 * setFlag and unsetFlag test, add and clear that bit in the mutable status.
 */
package com.ibm.spss.ml.classificationandregression.tree.c5.prune

private[prune] class PruneStatus (
  var status: Int = 0
) extends Serializable {
  /**
   * Copies the other status's bits, so later flag changes on either do not touch the other.
   */
  def this(other: PruneStatus) = this(other.status | 0)
  import PruneStatus.{TreeStatus => Status}

  def hasFlag(value: Status): Boolean = (status & value.id) != 0
  def setFlag(value: Status): Unit = status = status | value.id
  /**
   * For example, status 0x13 with UPDATE unset becomes 0x11.
   */
  def unsetFlag(value: Status): Unit = status = status & ~value.id
}

// Values are bit flags combined in PruneStatus.status
private[prune] object PruneStatus extends Enumeration {
  type TreeStatus = Value
  val INIT = Value(0x0001, "INIT")
  val UPDATE = Value(0x0002, "UPDATE")
  val REGROW = Value(0x0004, "REGROW")
  val READY = Value(0x0010, "READY")
}
