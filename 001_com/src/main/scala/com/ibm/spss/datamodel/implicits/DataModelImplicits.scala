/*
 * Converts between Spark schemas and the data model in both directions, using implicit wrappers on
 * StructType, DataFrame and DataModel. Going to the model, each StructField becomes a model field
 * through FieldTranslator. The model-level parts (field groups, dataset summaries, field formats
 * and record counts) are read back from XML strings in field metadata by updateMetadata. Going to
 * the schema, the same four parts are written as XML strings into one Metadata that every field
 * carries. The plain toDataModel and toSchema hand off to MetadataImplicits, while the Test
 * variants do the conversion here.
 */
package com.ibm.spss.datamodel.implicits

import org.apache.spark.sql.types._
import org.apache.spark.sql._
import com.qualara.datamodel._
import com.qualara.datamodel.dataSummaries.DatasetSummaries
import com.ibm.spss.datamodel.translator.impl.FieldTranslator

object DataModelImplicits{

  implicit class StructImplicitsClass(schema:StructType){
    def toDataModel():DataModel = MetadataImplicits.createDataModel(schema)
    def toDataModelTest:DataModel = {
      val builder = new DataModel.Builder()
      val fields = new Fields.Builder()
      // data-model level metadata is taken from the first field that carries it
      var hasMetadata = false
      schema.fields.map(sf => {
        FieldTranslator.fromDataFrameField(sf).foreach{
          field => {
            // Once any field has supplied at least one of the four keys, later fields' metadata is
            // ignored. For example, if field 0 has none and field 1 has FieldGroups, the values
            // come from field 1.
            if(!hasMetadata){      
              hasMetadata = updateMetadata(sf,builder)
            }
            fields.addField(field)
          }
        }
      })
      builder.setFields(fields.build())
      return builder.build()
    }
  }
  
  implicit class DataModelImplicitsClass(df:DataFrame){
    def dataModel():DataModel = df.schema.toDataModel
  }
  
  implicit class SchemaImplicitsClass(dm:DataModel){
    def toSchema():StructType = MetadataImplicits.createSchema(dm)
    /**
     * Every StructField gets the same model-level metadata, so toDataModelTest can recover it from
     * whichever field it reads first.
     */
    def toSchemaTest:StructType = {
      val mtdBuilder = new MetadataBuilder
      val fieldGroups = dm.getFieldGroups
      // A null part is left out of the metadata, so updateMetadata will not set it when converting
      // back.
      if(fieldGroups != null){
        mtdBuilder.putString("FieldGroups", fieldGroups.toXmlString)
      }
      val dataSummaries = dm.getDataSummaries
      if(dataSummaries != null)
        mtdBuilder.putString("DatasetSummaries", dataSummaries.toXmlString)
      val fieldFormats = dm.getFieldFormats
      if(fieldFormats != null)
        mtdBuilder.putString("FieldFormats", fieldFormats.toXmlString)
      val recordCounts = dm.getRecordCounts
      if(recordCounts != null)
        mtdBuilder.putString("RecordCounts", recordCounts.toXmlString)
      val fields = dm.getFields
      val retArray = new Array[StructField](fields.getNumberOfFields)
      // With zero fields the range 0 to -1 is empty, and an empty StructType results.
      for( i <- 0 to fields.getNumberOfFields-1){
        val field = fields.getField(i)
        retArray(i) = FieldTranslator.toStructField(field, mtdBuilder.build())
      }
      return new StructType(retArray)
    }
  }
  
  /**
   * Parses each of the four keys present in the field's metadata from XML and sets it on the
   * builder. It returns true if at least one key was found, and does not require all four.
   */
  def updateMetadata(sf:StructField,builder:DataModel.Builder):Boolean = {
      var hasMetadata:Boolean = false
      if(sf.metadata.contains("FieldGroups")){
        val fieldGroupStr = sf.metadata.getString("FieldGroups")
        builder.setFieldGroups(FieldGroups.fromXmlString(fieldGroupStr))
        hasMetadata = true
      }
      if(sf.metadata.contains("DatasetSummaries")){
        val str = sf.metadata.getString("DatasetSummaries")
        builder.setDataSummaries(DatasetSummaries.fromXmlString(str))
        hasMetadata = true
      }
      if(sf.metadata.contains("FieldFormats")){
        val str = sf.metadata.getString("FieldFormats")
        builder.setFieldFormats(FieldFormats.fromXmlString(str))
        hasMetadata = true
      }
      if(sf.metadata.contains("RecordCounts")){
        val str = sf.metadata.getString("RecordCounts")
        builder.setRecordCounts(RecordCounts.fromXmlString(str))
        hasMetadata = true
      }
      return hasMetadata 
  }
}
