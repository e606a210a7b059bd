package com.ibm.spss.ml.classificationandregression

import org.apache.spark.{SparkConf, SparkContext}
import org.apache.spark.sql.SQLContext

import com.ibm.spss.ml.classificationandregression.tree.cart.CART
import com.ibm.spss.ml.common.SPSSContext

/**
 * The library's short example: fits a linear regression on a small DataFrame with a local Spark
 * on this machine, scores the same rows, and prints them and the model's PMML; then does the same
 * with a classification tree (CART) on a nominal target.
 */
object LinearRegressionExample {

  def main(args: Array[String]): Unit = {
    val sc = new SparkContext(new SparkConf()
      .setMaster("local[2]")
      .setAppName("linear-regression-example")
      .set("spark.driver.host", "127.0.0.1")
      .set("spark.ui.enabled", "false"))
    try {
      val sqlContext = new SQLContext(sc)
      import sqlContext.implicits._
      val df = Seq((1.0, 2.0, 3.0), (2.0, 1.0, 4.0), (3.0, 0.5, 8.0), (4.0, 3.0, 9.0)).toDF("x1", "x2", "y")

      val model = LinearRegression().setTargetField("y").setInputFieldList(Array("x1", "x2")).fit(df)
      model.transform(df).show()
      println(model.toPMML())

      val classes = (0 until 60).map(i => (i % 10.0, Seq("a", "b", "c")(i % 3), if (i % 10 < 5 && i % 3 != 2) "yes" else "no"))
        .toDF("x1", "x2", "y")
      val tree = CART().setTargetField("y").setInputFieldList(Array("x1", "x2"))
        .setNodeSizeType("absolute").setMinParentCasesAbs(4).setMinChildCasesAbs(2).fit(classes)
      tree.transform(classes).show()
      println(tree.toPMML())
    } finally {
      SPSSContext.shutDown
      sc.stop()
    }
  }
}
