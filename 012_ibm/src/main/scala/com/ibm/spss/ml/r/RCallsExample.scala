package com.ibm.spss.ml.r

import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.sql.SQLContext

import com.ibm.spss.ml.clustering.TwoStep
import com.ibm.spss.ml.common.SPSSContext

/**
 * The calls the R side makes through its Spark backend, made from Scala on a local Spark on this
 * machine: fits TwoStep through both wrappers, scores, and prints the cluster membership and the
 * fitted model's summary.
 */
object RCallsExample {

  def main(args: Array[String]): Unit = {
    val sc = new SparkContext(new SparkConf()
      .setMaster("local[2]")
      .setAppName("r-calls-example")
      .set("spark.driver.host", "127.0.0.1")
      .set("spark.ui.enabled", "false"))
    try {
      val sqlContext = new SQLContext(sc)
      import sqlContext.implicits._
      val df = Seq((1.0, 10.0), (2.0, 11.0), (9.0, 30.0), (10.0, 31.0)).toDF("x1", "x2")

      TwoStepWrapper.fit(df, Array("x1", "x2"), Array("x1", "x2"), true, true, true).transform(df).show()
      val summary = RWrapper.fit(TwoStep().setInputFieldList(Array("x1", "x2")), df).summary()
      for (key <- Seq("Number of clusters", "Size of cluster-1", "Size of cluster-2")) {
        println(key + ": " + summary.get(key))
      }
    } finally {
      SPSSContext.shutDown
      sc.stop()
    }
  }
}
