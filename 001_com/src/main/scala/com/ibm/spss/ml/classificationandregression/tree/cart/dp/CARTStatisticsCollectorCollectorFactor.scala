/*
 * Decides which statistics each valid CART column still needs, and later stores the collected
 * results back into the fields' data-preparation metadata. generate resolves the valid columns and
 * sends each to generateStats according to its attribute kind. It then concatenates the resulting
 * collectors; a collector is created only when its prerequisites are present in that metadata and
 * its result is not yet there. writeOut merges each one- or two-field statistic into the
 * data-preparation metadata of the field at its index, replacing that field inside the schema's
 * own fields array.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute.{ BinaryAttribute, NominalAttribute, NumericAttribute }
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{ Metadata, MetadataBuilder, StructField, StructType }

import scala.collection.mutable

private[cart] class CARTStatisticsCollectorCollectorFactor(target: String, inputs: Array[String],
                                                           frequency: String, analysis: String, maxBins: Int)
  extends StatisticsCollectorFactory {

  override def generate(schema: StructType): Array[DataStatistics] = {

    val freqInd = schema.fieldNames.indexOf(frequency)
    val validFields = CARTDPRuleFactor.getValidFieldIndices(schema, target, inputs, frequency, analysis)

    val resultArray = mutable.ArrayBuilder.make[DataStatistics]

    // Columns of other kinds, and columns needing nothing more, return None and are dropped; the
    // rest are flattened in valid-field order.
    validFields.map(ind => generateStats(schema, target, frequency, analysis, ind))
      .filter(_.nonEmpty).map(_.get).foreach(resultArray ++= _)

    resultArray.result
  }

  private[this] def generateStats(schema: StructType, target: String, frequency: String, analysis: String,
                                  ind: Int): Option[Array[DataStatistics]] = {
    val field = schema(ind)
    val freqInd = schema.fieldNames.indexOf(frequency)
    // The frequency value goes through the same RoundEncoder that the transform rules give the
    // frequency column, so row weights are whole numbers.
    val roundEncoder = if (frequency.nonEmpty) Some(new RoundEncoder(schema.fields(schema.fieldIndex(frequency)).dataType)) else None
    // The row weight is the rounded frequency, or 1 when there is no frequency column. A frequency
    // that rounds to 0 or below, e.g. -2, gives weight 0, so that row adds nothing.
    def weight(row: Row): Int = {
      val freq = if (freqInd >= 0) roundEncoder.get.transform(row(freqInd)).toInt else 1
      if (freq <= 0) 0 else freq
    }

    // The frequency and analysis columns get no statistics. The target gets category statistics
    // but never a sparsity statistic.
    def nominal(attribute: NominalAttribute, checkMeta: Metadata): Option[Array[DataStatistics]] = {
      if (field.name == frequency || field.name == analysis) {
        None
      } else {
        val statistics = mutable.ArrayBuilder.make[DataStatistics]
        if (CategoricalStatistics.checkPreRequired(checkMeta) && !CategoricalStatistics.checkExist(checkMeta)) {
          statistics += new CategoricalStatistics(ind, field.dataType, weight = weight)
        }
        if (field.name != target && SparsityStatistics.checkPreRequired(checkMeta) && !SparsityStatistics.checkExist(checkMeta)) {
          statistics += new SparsityStatistics(ind, weight = weight)
        }
        if (statistics.result.length > 0) Some(statistics.result()) else None
      }
    }

    // Follows the same rules as nominal: category statistics for all columns, and sparsity
    // statistics only for non-target columns.
    def binary(attribute: BinaryAttribute, checkMeta: Metadata): Option[Array[DataStatistics]] = {
      if (field.name == frequency || field.name == analysis) {
        None
      } else {
        val statistics = mutable.ArrayBuilder.make[DataStatistics]
        if (CategoricalStatistics.checkPreRequired(checkMeta) && !CategoricalStatistics.checkExist(checkMeta)) {
          statistics += new CategoricalStatistics(ind, field.dataType, weight = weight)
        }
        if (field.name != target && SparsityStatistics.checkPreRequired(checkMeta) && !SparsityStatistics.checkExist(checkMeta)) {
          statistics += new SparsityStatistics(ind, weight = weight)
        }
        if (statistics.result.length > 0) Some(statistics.result) else None
      }
    }

    // Numeric columns get continuous statistics, and non-target columns also get sparsity and
    // equal-frequency binning.
    def numeric(attribute: NumericAttribute, checkMeta: Metadata): Option[Array[DataStatistics]] = {
      if (field.name == frequency || field.name == analysis) {
        None
      } else {
        val statistics = mutable.ArrayBuilder.make[DataStatistics]
        if (ContinuousStatistics.checkPreRequired(checkMeta) && !ContinuousStatistics.checkExist(checkMeta)) {
          statistics += new ContinuousStatistics(ind, weight = weight)
        }
        if (field.name != target && SparsityStatistics.checkPreRequired(checkMeta) && !SparsityStatistics.checkExist(checkMeta)) {
          statistics += new SparsityStatistics(ind, weight = weight)
        }
        // compute equal frequency binning for predictors only.
        if (field.name != target && EqualFrequencyStatistics.checkPreRequired(checkMeta) && !EqualFrequencyStatistics.checkExist(checkMeta)) {
          // The bin collector is bounded by the valid count, min and max already stored in the
          // column's metadata, and splits the range into at most maxBins bins.
          val totalWeight = checkMeta.getDouble(MetadataKeys.VALID_COUNT)
          val min = checkMeta.getDouble(MetadataKeys.MIN)
          val max = checkMeta.getDouble(MetadataKeys.MAX)
          statistics += new EqualFrequencyStatistics(ind, maxBins, totalWeight, min, max, weight = weight)
        }

        if (statistics.result.length > 0) Some(statistics.result) else None
      }
    }

    val attribute = com.ibm.spss.ml.attribute.Attribute.fromStructField(field)

    attribute match {
      case attribute: NominalAttribute =>
        val checkMeta = field.metadata.getMetadata(MetadataKeys.DP_METADATA)
        nominal(attribute, checkMeta)
      case attribute: BinaryAttribute =>
        val checkMeta = field.metadata.getMetadata(MetadataKeys.DP_METADATA)
        binary(attribute, checkMeta)
      case attribute: NumericAttribute =>
        val checkMeta = field.metadata.getMetadata(MetadataKeys.DP_METADATA)
        numeric(attribute, checkMeta)
      // Attributes of any other kind yield no statistics.
      case _ => None
    }
  }

  /**
   * Assigning into schema.fields changes the caller's StructType array in place, so callers see
   * the new metadata without getting a new schema back.
   */
  override def writeOut(schema: StructType, stats: Array[DataStatistics]): Unit = {

    def getWriteMeta(structField: StructField): Metadata = {
      // A field with no data-preparation metadata starts from empty metadata.
      if (structField.metadata.contains(MetadataKeys.DP_METADATA)) structField.metadata.getMetadata(MetadataKeys.DP_METADATA)
      else Metadata.empty
    }

    def writeStructField(index: Int, meta: Metadata): Unit = {
      val field = schema.fields(index)
      // All existing field metadata is copied and only the DP_METADATA entry is replaced.
      val metadata = new MetadataBuilder().withMetadata(field.metadata)
      metadata.putMetadata(MetadataKeys.DP_METADATA, meta)
      schema.fields(index) = field.copy(metadata = metadata.build())
    }

    // Statistics are written in order. Each write re-reads the field's current metadata, so
    // several statistics on one field accumulate instead of overwriting each other.
    stats.foreach(s => {
      s match {
        case s: OneFieldStatistics => {
          val meta = getWriteMeta(schema.fields(s.ind))
          val newMeta: Metadata = s.toMetadata(meta)
          writeStructField(s.ind, newMeta)
        }
        // A two-field statistic is stored only on the field at its ind; statistics of any other
        // kind are ignored.
        case m: TwoFieldStatistics => {
          val meta = getWriteMeta(schema.fields(m.ind))
          val newMeta: Metadata = m.toMetadata(meta)
          writeStructField(m.ind, newMeta)
        }
        case _ =>
      }
    })
  }

}
