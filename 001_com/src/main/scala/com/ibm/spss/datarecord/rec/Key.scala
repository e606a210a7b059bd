package com.ibm.spss.datarecord.rec

import java.io.ObjectInput
import java.io.ObjectOutput

import com.qualara.datarecord.DataVal
import com.qualara.datarecord.StringVal

/**
 * A simple class to encapsulate a String key for an MR job.
 */
class Key(var value: String) extends ComparableRecord(new EagerRecord(Array[DataVal](new StringVal(value)))) {

  /**
   * A null value still builds one StringVal field.
   */
  def this() = this(null)

  override def readExternal(in: ObjectInput) {
    super.readExternal(in);
    // The superclass only refills fields, so value must be restored from the first field or it
    // keeps its old contents.
    value = fields(0).asInstanceOf[StringVal].getVal;
  }

  override def writeExternal(out: ObjectOutput) {
    super.writeExternal(out);
  }

  override def toString(): String = value

}
