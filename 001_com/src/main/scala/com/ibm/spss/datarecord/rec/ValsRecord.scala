package com.ibm.spss.datarecord.rec

/**
 * A Record backed by an existing Array of com.qualara.datarecord.DataVal.
 * This permits a nested Array of DataVal to nest within a Record.
 */
class ValsRecord(vals: Array[com.qualara.datarecord.DataVal]) extends com.qualara.datarecord.Record {
	/**
	 * An index outside 0 until getNumFields throws ArrayIndexOutOfBoundsException.
	 */
	override def getField(pos: Int): com.qualara.datarecord.DataVal = vals(pos)
	override def getNumFields(): Int = vals.size
}

object ValsRecord {
	def apply(rec: com.qualara.datarecord.Record): ValsRecord = {
		// Field references are copied once into a new array, so later changes to which values rec
		// returns are not seen here.
		val vals = new Array[com.qualara.datarecord.DataVal](rec.getNumFields)
		(0 until rec.getNumFields).foreach(i => vals(i) = rec.getField(i))
		new ValsRecord(vals)
	}
}
