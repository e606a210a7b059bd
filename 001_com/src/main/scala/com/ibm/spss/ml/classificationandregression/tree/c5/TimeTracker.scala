package com.ibm.spss.ml.classificationandregression.tree.c5

import scala.collection.mutable

/**
 * Times named phases of a tree build: start(name) ... stop(name) adds the elapsed seconds to the
 * phase's total.
 */
private[c5] class TimeTracker extends Serializable {

  private val starts = new mutable.HashMap[String, Long]()

  private val totals = new mutable.HashMap[String, Long]()

  def start(timerLabel: String): Unit = {
    starts(timerLabel) = System.nanoTime()
  }

  /** Stops the timer and gives the seconds since its start; throws when it was not started. */
  def stop(timerLabel: String): Double = {
    val elapsed = System.nanoTime() - starts.remove(timerLabel).getOrElse(
      throw new IllegalStateException(s"TimeTracker.stop($timerLabel) without start"))
    totals(timerLabel) = totals.getOrElse(timerLabel, 0L) + elapsed
    elapsed / 1e9
  }

  override def toString: String = totals.map { case (label, t) => s"  $label: ${t / 1e9}" }.mkString("\n")
}
