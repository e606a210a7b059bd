/*
 * Translates single fields between the data model and Spark StructFields. toStructField stores the
 * field's full XML under "xml", so fromDataFrameField can rebuild the exact field. A StructField
 * without that key is inferred from its Spark type through SSTranslator and gets role INPUT.
 */
package com.ibm.spss.datamodel.translator.impl

import org.apache.spark.sql.types._
import com.qualara.datamodel.{Field => DMField}
import com.qualara.datamodel.Role

object FieldTranslator {

  def toStructField(field:DMField,metadata:Metadata):StructField = {
  	val mtdBuilder = new MetadataBuilder().withMetadata(metadata)
    val xml = field.toXmlString
  	mtdBuilder.putString("xml",xml)
    // The column is always marked nullable, whatever the model field says.
    return new StructField(field.getName(),SSTranslator.toDataType(field.getStorage(), field.getStructure()),true,mtdBuilder.build())
  }
  
  
  def fromDataFrameField(f:StructField):Option[DMField] = {
    if(f.metadata.contains("xml")){
      val xml = f.metadata.getString("xml")
      Some(DMField.fromXmlString(xml))
    }
    else {
      val b = new DMField.Builder()
      b.setName(f.name).setStructure(SSTranslator.toStucture(f.dataType)).setStorage(SSTranslator.toStorage(f.dataType)).setMeasure(SSTranslator.toMeasure(f.dataType)).setRole(Role.INPUT)
      Some(b.build())
    }
  }
  
}
