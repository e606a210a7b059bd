/*
 * Presents two SortableRecords as a single record, the left record's fields followed by the
 * right's, ordered by the left record and then the right. Serialization writes left then right,
 * and reading them back refreshes the cached left field count.
 */
package com.ibm.spss.datarecord.rec

import com.qualara.datarecord.Record
import java.io.ObjectInput
import java.io.ObjectOutput
import com.qualara.datarecord.DataVal

class DualSortableRecord(left: SortableRecord, right: SortableRecord) extends ComparableRecord {

  def getLeft = left

  def getRight = right

  def this() = this(new SortableRecord(), new SortableRecord())

  /**
   * Example: with 3 left fields, position 4 reads right field 1.
   */
  var leftFieldsNo = if (left == null) 0 else left.getNumFields

  /** Positions past the left record's fields are taken from the right record. */
  override def getField(pos: Int): DataVal = {
    if (pos >= leftFieldsNo) right.getField(pos - leftFieldsNo) else left.getField(pos)
  }

  override def getNumFields(): Int = leftFieldsNo + right.getNumFields

  /**
   * Comparable override, compares the left records first and then the right records.
   */
  override def compareTo(r: Record): Int = {
    // Any argument that is not a DualSortableRecord throws ClassCastException.
    val that = r.asInstanceOf[DualSortableRecord]
    val compVal = left.compareTo(that.getLeft)
    if (compVal == 0) right.compareTo(that.getRight) else compVal
  }

  override def readExternal(in: ObjectInput) = {
    left.readExternal(in)
    right.readExternal(in)
    // Must follow the reads, otherwise getField would split positions at the old field count.
    leftFieldsNo = left.getNumFields
  }

  override def writeExternal(out: ObjectOutput) = {
    left.writeExternal(out)
    right.writeExternal(out)
  }

  override def toString(): String = "Left: " + left.toString + " Right: " + right.toString

}
