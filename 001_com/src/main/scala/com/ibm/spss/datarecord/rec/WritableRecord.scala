/*
 * Wraps a Record so Java serialization writes and restores it through RecordBinary, while field
 * reads pass straight to the wrapped record.
 */
package com.ibm.spss.datarecord.rec

import com.qualara.datarecord.DataVal
import java.io.Externalizable
import java.io.ObjectInput
import java.io.ObjectOutput
import com.qualara.datarecord.Record
import com.qualara.datarecord.RecordBinary
import java.io.IOException

class WritableRecord(var rec: Record) extends Record with Externalizable {
  /**
   * Externalizable needs a public no-argument constructor; rec stays null until readExternal sets
   * it.
   */
  def this() = this(null)
	override def getField(pos: Int): DataVal = rec.getField(pos)
	/**
	 * An empty wrapper reports zero fields, though getField on it would still fail.
	 */
	override def getNumFields(): Int = if (rec == null) 0 else rec.getNumFields
  override def readExternal(in: ObjectInput): Unit = {
		rec = RecordBinary.read(in)
  }
  override def writeExternal(out: ObjectOutput): Unit = {
    try {
  		RecordBinary.write(rec, out)
    }
    catch {
       // Any write failure is rethrown as IOException, the only checked exception writeExternal
       // declares.
       case ex: Exception => throw new IOException(ex)
    }
	}
}
