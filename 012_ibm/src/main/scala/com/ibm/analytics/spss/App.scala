package com.ibm.analytics.spss

/**
 * Extending Application runs this object's body as the program entry point.
 */
object App extends Application {
  println("Hello World!")
}
