/*
 * Unchecked exception holding a message and a cause; the one-argument constructor leaves the cause
 * null.
 */
package com.ibm.spss.exception

case class JobRunException(msg: String, cause: Throwable) extends RuntimeException(msg, cause) {

  def this(msg: String) = this(msg, null)

}
