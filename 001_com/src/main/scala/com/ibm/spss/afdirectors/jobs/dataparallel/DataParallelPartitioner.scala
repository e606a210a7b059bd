package com.ibm.spss.afdirectors.jobs.dataparallel

import org.apache.spark.HashPartitioner
import org.apache.spark.Partitioner
import org.apache.spark.broadcast.Broadcast

import com.ibm.spss.datarecord.rec.DualSortableRecord
import com.ibm.spss.datarecord.rec.SortableRecord
import com.ibm.spss.utils.Props

/**
 * Partitioner that computes the partition number from the field values of the left side of a DualSortableRecord.
 * If the key is not a DualSortableRecord, use the HashPartitioner
 */
class DataParallelPartitioner(numPart: Int, broadcast: Broadcast[Props]) extends Partitioner {

  /**
   * Used only for keys that are not DualSortableRecord, so both paths share the same partition
   * count.
   */
  val partitioner = new HashPartitioner(numPart)

  override def getPartition(key: Any): Int = key match {
    case dual: DualSortableRecord =>
      val left = dual.getLeft
      var firstSortValues = "";
      // Joins every left field into one string, each value followed by a comma and nulls written
      // as "$null$". Records with equal left values therefore land in the same partition, whatever
      // their right side holds.
      for (i <- 0 to left.getNumFields - 1) {
        val fieldValue = left.getField(i)
        if (fieldValue.isNull()) {
          firstSortValues += "$null$" + ","
        } else {
          firstSortValues += fieldValue.getUnderlyingValue.toString + ","
        }
      }

      scala.math.abs(firstSortValues.hashCode() % this.numPartitions)
    case _ => {
      partitioner.getPartition(key)
    }
  }

  override def numPartitions: Int = numPart
}
