package com.ibm.spss.datarecord.rec

import com.qualara.datarecord.Record
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec

import java.io.ObjectInput
import java.io.ObjectOutput
import java.io.IOException

/**
 * A record that can be sorted
 */class SortableRecord(record: Record, private var sortDirection: Array[SortSpec.Direction], private var sortIndex: Array[Int]) extends ComparableRecord(if (record != null && sortIndex != null) new EagerRecord(sortIndex.map(i => record.getField(i))) else null) {

  // Externalization needs a public no-argument constructor; with null arguments the superclass
  // gets no record, and readExternal fills the state in.
  def this() = this(null, null, null)

  /**
   * Compares this object with the specified object for order.  Returns a
   * negative integer, zero, or a positive integer as this object is less
   * than, equal to, or greater than the specified object.<p>
   *
   * @param    that the object to be compared.
   *
   * @return   a negative integer, zero, or a positive integer as this object
   *          is less than, equal to, or greater than the specified object.
   *
   * @throws    ClassCastException if the specified object's type prevents it
   *         from being compared to this object.
   */
  override def compareTo(that: Record): Int = {

    // Only SortableRecord can be compared; any other Record throws ClassCastException here.
    val sortable = that.asInstanceOf[SortableRecord]
    val num = getNumFields
    def cmp(pos: Int, value: Int): Int = {
      // Stops at the first non-zero result, or after the last field, so records equal on every
      // field compare as 0.
      if (value == 0 && pos != num) {
        val thisVal = getField(pos)
        val thatVal = sortable.getField(pos)
        val comparVal = thisVal.compareTo(thatVal)
        val cmpResult = if (comparVal != 0) {
          // Directions go by position among the extracted fields, not the original index: with
          // sortIndex [3,1], position 0 holds source field 3 and uses sortDirection(0).
          val direction = sortDirection(pos)
          if (direction == SortSpec.Direction.DESC) -comparVal else comparVal
        } else comparVal
        cmp(pos + 1, cmpResult)
      } else value
     }
    cmp(0, 0)
  }

  /**
   * The object implements the readExternal method to restore its
   * contents by calling the methods of DataInput for primitive
   * types and readObject for objects, strings and arrays.  The
   * readExternal method must read the values in the same sequence
   * and with the same types as were written by writeExternal.
   *
   * @param      in the stream to read data from in order to restore the
   * object
   * @exception  IOException if I/O errors occur
   * @exception  ClassNotFoundException If the class for an object being
   * restored cannot be found.
   */
  override def readExternal(in: ObjectInput) {

    super.readExternal(in)
    // One direction per field restored by super, read in the order writeExternal wrote them.
    val length = fields.length
    sortDirection = new Array[SortSpec.Direction](length)
    for (i <- 0 to length -1) {
      val asc = in.readBoolean
      sortDirection(i) = if (asc) SortSpec.Direction.ASC else SortSpec.Direction.DESC
    }
  }
  /**
   * The object implements the writeExternal method to save its contents
   * by calling the methods of DataOutput for its primitive values or
   * calling the writeObject method of ObjectOutput for objects, strings,
   * and arrays.
   *
   * @param     out the stream to write the object to
   * @exception IOException Includes any I/O exceptions that may occur
   */
  override def writeExternal(out: ObjectOutput) {

    try {
      super.writeExternal(out)
      for (i <- 0 to fields.length - 1) {
        // Anything other than ASC is written as false and comes back as DESC.
        out.writeBoolean(SortSpec.Direction.ASC == sortDirection(i))
      }
    } catch {
      case e: IOException => throw e
      // Other failures are wrapped, so callers only see IOException.
      case e: Exception   => throw new IOException(e)
    }
  }

  override def toString(): String = {
    val sb = new StringBuffer
    sb append "Fields: "
    sb append (fields.mkString(","))
    sb append " Directions: "
    sb append (sortDirection.map(x => if (x == SortSpec.Direction.ASC) "ASC" else "DSC").mkString(","))
    sb.toString
  }
}
