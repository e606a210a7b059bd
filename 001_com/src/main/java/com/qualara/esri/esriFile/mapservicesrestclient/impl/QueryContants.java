/*
 * Names the query parameters and property keys used by map-service requests. QUERYURL is the
 * property key that HttpController.getURL reads from the API context. ParamNames holds the request
 * parameter names of an ArcGIS REST layer query. ParaValues holds values for those parameters.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.impl;

@SuppressWarnings("javadoc")
public interface QueryContants {
	
	public static final String QUERYURL = "queryURL";
	public static final String PAGINATION = "pagination";
	
	/**
	 * pjson is a value for the f parameter, asking for formatted JSON.
	 */
	public static interface ParaValues {
		public static final String PJSON = "pjson";
	}									

	public static interface ParamNames {	    
		/**
		 * Selects the response format, for example f=pjson.
		 */
		public static final String F = "f";
		/**
		 * Mixed case as written, so references must spell it TEXt.
		 */
		public static final String TEXt = "text";
		public static final String GEOMETRY = "geometry";
		public static final String GEOMETRYTYPE = "geometryType";
		public static final String INSR = "inSR";
	    public static final String SPATIALREL = "spatialRel";
	    public static final String RELATIONPARAM = "relationParam";
	    public static final String WHERE = "where";
	    public static final String OBJECTIDS = "objectIds";
	    public static final String TIME = "time";
	    /**
	     * Takes a comma-delimited list of field names.
	     */
	    public static final String OUTFIELDS = "outFields";
	    public static final String RETURNGEOMETRY = "returnGeometry";
	    public static final String MAXALLOWABLEOFFSET = "maxAllowableOffset";
	    public static final String	GEOMETRYPRECISION = "geometryPrecision";
	    public static final String OUTSR = "outSR";
	    public static final String RETURNIDSONLY = "returnIdsOnly";
	    /**
	     * When true, the response holds only the count of matching features.
	     */
	    public static final String RETURNCOUNTONLY = "returnCountOnly";
	    public static final String ORDERBYFIELDS = "orderByFields";
	    public static final String GROUPBYFIELDSFORSTATISTICS = "groupByFieldsForStatistics";
	    public static final String OUTSTATISTICS = "outStatistics";
	    public static final String RETURNZ = "returnZ";
	    public static final String RETURNM = "returnM";
	    public static final String GDBVERSION = "gdbVersion";
	    public static final String RETURNDISTINCTVALUES = "returnDistinctValues";
	}									

}
