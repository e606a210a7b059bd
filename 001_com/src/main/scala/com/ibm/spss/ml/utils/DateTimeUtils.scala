/*
 * Converts calendar fields to seconds since the epoch.
 */
package com.ibm.spss.ml.utils

import java.sql.Timestamp

class DateTimeUtils

object DateTimeUtils {
  def toSeconds(year: Int = 1970, month: Int = 1, day: Int = 1, hour: Int = 0, minute: Int = 0, second: Int = 0): Double = {
    // This constructor reads the fields in the JVM's local zone, so the default arguments give 0.0
    // only under UTC, and -3600.0 at UTC+1.
    val ts = new Timestamp(year - 1900, month - 1, day, hour, minute, second, 0)
    ts.getTime / 1000.0
  }
}
