package com.ibm.spss.ml.classificationandregression.tree.dataprepare

import org.junit.Assert._
import org.junit.Test

import com.ibm.spss.ml.classificationandregression.tree.dataprepare.statsinfo.VarFilteredReason

class DPParamsTest {

  @Test
  def aSetterAfterTheFirstReadIsSeenAndOutOfRangeValuesAreRefused(): Unit = {
    val dp = new DataPrepare()
    assertEquals(1.0, dp.getMissingValueThreshold, 0.0)
    dp.setMissingValueThreshold(0.5).setNumOfBins(10)
    assertEquals(0.5, dp.getMissingValueThreshold, 0.0)
    assertEquals(10, dp.getNumOfBins)
    for (set <- Seq[() => Any](() => dp.setMissingValueThreshold(1.5), () => dp.setNumOfBins(1),
      () => dp.setCategoryMajorityThreshold(1.0), () => dp.setCategoryCountThreshold(1),
      () => dp.setCoefficientThreshold(0.0))) {
      try { set(); fail("accepted an out-of-range value") } catch { case _: IllegalArgumentException => }
    }
  }

  @Test
  def aStoredFilterReasonReadsBackAsTheDeclaredValue(): Unit = {
    assertSame(VarFilteredReason.CONSTANT_VAR, VarFilteredReason.fromString(VarFilteredReason.CONSTANT_VAR.toString))
  }
}
