/*
 * Unchecked exception that holds only a message, with no cause.
 */
package com.ibm.spss.exception

case class TaskException(msg: String) extends RuntimeException(msg)
