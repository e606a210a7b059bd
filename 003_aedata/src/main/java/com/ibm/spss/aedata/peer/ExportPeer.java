/*
 * Supplies the exporter's connection, data-source and export-mode property names by prefixing the
 * shared base names with "AEExporter.", e.g. "AEExporter.export_mode".
 */
package com.ibm.spss.aedata.peer;

import com.ibm.spss.aedata.util.Copyright;

@Copyright
public class ExportPeer extends AEDataPeer{

	//property name prefix:
	private static final String CONTEXT="AEExporter.";
	protected String getASConnectionPropertyName() {return CONTEXT+CONNECTION_PROPERTY;}
	public String getDataSourcePropertyName() {return CONTEXT+DATA_SOURCE_PROPERTY;}
	public String getExportModePropertyName() {return CONTEXT+EXPORT_MODE_PROPERTY;}

}
