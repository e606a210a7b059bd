/*
 * Builds EventBasedTimeSeriesPatternExploration instances around a ContainerStateManager and
 * extracts that manager back in pattern matches.
 */
package com.ibm.spss.ml.forecasting

import com.ibm.spss.ml.common.{ ContainerStateManager, LocalContainerManager }

object EventBasedTimeSeriesPatternExploration extends Serializable {
  /**
   * Without an argument, a fresh LocalContainerManager is used.
   */
  def apply(): EventBasedTimeSeriesPatternExploration = new EventBasedTimeSeriesPatternExploration(LocalContainerManager())
  def apply(manager: ContainerStateManager): EventBasedTimeSeriesPatternExploration = new EventBasedTimeSeriesPatternExploration(manager)
  /**
   * A null instance yields None.
   */
  def unapply(x: EventBasedTimeSeriesPatternExploration): Option[ContainerStateManager] = if (x eq null) None else Some(x.manager)
}
