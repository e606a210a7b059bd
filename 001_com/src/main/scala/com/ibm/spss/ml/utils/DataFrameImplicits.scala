package com.ibm.spss.ml.utils

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types.StructType
import com.ibm.spss.datamodel.implicits.DataModelImplicits.StructImplicitsClass
import com.ibm.spss.datamodel.implicits.MetadataImplicits
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.qualara.datamodel.DataModel
import com.ibm.spss.datamodel.implicits.DataModelImplicits.SchemaImplicitsClass
import com.ibm.spss.ml.datapreparation.Descriptives
import com.ibm.spss.ml.attribute.NominalAttribute
import com.ibm.spss.ml.attribute.BinaryAttribute
import com.ibm.spss.ml.attribute.NumericAttribute
import com.ibm.spss.ml.attribute.Role
import com.ibm.spss.ml.attribute.Attribute
import com.ibm.spss.ml.attribute.AttributeKeys
import org.apache.spark.sql.types.StructField
import org.apache.spark.sql.types.Metadata
import org.apache.spark.sql.types.BooleanType
import org.apache.spark.sql.types.StringType
import org.apache.spark.sql.types.NumericType
import org.apache.spark.sql.types.DateType
import org.apache.spark.sql.types.TimestampType
import org.apache.spark.sql.types.DataType
import org.apache.spark.sql.types.BinaryType
import com.ibm.spss.ml.attribute.AttributeType
import com.ibm.spss.ml.attribute.TypelessAttribute

/**
 * Implicit helpers to enrich a data frame with SPSS field metadata (measures and roles).
 */
object DataFrameImplicits {

  implicit class DataFrameEnrichImplicitsClass(df: DataFrame) {

    /**
     * Enrich the schema with the specified [[org.apache.spark.sql.types.StructType]], this is typically
     * revised schema from what encoded in the data frame.  The specified schema is converted to
     * [[com.qualara.datamodel.DataModel]] on which the data frame is transformed and the schema is created.
     *
     * @param schema The schema supposed to be applied for the data frame.
     *
     * @return The data frame with field metadata encoded.
     */
    def enrich(schema: StructType): DataFrame = {
      // convertRow gets only the list of types, not names, so the model's field order must match
      // df's column order.
      val dm = schema.toDataModel
      val dataTypes = dm.toSchema.map { x => x.dataType }.toSeq
      val changed = df.rdd.map { x => DataRecordTranslator.convertRow(x, dataTypes) }
      // The frame's current schema is passed with the model, so the result is built from both the
      // new model and what df already holds.
      df.sqlContext.createDataFrame(changed, MetadataImplicits.createSchema(dm, Some(df.schema)))
    }

    private[spss] def enrich(dm: DataModel): DataFrame = {
      val dataTypes = dm.toSchema.map { x => x.dataType }.toSeq
      val changed = df.rdd.map { x => DataRecordTranslator.convertRow(x, dataTypes) }
      df.sqlContext.createDataFrame(changed, MetadataImplicits.createSchema(dm, Some(df.schema)))
    }

    /**
     * Convert the [[org.apache.spark.sql.types.DataType]]s into SPSS canonical types indicated by the metadata.
     *
     * @return The data frame with data converted into SPSS canonical types.
     */
    def convert: DataFrame = {
      val dm = df.schema.toDataModel
      val dataTypes = dm.toSchema.map { x => x.dataType }.toSeq
      val changed = df.rdd.map { x => DataRecordTranslator.convertRow(x, dataTypes) }
      // The output schema comes straight from the model built from df's own schema, and df.schema
      // is not passed separately as it is in enrich.
      df.sqlContext.createDataFrame(changed, dm.toSchema)
    }

    /**
     * Specify metadata with [[com.ibm.spss.ml.datapreparation.Descriptives]].
     *
     * @return The data frame with the metadata encoded.
     */
    def enrich: DataFrame = {
      // Roles and measures are set to "define" and storage to "conform", so the fitted model
      // writes measure, role and storage metadata. The costlier options (interestingness, binning,
      // outliers, durations) are turned off.
      val de = Descriptives().setInputFieldList(df.columns)
        .setStorageTypeHandling("conform")
        .setFieldRoleHandling("define")
        .setMeasureHandling("define")
        .setZeroInflationHandling(false)
        .setTrimBlanks("NONE")
        .setCalcDateDuration(false)
        .setCalcTimeDuration(false)
        .setOutlierDetectionMethod("none")
        .setUseEqualFreqBinning(false)
        .setDataInterestingness(false)
      // Statistics are computed over the whole frame when the model is fitted.
      val deModel = de.fit(df)
      deModel.transform(df)
    }

    /**
     * Data summary in XML calculated by descriptives.
     *
     * @return The data summary in XML.
     */
    def collectDataSummary: String = {
      // All handling is "none", so the model only computes statistics and writes no metadata.
      // Unlike enrich, data interestingness is left at its default.
      val de = Descriptives().setInputFieldList(df.columns)
        .setStorageTypeHandling("none")
        .setFieldRoleHandling("none")
        .setMeasureHandling("none")
        .setZeroInflationHandling(false)
        .setTrimBlanks("NONE")
        .setCalcDateDuration(false)
        .setCalcTimeDuration(false)
        .setOutlierDetectionMethod("none")
        .setUseEqualFreqBinning(false)
      val deModel = de.fit(df)
      deModel.statXML()
    }

    /**
     * Set roles of fields.
     *
     * @param names The names of fields to set roles.
     * @param role The role value to set.
     * @param force If `true`, fields not in `names` that currently have the given role
     *              are reset to `NONE`.
     */
    def setRole(names: Seq[String], role: String, force: Boolean = false): DataFrame = {
      // Role.withName throws NoSuchElementException for an unknown name, so the string is checked
      // first to report an IllegalArgumentException naming the bad role.
      if (Role.values.find { _.toString == role }.isEmpty) throw new IllegalArgumentException(s"invalid role specified: $role.")
      val changed = StructType(df.schema.fields.map { x =>
        if (names.contains(x.name)) {
          x.copy(metadata = changeRole(Role.withName(role), x))
        } else if (force) {
          val currentRole = Attribute.fromStructField(x).role
          // With force, only fields whose current role equals the requested one are reset to NONE,
          // so afterwards only the listed fields carry that role. Fields with other roles keep
          // them.
          if (currentRole.isDefined && currentRole.get == Role.withName(role))
            x.copy(metadata = changeRole(Role.NONE, x))
          else
            x
        } else {
          x
        }
      })
      // Only metadata changes, so the existing rows are reused and the column types must stay the
      // same.
      df.sqlContext.createDataFrame(df.rdd, changed)
    }

    /**
     * Set the default measure levels for an enriched df.
     * This function should only be called when the df is enriched
     * and the measures of some fields to be defined only (measureLevel=typeless).
     * The defaults are
     * String => nominal
     * Numeric => continuous
     * Boolean, Binary => binary
     * other => unchanged
     *
     * If the measurement level is already set (not typeless), it will not be changed.
     *
     * @return The revised data frame.
     */
    private[ibm] def setDefaultMeasureLevel(): DataFrame = {
      val fields = df.schema.fields.map { x =>
        // This key is tested before ML_ATTR, so a field carrying both is left alone.
        if (x.metadata.contains(AttributeKeys.ATTRIBUTES)) {
          // this is completely unknown spark df, do nothing
          x
        } else {
          if (x.metadata.contains(AttributeKeys.ML_ATTR)) {
            val attr = Attribute.fromStructField(x)
            val role = attr.role
            // Only typeless or unresolved measures get a default. Any other measure already set is
            // kept as it is.
            attr.attrType match {
              case AttributeType.Typeless => {
                x.copy(metadata = setMeasureWithType(x, role))
              }
              case AttributeType.Unresolved => {
                x.copy(metadata = setMeasureWithType(x, role))
              }
              case _ => x
            }
          } else {
            // this specific field has no ml metadata yet
            x.copy(metadata = setMeasureWithType(x, None))
          }
        }
      }
      df.sqlContext.createDataFrame(df.rdd, StructType(fields))
    }

    /**
     * Internal function to determine the measurement level of a new and untouched fields.
     * It also uses the type to decide which level to set (strings are nominal etc).
     *
     * @param x a StructField for which to determine the Measurement level and set
     * @param role the [[com.ibm.spss.ml.attribute.Role.Role]]
     * @return The metadata which contains the measure metadata for that field.
     */
    private[this] def setMeasureWithType(x: StructField, role: Option[Role.Role]): Metadata = {
      x.dataType match {
        case StringType => {
          role match {
            case Some(role) => NominalAttribute.defaultAttr.withRole(role).toMetadata(x.metadata)
            case None       => NominalAttribute.defaultAttr.toMetadata(x.metadata)
          }
        }
        case _: NumericType => {
          role match {
            case Some(role) => NumericAttribute.defaultAttr.withRole(role).toMetadata(x.metadata)
            case None       => NumericAttribute.defaultAttr.toMetadata(x.metadata)
          }
        }
        case BooleanType => {
          role match {
            case Some(role) => BinaryAttribute.defaultAttr.withRole(role).toMetadata(x.metadata)
            case None       => BinaryAttribute.defaultAttr.toMetadata(x.metadata)
          }
        }
        // Raw byte fields get a binary measure, the same as boolean fields.
        case BinaryType => {
          role match {
            case Some(role) => BinaryAttribute.defaultAttr.withRole(role).toMetadata(x.metadata)
            case None       => BinaryAttribute.defaultAttr.toMetadata(x.metadata)
          }

        }
        // Date, timestamp and any other type keep their metadata unchanged, so they stay without a
        // measure.
        case _ => x.metadata
      }
    }

    /**
     * Test if the type is NumericType, StringType, DateType or TimestampType.
     *
     * @param dataType a spark sql DataType
     * @return true If and only if the type is NumericType, StringType, DateType or TimestampType.
     */
    private[this] def acceptBaseType(dataType: DataType): Boolean = {
      dataType match {
        case _: NumericType => true
        case StringType     => true
        case DateType       => true
        case TimestampType  => true
        case _              => false
      }
    }

    /**
     * Test if the type is NumericType, DateType or TimestampType.
     *
     * @param dataType a spark sql DataType
     * @return true If and only if the type is NumericType, DateType or TimestampType
     */
    private[this] def acceptContinuousType(dataType: DataType): Boolean = {
      dataType match {
        case _: NumericType => true
        case DateType       => true
        case TimestampType  => true
        case _              => false
      }
    }

    /**
     * Set fields to nominal measure.
     *
     * @param names The field names to set to nominal measure.
     *
     * @param force if `true` set all fields as nominal, otherwise only set the fields
     *              with the old style of attribute metadata.
     *
     * @return The revised data frame.
     */
    def setNominalMeasure(names: Array[String], force: Boolean): DataFrame = {
      val fields = df.schema.fields.map { f =>
        {
          // Boolean and binary columns fail acceptBaseType, so they are skipped without error even
          // when named.
          if (names.contains(f.name) && acceptBaseType(f.dataType)) {
            val role = Attribute.fromStructField(f).role
            // ML_ATTR is checked before ATTRIBUTES, the reverse of setDefaultMeasureLevel. A field
            // with ML_ATTR is rewritten even if it also has ATTRIBUTES.
            if (f.metadata.contains(AttributeKeys.ML_ATTR)) {
              if (force) {
                role match {
                  case Some(role) => f.copy(metadata = NominalAttribute.defaultAttr.withRole(role).toMetadata(f.metadata))
                  case None       => f.copy(metadata = NominalAttribute.defaultAttr.toMetadata(f.metadata))
                }
              } else {
                // Without force, nominal and binary fields are both treated as categorical already
                // and stay untouched. Everything else is replaced by a default nominal attribute
                // that keeps the role.
                Attribute.fromStructField(f) match {
                  case x: NominalAttribute => f
                  case x: BinaryAttribute  => f
                  case _ => role match {
                    case Some(role) => f.copy(metadata = NominalAttribute.defaultAttr.withRole(role).toMetadata(f.metadata))
                    case None       => f.copy(metadata = NominalAttribute.defaultAttr.toMetadata(f.metadata))
                  }
                }
              }
            } else {
              if (f.metadata.contains(AttributeKeys.ATTRIBUTES)) {
                f
              } else
                // This branch keeps the field's other metadata but sets no role. Any role read
                // above is not applied.
                f.copy(metadata = NominalAttribute.defaultAttr.toMetadata(f.metadata))
            }
          } else {
            f
          }
        }
      }
      df.sqlContext.createDataFrame(df.rdd, StructType(fields))
    }

    /**
     * Set fields to ordinal measure.
     *
     * @param names The field names to set to ordinal measure.
     *
     * @param force if `true` set all fields as ordinal, otherwise only set the fields
     *              with the old style of attribute metadata.
     *
     * @return The revised data frame.
     */
    def setOrdinalMeasure(names: Array[String], force: Boolean): DataFrame = {
      val fields = df.schema.fields.map { f =>
        if (names.contains(f.name) && acceptBaseType(f.dataType)) {
          if (f.metadata.contains(AttributeKeys.ML_ATTR)) {
            val role = Attribute.fromStructField(f).role
            if (force) {
              role match {
                case Some(role) => f.copy(metadata = NominalAttribute.defaultAttr.withOrdinal.withRole(role).toMetadata(f.metadata))
                case None       => f.copy(metadata = NominalAttribute.defaultAttr.withOrdinal.toMetadata(f.metadata))
              }
            } else {
              Attribute.fromStructField(f) match {
                // The existing nominal attribute is turned ordinal rather than replaced by the
                // default, so this path does not reset it.
                case x: NominalAttribute => f.copy(metadata = x.withOrdinal.toMetadata(f.metadata))
                // Without force, a binary field is not made ordinal.
                case x: BinaryAttribute  => f
                case _ => role match {
                  case Some(role) => f.copy(metadata = NominalAttribute.defaultAttr.withOrdinal.withRole(role).toMetadata(f.metadata))
                  case None       => f.copy(metadata = NominalAttribute.defaultAttr.withOrdinal.toMetadata(f.metadata))
                }
              }
            }
          } else {
            if (f.metadata.contains(AttributeKeys.ATTRIBUTES)) {
              f
            } else
              f.copy(metadata = NominalAttribute.defaultAttr.withOrdinal.toMetadata(f.metadata))
          }
        } else {
          f
        }
      }
      df.sqlContext.createDataFrame(df.rdd, StructType(fields))
    }

    /**
     * Set field to binary measure.
     *
     * @param name The field name to set to binary measure.
     *
     * @param negativeValue The value for negative value of binary.
     *
     * @param positiveValue The value for positive value of binary.
     *
     * @return The revised data frame.
     */
    def setBinaryMeasure(name: String, negativeValue: String, positiveValue: String): DataFrame = {
      // fieldIndex throws IllegalArgumentException when the name is absent.
      val ind = df.schema.fieldIndex(name)
      val sf = df.schema.fields(ind)
      require(acceptBaseType(sf.dataType), "Only base type can be set to binary: NumericType,StringType,DateType,TimestampType.")
      val role = Attribute.fromStructField(sf).role
      // Unlike the other measure setters, this one has no force flag and no ATTRIBUTES check. Any
      // existing measure is replaced, and only the role is carried over.
      val attr = {
        // The two values are stored as strings whatever the column type is.
        val binAttr = BinaryAttribute.defaultAttr.withValues(negativeValue, positiveValue)
        if (role.isDefined) binAttr.withRole(role.get) else binAttr
      }
      df.sqlContext.createDataFrame(df.rdd,
        StructType(df.schema.updated(ind, sf.copy(metadata = attr.toMetadata(sf.metadata))))
      )
    }

    /**
     * Set fields to continuous measure.
     *
     * @param names The field names to set to continuous measure.
     *
     * @param force if `true` set all fields as numeric, otherwise only set the fields
     *              with the old style of attribute metadata.
     *
     * @return The revised data frame.
     */
    def setContinuousMeasure(names: Array[String], force: Boolean): DataFrame = {
      val fields = df.schema.fields.map { f =>
        // String columns fail acceptContinuousType, so a named string field is skipped without
        // error.
        if (names.contains(f.name) && acceptContinuousType(f.dataType)) {
          val role = Attribute.fromStructField(f).role
          if (f.metadata.contains(AttributeKeys.ML_ATTR)) {
            if (force) {
              role match {
                case Some(role) => f.copy(metadata = NumericAttribute.defaultAttr.withRole(role).toMetadata(f.metadata))
                case None       => f.copy(metadata = NumericAttribute.defaultAttr.toMetadata(f.metadata))
              }
            } else {
              Attribute.fromStructField(f) match {
                // Without force, only a field that is already numeric stays untouched. Nominal,
                // ordinal, binary and typeless fields become default continuous fields.
                case x: NumericAttribute => f
                case _ => role match {
                  case Some(role) => f.copy(metadata = NumericAttribute.defaultAttr.withRole(role).toMetadata(f.metadata))
                  case None       => f.copy(metadata = NumericAttribute.defaultAttr.toMetadata(f.metadata))
                }
              }
            }
          } else {
            if (f.metadata.contains(AttributeKeys.ATTRIBUTES)) {
              f
            } else
              f.copy(metadata = NumericAttribute.defaultAttr.toMetadata(f.metadata))
          }
        } else {
          f
        }
      }
      df.sqlContext.createDataFrame(df.rdd, StructType(fields))
    }

    
   /**
     * Set fields to typeless measure.
     * NOTE: This only marks the field with the typeless measurement in metadata, does not change the field content.
     *
     * @param names The field names to set to typeless measure.
     *
     * @param force if `true` set all fields as typeless, otherwise only set the fields
     *              with the old style of attribute metadata.
     *
     * @return The revised data frame.
     */
    def setTypelessMeasure(names: Array[String], force: Boolean): DataFrame = {
      val fields = df.schema.fields.map { f =>
        // Boolean and binary columns are excluded here too, so they cannot be marked typeless this
        // way.
        if (names.contains(f.name) && acceptBaseType(f.dataType)) {
          val role = Attribute.fromStructField(f).role
          if (f.metadata.contains(AttributeKeys.ML_ATTR)) {
            if (force) {
              role match {
                case Some(role) => f.copy(metadata = TypelessAttribute.defaultAttr.withRole(role).toMetadata(f.metadata))
                case None       => f.copy(metadata = TypelessAttribute.defaultAttr.toMetadata(f.metadata))
              }
            } else {
              Attribute.fromStructField(f) match {
                case x: TypelessAttribute => f
                case _ => role match {
                  case Some(role) => f.copy(metadata = TypelessAttribute.defaultAttr.withRole(role).toMetadata(f.metadata))
                  case None       => f.copy(metadata = TypelessAttribute.defaultAttr.toMetadata(f.metadata))
                }
              }
            }
          } else {
            if (f.metadata.contains(AttributeKeys.ATTRIBUTES)) {
              f
            } else
              f.copy(metadata = TypelessAttribute.defaultAttr.toMetadata(f.metadata))
          }
        } else {
          f
        }
      }
      df.sqlContext.createDataFrame(df.rdd, StructType(fields))
    }
  }

  /**
   * Internal function to change the role of a field (StructField).
   *
   * @param input The role.
   * @param structField The field
   *
   * @return The new metadata of the field with the role.
   */
  private def changeRole(input: Role.Role, structField: StructField): Metadata = {
    val att = Attribute.fromStructField(structField)
    att.attrType match {
      // An unresolved attribute has no measure to keep, so it becomes typeless with the new role.
      // As in the measure setters, the field's existing metadata is passed to toMetadata here.
      case AttributeType.Unresolved => TypelessAttribute.defaultAttr.withRole(input).toMetadata(structField.metadata)
      case _                        => att.withRole(input).toMetadata(structField.metadata)
    }
  }
}
