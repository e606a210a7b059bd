/*
 * Extends Exception rather than RuntimeException, and holds only a message with no cause.
 */
package com.ibm.spss.exception

case class TranslationException(msg: String) extends Exception(msg)
