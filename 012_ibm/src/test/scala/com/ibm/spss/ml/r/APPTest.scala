/*
 * Captures APP.main's console output and checks that it is exactly hello world, with no line
 * ending.
 */
package com.ibm.spss.ml.r

import java.io.ByteArrayOutputStream

import org.junit.Assert.assertEquals
import org.junit.Test

class APPTest {

  @Test
  def printsHelloWorldWithoutNewline(): Unit = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(APP.main(Array.empty))
    assertEquals("hello world", out.toString)
  }
}
