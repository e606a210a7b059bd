/*
 * Prints a hello-world greeting with no trailing newline when run.
 */
package com.ibm.spss.ml.r

object APP {
  def main(args: Array[String]): Unit = {
    print("hello world" )
  }
}
