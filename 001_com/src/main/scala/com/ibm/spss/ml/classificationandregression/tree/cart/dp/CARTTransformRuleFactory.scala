/*
 * Chooses an encoder for each valid CART column from its attribute kind and data-preparation
 * metadata, and returns the encoders keyed by column name. generate resolves the valid fields and
 * keeps only those for which generateRules returns a rule. With collectStatsStep set, only the
 * frequency column gets a rule (rounding). Otherwise categorical columns get missing-value
 * encoders and numeric predictors get binning from stored cut points.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.dp

import com.ibm.spss.ml.attribute.{ AttributeKeys, BinaryAttribute, NominalAttribute, NumericAttribute }
import org.apache.spark.sql.types.{ StructField, StructType }

private[cart] class CARTTransformRuleFactory(target: String, inputs: Array[String], frequency: String, analysis: String)
  extends TransformRulesFactory {
  override def generate(schema: StructType, collectStatsStep: Boolean = false): Map[String, TransformRules] = {

    val totalInd = CARTDPRuleFactor.getValidFieldIndices(schema, target, inputs, frequency, analysis)

    val selectedFields = totalInd.map(schema.fields(_))

    selectedFields.map(f => {
      (f.name, generateRules(f, target, frequency, analysis, collectStatsStep))
    }).filter(_._2.nonEmpty).map(x => (x._1, x._2.get)).toMap
  }

  private def generateRules(field: StructField, targetField: String, frequency: String, analysis: String,
                            collectStatsStep: Boolean): Option[TransformRules] = {
    val attribute = com.ibm.spss.ml.attribute.Attribute.fromStructField(field)
    attribute match {
      case attribute: NominalAttribute => {
        if (field.name == frequency || field.name == analysis || collectStatsStep) {
          None
        } else {
          val meta = field.metadata.getMetadata(MetadataKeys.DP_METADATA)
          // A stored TRANSFORMED value of true means no rule is needed. Without that flag, a
          // nominal field with a known value count, or whose metadata NAME differs from the field
          // name, gets no rule.
          val needTrans = if (meta.contains(MetadataKeys.TRANSFORMED)) {
            !meta.getBoolean(MetadataKeys.TRANSFORMED)
          } else {
            if (attribute.numValues.isDefined) false
            else if (!meta.contains(AttributeKeys.NAME) || (meta.contains(AttributeKeys.NAME) && meta.getString(AttributeKeys.NAME) == field.name)) true
            else false
          }
          // CATE_MODE defaults to 0 when absent and is narrowed to Int for the encoder.
          val mode = if (meta.contains(MetadataKeys.CATE_MODE)) meta.getLong(MetadataKeys.CATE_MODE) else 0
          if (attribute.values.isDefined && needTrans) {
            Some(new MissingImputeCategoricalEncoder(attribute.values.get, mode.toInt))
          } else None
        }
      }
      case attribute: BinaryAttribute => {
        if (field.name == frequency || field.name == analysis || collectStatsStep) {
          None
        } else {
          val meta = field.metadata.getMetadata(MetadataKeys.DP_METADATA)
          // Binary fields read the flag directly: if TRANSFORMED is true or absent an encoder is
          // built, the reverse of the nominal reading.
          val needTrans = if (meta.contains(MetadataKeys.TRANSFORMED)) meta.getBoolean(MetadataKeys.TRANSFORMED) else true
          if (attribute.values.isDefined && needTrans) {
            Some(new MissingImputeCategoricalEncoder(attribute.values.get))
          } else None
        }
      }
      case attribute: NumericAttribute => {
        val meta = field.metadata.getMetadata(MetadataKeys.DP_METADATA)
        // Numeric fields read the flag as binary fields do. A false flag skips every rule,
        // including frequency rounding.
        val needTrans = if (meta.contains(MetadataKeys.TRANSFORMED)) meta.getBoolean(MetadataKeys.TRANSFORMED) else true
        val name = field.name
        if (!needTrans) {
          None
        } else if (collectStatsStep) {
          if (name == frequency) {
            Some(new RoundEncoder(field.dataType))
          } else None
        } else {
          if (name == frequency) {
            Some(new RoundEncoder(field.dataType))
          } else if (!meta.contains(MetadataKeys.CONT_BINS)) {
            None
          } else if (name == targetField || name == analysis) {
            None
          } else {
            // Cut points are sorted ascending, and an empty array gives no rule. If AVERAGE is
            // stored it is passed along too: cut points [5, 1, 3] with mean 2.5 become
            // MissingImputeBinEncoder([1, 3, 5], 2.5).
            val cutPoints = meta.getDoubleArray(MetadataKeys.CONT_BINS)
            if (cutPoints.length > 0) {
              if (meta.contains(MetadataKeys.AVERAGE)) {
                val mean = meta.getDouble(MetadataKeys.AVERAGE)
                Some(new MissingImputeBinEncoder(cutPoints.sortBy(x => x), mean))
              } else {
                Some(new BinEncoder(cutPoints.sortBy(x => x)))
              }
            } else {
              None
            }
          }
        }
      }
      case _ => None
    }
  }

}
