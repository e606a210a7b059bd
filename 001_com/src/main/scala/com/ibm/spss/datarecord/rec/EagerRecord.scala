package com.ibm.spss.datarecord.rec

import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

import com.qualara.datarecord.DataVal
import com.qualara.datarecord.Record
import com.qualara.datarecord.RecordBinary

object EagerRecord extends Serializable {

  /**
   * Field values are copied into an array once, so later reads never go back to the source record.
   */
  def apply(rec: Record): EagerRecord = new EagerRecord(fieldsOf(rec))

  def fieldsOf(rec: Record): Array[DataVal] = {
    if (rec == null)
      // A null record yields zero fields rather than failing.
      Array()
    else
      // This calls rec.getField(i) for each i from 0 to getNumFields - 1.
      Array.tabulate(rec.getNumFields)(rec.getField)
  }

}

/**
 * Eagerly evaluate fields and store results for querying.
 * This implementation also adds Externalizable mechanics to the record.
 */
@SerialVersionUID(3487495895819393L)
class EagerRecord(protected var fields: Array[DataVal]) extends Record with Externalizable {

  /**
   * Default constructor for externalisable mechanics.
   */
  def this() = this(Array[DataVal]())

  /**
   * Construct an <code>EagerRecord</code> from the given record class.
   */
  def this(r: Record) = this(EagerRecord.fieldsOf(r))

  /** Get a data value at the given position. */
  def getField(pos: Int): DataVal = fields(pos)

  /** Get number of fields held by this record. */
  def getNumFields(): Int = fields.length

  /** Override for the Externalizable interface */
  def readExternal(in: ObjectInput) = {
    // The whole array is replaced, so the field count follows the record just read.
    fields = EagerRecord.fieldsOf(RecordBinary.read(in));
  }

  /** Override for the Externalizable interface */
  def writeExternal(out: ObjectOutput) = {
    try {
      RecordBinary.write(this, out)
    } catch {
      // Any failure surfaces as IOException with the original as its cause, matching what
      // serialization callers handle.
      case ex: Exception => throw new IOException(ex)
    }
  }

}
