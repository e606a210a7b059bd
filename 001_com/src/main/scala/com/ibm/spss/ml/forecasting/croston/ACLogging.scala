package com.ibm.spss.ml.forecasting.croston

import java.util.Locale

import com.qualara.utilities.i18n._
import org.apache.spark.Logging

/**
 * TS algorithm uses this trait to log localized warnings
 */
trait ACLogging extends Logging {
  /**
   * Log a WARNING message with localization
   */
  def logWarning(msgId: LocMsgId, params: Any*): Unit = {
    // The message is localized with the JVM default locale at logging time, not with the caller's
    // locale.
    logWarning(new LocMsg(msgId, params).getLocalizedMessage(Locale.getDefault))
  }
}
