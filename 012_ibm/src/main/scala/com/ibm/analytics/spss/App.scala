package com.ibm.analytics.spss

/**
 * Extending App runs this object's body as the program entry point.
 */
object App extends App {
  println("Hello World!")
}
