/*
 * Extends Spark DataFrames through an implicit class with three kinds of operation. The first
 * rebuilds rows and schema from a data model, mapping every row through convertRow and creating a
 * new DataFrame. The second runs Descriptives, fitting on the data before it transforms the data
 * or reads an XML summary. The third sets measurement levels and roles, returning nothing and
 * overwriting entries of the array from df.schema.fields, matched by column name, so names missing
 * from the schema are ignored. attributeFromType and changeRole build the attribute metadata
 * written into those entries.
 */
package com.ibm.spss.ml.attribute

import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types._
import com.ibm.spss.ml.datapreparation.Descriptives

/**
 * Attribute methods for DataFrame
 */
object DataFrameImplicits {
  import com.ibm.spss.datamodel.implicits.DataModelImplicits._
  import com.ibm.spss.datamodel.implicits.MetadataImplicits._
  import com.ibm.spss.datarecord.translator.DataRecordTranslator._
  import com.qualara.datamodel.DataModel

  /**
   * Enriches DataFrame
   */
  implicit class DataFrameEnrichImplicitsClass(df: DataFrame) {
    /**
     * Enrich DataFrame based on schema
     */
    def enrich(schema: StructType): DataFrame = {
      // The supplied schema, not df's own, becomes the data model whose types the rows are
      // converted to.
      val dm = schema.toDataModel
      val dataTypes = dm.toSchema.map(_.dataType).toSeq
      val changed = df.rdd.map(x => convertRow(x, dataTypes))
      // createSchema gets df's current schema as well as the model, whereas convert uses the
      // model's schema alone.
      df.sqlContext.createDataFrame(changed, createSchema(dm, Some(df.schema)))
    }
    
    /**
     * Same path as enrich(schema) for callers in the spss package that already hold a DataModel,
     * skipping the schema conversion.
     */
    private[spss] def enrich(dm: DataModel): DataFrame = {
      val dataTypes = dm.toSchema.map(_.dataType).toSeq
      val changed = df.rdd.map(x => convertRow(x, dataTypes))
      df.sqlContext.createDataFrame(changed, createSchema(dm, Some(df.schema)))
    }

    /**
     * Convert DataFrame to update schema
     */
    def convert: DataFrame = {
      // The model is derived from df's own schema, so rows are reshaped to the types it gives the
      // existing columns.
      val dm = df.schema.toDataModel
      val dataTypes = dm.toSchema.map(_.dataType).toSeq
      val changed = df.rdd.map(x => convertRow(x, dataTypes))
      // The output schema is exactly dm.toSchema, without the original schema that the enrich
      // overloads pass to createSchema.
      df.sqlContext.createDataFrame(changed, dm.toSchema)
    }

    /**
     * Add measurement level, role, summary information into metadata
     */
    def enrich: DataFrame = {
      // Storage is conformed, and role and measurement level are defined. Zero inflation, blank
      // trimming, date and time durations, outlier detection and equal-frequency binning are all
      // off, so only the metadata-defining steps run.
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

      val deModel = de.fit(df)
      // transform returns a new DataFrame rather than changing df.
      deModel.transform(df)
    }
    
    /**
     * Analyze data and return data summary in XML format
     */
    def collectDataSummary: String = {
      // Every handling mode is "none", so the fitted model serves only for its statistics.
      val de = Descriptives().setInputFieldList(df.columns)
        .setStorageTypeHandling("none")
        .setFieldRoleHandling("none")
        .setMeasureHandling("none")
        .setZeroInflationHandling(false)
        .setTrimBlanks("NONE")
        .setCalcDateDuration(false)
        .setCalcTimeDuration(false)
        .setOutlierDetectionMethod("none")

      val deModel = de.fit(df)
      deModel.statXML
    }

    /**
     * Explicitly set a single target field
     */
    def addTargetField(name: String): Unit = df.addTargetFields(Array(name))
    
    /**
     * Explicitly set multiple target fields
     */
    def addTargetFields(names: Array[String]): Unit = {
      // Each field named in names gets role TARGET through changeRole, and nullable is forced to
      // true. A repeated name still updates its field once.
      df.schema.fields.zipWithIndex.filter { case (structField, _) => names contains structField.name }
        .map { case (structField, index) => (structField.name, index, df.schema.fields(index)) }
        .foreach { case (name, index, structField) => df.schema.fields(index) = StructField(name, structField.dataType, true, changeRole(Role.TARGET, structField)) }
    }
    
    /**
     * Set a list of target fields. Other target fields would be cleared
     */
    def setTargetFields(names: Array[String]): Unit = {
      // clear all target fields first
      for (field <- df.schema.fields) {
        // Only fields whose parsed role is TARGET are cleared, and other roles stay as they are.
        if (Attribute.fromStructField(field).role == Some(Role.TARGET)) {
          val targetInd = df.schema.fieldIndex(field.name)
          val targetSF = df.schema.fields(targetInd)
          // Clearing sets NONE, not INPUT. It must run before the assignment below so a field both
          // previously targeted and listed ends as TARGET.
          df.schema.fields(targetInd) = StructField(field.name, targetSF.dataType, true, changeRole(Role.NONE, targetSF))
        }
      }
      // With an empty names array the method only clears, leaving no target field.
      df.schema.fields.zipWithIndex.filter { case (structField, _) => names contains structField.name }
        .map { case (structField, index) => (structField.name, index, df.schema.fields(index)) }
        .foreach { case (name, index, structField) => df.schema.fields(index) = StructField(name, structField.dataType, true, changeRole(Role.TARGET, structField)) }
    }

    /**
     * Explicitly set a single input field
     */
    def addInputField(name: String): Unit = df.addInputFields(Array(name))
    
    /**
     * Explicitly set multiple input fields
     */
    def addInputFields(names: Array[String]): Unit = {
      // Same matching and rewrite as addTargetFields, with role INPUT.
      df.schema.fields.zipWithIndex.filter { case (structField, _) => names contains structField.name }
      .map { case (structField, index) => (structField.name, index, df.schema.fields(index)) }
        .foreach { case (name, index, structField) => df.schema.fields(index) = StructField(name, structField.dataType, true, changeRole(Role.INPUT, structField)) }
    }
    
    /**
     * Set a list of input fields. Other input fields would be cleared
     */
    def setInputFields(names: Array[String]): Unit = {
      // clear all input fields first
      for (field <- df.schema.fields) {
        // Only fields currently marked INPUT are reset to NONE, so targets keep their role.
        if (Attribute.fromStructField(field).role == Some(Role.INPUT)) {
          val targetInd = df.schema.fieldIndex(field.name)
          val targetSF = df.schema.fields(targetInd)
          df.schema.fields(targetInd) = StructField(field.name, targetSF.dataType, true, changeRole(Role.NONE, targetSF))
        }
      }
      df.schema.fields.zipWithIndex.filter { case (structField, _) => names contains structField.name }
        .map { case (structField, index) => (structField.name, index, df.schema.fields(index)) }
        .foreach { case (name, index, structField) => df.schema.fields(index) = StructField(name, structField.dataType, true, changeRole(Role.INPUT, structField)) }
    }

    /**
     * Utility function to set field as default type
     */
    def setDefaultMeasureLevel(): Unit = {
      // Pairs each field name with whether its parsed attribute equals UnresolvedAttribute.
      def att(x: StructField) = {
        val attr = Attribute.fromStructField(x)
        (x.name, UnresolvedAttribute == attr)
      }

      // Names are collected first and matched back by name, so a field sharing a name with an
      // unresolved one is rewritten too.
      val unDefined =
        df.schema.fields
          .map(att) // get current attribute type
          .filter { case (_, ind) => ind } // if unresolved
          .map { case (name, _) => name }
      // For example, an unresolved StringType column "city" gets a default nominal attribute named
      // "city", and a DoubleType one gets a numeric attribute. The metadata is replaced, not built
      // on the old metadata.
      df.schema.fields.zipWithIndex
        .filter { case (field, _) => unDefined.contains(field.name) }
        .map { case (field, index) => (index, attributeFromType(field.dataType).withName(field.name)) }
        .foreach { case (index, attr) => df.schema.fields(index) = df.schema.fields(index).copy(metadata = attr.toMetadata) }
    }

    /**
     * Set a single field as Nominal
     */
    def setNominalField(name: String): Unit = df.setNominalFields(Array(name))

    /**
     * Set mutiple fields as Nominal
     */
    def setNominalFields(names: Array[String]) = {
      // Replaces each named field's metadata with a default nominal attribute whatever its data
      // type. Unlike changeRole, this does not build on the existing metadata.
      df.schema.fields.zipWithIndex.filter(x => names.contains(x._1.name)).
        map { case (field, index) => (index, NominalAttribute.defaultAttr.withName(field.name)) }.
        foreach { case (index, attr) => df.schema.fields(index) = df.schema.fields(index).copy(metadata = attr.toMetadata) }
    }

    /**
     * Set all the fields as Ordinal
     */
    def setAllOrdinal(): Unit = df.setOrdinalFields(df.schema.fieldNames)
    
    /**
     * Set a single field as Ordinal
     */
    def setOrdinalField(name: String): Unit = df.setOrdinalFields(Array(name))

    /**
     * Set mutiple fields as Ordinal
     */
    def setOrdinalFields(names: Array[String]) = {
      // Ordinal is stored as a default nominal attribute marked withOrdinal, replacing metadata as
      // setNominalFields does.
      df.schema.fields.zipWithIndex.filter(x => names.contains(x._1.name)).
        map { case (field, index) => (index, NominalAttribute.defaultAttr.withName(field.name).withOrdinal()) }.
        foreach { case (index, attr) => df.schema.fields(index) = df.schema.fields(index).copy(metadata = attr.toMetadata) }
    }

    /**
     * Set all the fields as Scale
     */
    def setAllContinuous(): Unit = df.setContinuousFields(df.schema.fieldNames)
    
    /**
     * Set a single field as Scale
     */
    def setContinuousField(name: String): Unit = df.setContinuousFields(Array(name))

    /**
     * Set a list of fields as Scale
     */
    def setContinuousFields(names: Array[String]) = {
      // Only NumericType fields change, and a named string column silently keeps its metadata.
      // This also limits setAllContinuous to numeric columns.
      df.schema.fields.zipWithIndex.filter(x => names.contains(x._1.name)).
        map { case (field, index) => (index, NumericAttribute.defaultAttr.withName(field.name)) }.
        foreach { case (index, attr) => if (df.schema.fields(index).dataType.isInstanceOf[NumericType]) df.schema.fields(index) = df.schema.fields(index).copy(metadata = attr.toMetadata) }
    }

    /**
     * Update the binary field with negative and positive values, for example, ("No", "Yes")
     */
    def setBinaryFields(name: String, negativeValue: String, positiveValue: String) = {
      // Matches one name. withValues takes the negative value first, so ("churn", "No", "Yes")
      // records "No" as negative and "Yes" as positive.
      df.schema.fields.zipWithIndex.filter(x => name == x._1.name).
        map { case (field, index) => (index, BinaryAttribute.defaultAttr.withName(field.name).withValues(negativeValue, positiveValue)) }.
        foreach { case (index, attr) => df.schema.fields(index) = df.schema.fields(index).copy(metadata = attr.toMetadata) }
    }

    /**
     * Set Nominal based on filtering criteria
     */
    def setNominalFilter(f: StructField => Boolean): Unit = {
      // The predicate sees the whole StructField, so _.dataType == StringType picks every string
      // column.
      val names = df.schema.fields.filter(f).map(_.name)
      setNominalFields(names)
    }

    /**
     * Set Ordinal based on filtering criteria
     */
    def setOrdinalFilter(f: StructField => Boolean): Unit = {
      val names = df.schema.fields.filter(f).map(_.name)
      setOrdinalFields(names)
    }

    /**
     * Set Scale based on filtering criteria
     */
    def setContinuousFilter(f: StructField => Boolean): Unit = {
      // Matches still pass through the NumericType check of setContinuousFields, so non-numeric
      // ones stay unchanged.
      val names = df.schema.fields.filter(f).map(_.name)
      setContinuousFields(names)
    }

    /**
     * Get attributes
     */
    def getAttributes(): Map[String, Attribute] = df.schema.fields.map(x => (x.name, Attribute.fromStructField(x))).toMap
  }

  /**
   * Picks a default measurement level from the storage type. StringType becomes nominal,
   * BinaryType and BooleanType become binary, and every other type, dates included, becomes
   * numeric.
   */
  def attributeFromType(dataType: DataType): Attribute = {
    dataType match {
      case StringType => NominalAttribute.defaultAttr
      case BinaryType => BinaryAttribute.defaultAttr
      case BooleanType => BinaryAttribute.defaultAttr
      case _ => NumericAttribute.defaultAttr
    }
  }

  /**
   * Parses the field's attribute, replaces its role, and writes the result onto the field's
   * existing metadata, so the parsed measurement level travels with the new role.
   */
  private def changeRole(input: Role.Role, structField: StructField): Metadata = Attribute.fromStructField(structField).withRole(input).toMetadata(structField.metadata)

}
