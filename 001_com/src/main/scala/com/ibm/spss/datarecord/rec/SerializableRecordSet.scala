package com.ibm.spss.datarecord.rec

import com.qualara.datamodel.DataModel
import com.qualara.analyticframework.api.pull.RecordChannel
import com.qualara.analyticframework.api.pull.RecordIterator
import com.ibm.spss.utils.TraversableImplicits._
import com.qualara.datarecord.Record

/**
 * A SerializableRecordSet is here to create a serializable record set from a List of EagerRecords and some sort of XML representation of a data model.
 * Its main purpose is to be able to generate a RecordChannel from the stored information.
 */
class SerializableRecordSet(private[this] val recordsList: Array[EagerRecord], val dataModel: String) extends Serializable {
  /**
   * Creates a RecordChannel from the data stored in the enclosing class, giving the RecordChannel the name specified in the parameter channelName.
   */
  def getRecordChannel(channelName: String): RecordChannel = {
    return new RecordChannel {
      def getDataModel: DataModel = {
        val dm = new DataModel
        // Each call parses the stored XML into a new DataModel.
        dm.fromXMLString(dataModel)
        return dm
      }

      def getName: String = channelName

      def getRecordIterator: RecordIterator = getRecordsIterator
    }
  }

  /**
   * Returns a RecordIterator over the stored records.
   */
  def getRecordsIterator: RecordIterator = {
    return new RecordIterator {
      // Each call makes a fresh iterator that starts at the first stored record.
      private[this] val rowIter = recordsList.toIterator

      def hasNext: Boolean = rowIter.hasNext

      def next: EagerRecord = rowIter.next

      // Progress stays 0 until the records are exhausted, then jumps to 1.
      def getProgress: Float = hasNext match {
        case true => 0F
        case false => 1F
      }
    }
  }
}

/**
 * Concatenate multiple SerializableRecordSet's record channels into one.
 */
class MultiSrsRecordChannel(srss: List[SerializableRecordSet], name: String) extends RecordChannel {
  def getName(): String = name

  def getRecordIterator(): RecordIterator = {
    return new RecordIterator {
      // Records come out set by set in list order, with each set's iterator made when this
      // iterator is built.
      private[this] val rowIter = srss.map { _.getRecordChannel(name).getRecordIterator.toIterator() }.flatten.toIterator

      def hasNext: Boolean = rowIter.hasNext

      def next: Record = rowIter.next

      def getProgress: Float = hasNext match {
        case true => 0F
        case false => 1F
      }
    }
  }

  def getDataModel(): DataModel = {
    val dm = new DataModel
    // Only the first set's model is used, and an empty list makes head throw
    // NoSuchElementException.
    dm.fromXMLString(srss.head.dataModel)
    return dm
  }
}
