package com.ibm.spss.ml.common

import com.qualara.analyticframework.api._

/**
 * Application information for the analytic framework.
 */
private[spss] object SparkApplicationInfo extends ApplicationInfo {

  /**
   * These are fixed values reported to the analytic framework, the same for every run.
   */
  override def getName() = "Example Vendor Spark"
  override def getVersion() = "1.0"
  override def getVendor() = "Example Vendor"
  override def getCopyrightNotice() = "(c) Copyright Example Vendor 2011, 2016"
}
