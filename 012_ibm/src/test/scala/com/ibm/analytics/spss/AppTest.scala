/*
 * Captures what App.main prints to the console and checks that it is Hello World! followed by the
 * platform line separator.
 */
package com.ibm.analytics.spss

import java.io.ByteArrayOutputStream

import org.junit.Assert.assertEquals
import org.junit.Test

class AppTest {

  @Test
  def mainPrintsHelloWorld(): Unit = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(App.main(Array.empty))
    assertEquals("Hello World!" + System.lineSeparator, out.toString)
  }
}
