/*
 * Spark data source provider, registered under the short name "esri", that turns the SQL context
 * and option map into an EsriParser relation, with or without a caller-given schema.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader

import org.apache.spark.sql._
import org.apache.spark.sql.sources.{DataSourceRegister, RelationProvider, SchemaRelationProvider}
import org.apache.spark.sql.types.StructType
import com.ibm.spss.ml.spatiotemporal.geoReader.parser.EsriParser

case class EsriFormat() extends RelationProvider
    with SchemaRelationProvider 
    with DataSourceRegister {
  override def createRelation(cont: SQLContext, param: Map[String, String]): EsriParser = {
    // With no schema supplied, null is passed, so EsriParser must settle the schema itself.
    new EsriParser(cont, param, null)
  }
    
  override def createRelation(cont: SQLContext, param: Map[String, String], schema: StructType): EsriParser = {
    new EsriParser(cont, param, schema)
  }
  
  override def shortName(): String = "esri"
  
}
