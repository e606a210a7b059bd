package com.ibm.spss.ml.r

import org.apache.spark.sql.DataFrame
import org.apache.spark.ml.feature.RFormula

object RWrapperUtils {

  /**
   * Checks that every column the right-hand side of the formula names (in added, removed and
   * interaction terms alike) is in the data, and throws an IllegalArgumentException naming the
   * absent ones. `.` and the intercept terms `0` and `1` name no column. The label is not
   * checked, since data to score comes without it.
   */
  def checkDataColumns(rFormula : RFormula, df : DataFrame) : Unit = {
    val formula = rFormula.getFormula
    val tilde = formula.indexOf('~')
    if(tilde < 0)
      throw new IllegalArgumentException("Not an R formula: " + formula)
    val terms = formula.substring(tilde + 1).split("[+\\-:]").map(_.trim)
    val named = terms.filterNot(t => t.isEmpty || t == "." || t == "0" || t == "1").distinct
    val absent = named.filterNot(df.columns.contains(_))
    if(absent.nonEmpty)
      throw new IllegalArgumentException("Data has no column " + absent.mkString(", ") +
        " named in the formula " + formula)
  }
}
