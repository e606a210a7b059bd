/*
 * Storage types of a target field, whose names OutputAttribute writes to metadata and reads back
 * with withName.
 */
package com.ibm.spss.ml.attribute

/**
  * DataStorage Enum
  */
object DataStorage extends Enumeration {
  type DataStorage = Value
  val UNKNOWN = Value("unknown")
  val INT = Value("integer")
  val REAL = Value("real")
  val STRING = Value("string")
  val DATE = Value("date")
  val TIME = Value("time")
  val TIMESTAMP = Value("timestamp")
}
