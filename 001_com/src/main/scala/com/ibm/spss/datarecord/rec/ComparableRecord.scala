package com.ibm.spss.datarecord.rec

import com.qualara.datarecord.Record

import org.apache.log4j.Logger

/**
 * A comparable record allows for comparison of all fields and uses these comparison values
 * firstly in field order and then in field comparison value order to achieve record comparison
 * values.
 */
class ComparableRecord(rec: Record) extends EagerRecord(rec) with Comparable[Record] {

  // Made on first use: a logger held by each key would be walked when Spark sizes shuffled records.
  @transient lazy val log = Logger.getLogger(getClass)

  def this() = this(null)

  /**
   * Compare this record to another record, comparing all fields.
   */
  override def compareTo(that: Record): Int = {
    // A null argument returns -1, so this record orders before null and equals(null) is false.
    if (that == null) {
      return -1
    }
    (0 to this.getNumFields - 1).iterator.map(i => this.getField(i).compareTo(that.getField(i))).find(_ != 0).getOrElse(0)
  }

  /**
   * Equals requires that all field values are equal.
   */
  override def equals(that: Any): Boolean = compareTo(that.asInstanceOf[Record]) == 0

  /**
   * The hash code uses the Java prime number multiplication algorithm.
   */
  override def hashCode(): Int = {
    // Fields fold in order as result = 31 * result + fieldHash, starting at 1; absent or
    // null-valued fields add 0.
    var result: Int = 1;
    for (i <- 0 to this.getNumFields - 1) {
      val thisVal = this.getField(i)
      result = 31 * result + (if (thisVal != null && !thisVal.isNull) thisVal.hashCode else 0)
    }
    result
  }

}
