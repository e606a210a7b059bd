package com.ibm.spss

import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.sql.SQLContext

/**
  * The one local SparkContext of a test JVM, on this machine only, shared by the Spark tests.
  */
object SparkTestContext {
  lazy val sc: SparkContext = new SparkContext(new SparkConf()
    .setMaster("local[2]")
    .setAppName("tests")
    .set("spark.driver.host", "127.0.0.1")
    .set("spark.ui.enabled", "false"))

  lazy val sqlContext: SQLContext = new SQLContext(sc)
}
