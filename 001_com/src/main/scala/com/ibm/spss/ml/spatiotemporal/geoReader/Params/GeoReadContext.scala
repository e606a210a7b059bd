/*
 * Pairs a reader's parameter set with a data model, both fixed at construction and exposed only
 * through getters.
 */
package com.ibm.spss.ml.spatiotemporal.geoReader.Params

import com.qualara.datamodel.DataModel

private[geoReader] class GeoReadContext(inParams: GeoParams, inDataModel: DataModel) {
  private val params: GeoParams = inParams
  private val dadtaModel: DataModel = inDataModel
  def getDataModel = this.dadtaModel
  def getParams = this.params
}
