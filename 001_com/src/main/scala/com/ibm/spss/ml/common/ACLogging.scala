package com.ibm.spss.ml.common

import com.qualara.utilities.i18n.LocMsgId

/**
 * Hook for logging localized warning messages
 */
private[ml] trait ACLogging {
  /**
   * Log a warning with a given localized msg id and parameters; does nothing by default
   * @param msgId Localized message ID
   * @param params Optional parameters of the message
   */
  protected def logWarning(msgId: LocMsgId, params: AnyRef*) {}
}
