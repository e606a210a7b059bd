package com.ibm.spss.ml.spatiotemporal.geoReader.parser

import com.ibm.spss.datamodel.implicits.DataModelImplicits._
import com.ibm.spss.datarecord.translator.DataRecordTranslator
import com.ibm.spss.ml.spatiotemporal.geoReader.GeoReader
import com.qualara.datarecord.Record
import com.qualara.utilities.io.IOUtils
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.sources.{BaseRelation, TableScan}
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{Row, SQLContext}

private[geoReader] class EsriParser(cont: SQLContext, param: Map[String, String], userProvidedSchema: StructType)
  extends BaseRelation with TableScan with Serializable {
  val geoReader = {
    val reader = new GeoReader
    reader.init(param)
    reader
  }
  private var rec: Record = null

  override def sqlContext: SQLContext = cont

  /**
   * A user-supplied schema takes precedence, so the file header is read only when none is given.
   */
  override def schema: StructType = {
    if (userProvidedSchema == null) {
      if (headerDm != null)
        headerDm.toSchema
      else
        sys.error("No external or internal schema specified for file " + param.getOrElse("path", "null"))
    }else{
      userProvidedSchema
    }
  }

  /**
   * Lazy, so the file is opened for its data model only on first use; on failure the handle is
   * closed before the error is raised.
   */
  lazy val headerDm = {
    try{
      geoReader.getDataModel
    }catch{
      case e: Exception =>
        IOUtils.close(geoReader.getHandle)
        e.printStackTrace()
        sys.error("Fail on reading asbf file schema " + e.getLocalizedMessage)

    }
  }
  /**
   * Rows are prepended as read, so the list comes back in reverse file order and is held whole in
   * driver memory. A record without a shape (null) gives no row.
   */
  def getEsriRows: List[Row] = {
    var rows = List[Row]()
    try {
      while (geoReader.getHandle.hasNext) {
        rec = geoReader.getHandle().next
        if (rec != null) rows = DataRecordTranslator.toRow(rec) :: rows
      }
    } finally {
      IOUtils.close(geoReader.getHandle)
    }
    rows
  }

  override def needConversion: Boolean = true

  /**
   * The reader can be read only once, so the rows are read on the first scan and every later scan
   * (each further action on the data frame) reuses them.
   */
  private lazy val esriRows = getEsriRows

  override def buildScan(): RDD[Row] = {
    // A single partition, built from a list already materialized on the driver.
    sqlContext.sparkContext.makeRDD(esriRows, 1)
  }

}
