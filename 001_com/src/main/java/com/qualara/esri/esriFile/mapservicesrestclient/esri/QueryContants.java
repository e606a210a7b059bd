package com.qualara.esri.esriFile.mapservicesrestclient.esri;

/**
 * Fields declared in an interface are implicitly public, static and final, so every constant here
 * is a compile-time string shared by all users.
 */
@SuppressWarnings("javadoc")
public interface QueryContants {
	
	/**
	 * This is a property key, not a URL. Its value names the entry in the context properties that
	 * holds the query endpoint.
	 */
	public static final String QUERYURL = "queryURL";
	
	/**
	 * These are values to pair with a name from ParamNames when building the query string.
	 */
	public static interface ParaValues {
		/**
		 * Passed as the value of F to get the JSON reply pretty-printed. Replies are still parsed
		 * as ordinary JSON.
		 */
		public static final String PJSON = "pjson";
	}									

	/**
	 * These are the query-string names the ArcGIS REST query operation reads. The server matches
	 * them case-sensitively, so a renamed or re-cased value is silently ignored rather than
	 * rejected. A request combines them, for example
	 * f=pjson&where=POP>1000&outFields=NAME,POP&returnGeometry=false. Values have to be
	 * URL-encoded, since where clauses and geometry JSON carry spaces, quotes, braces and commas.
	 */
	public static interface ParamNames {	    
	    /**
	     *  f	The response format. The default response format is html. Values: html | pjson | json | kmz
	     */
		public static final String F = "f";
	    /**
	     *  Some layers have advanced indexing of text fields enabled. The text parameter is the basic mechanism to provide an input search string to a layer with indexing enabled. If the layer has indexing enabled for a text field such as a parcel owner, you can pass in an exact owner name, or a partial string such as own* to return all features which contain or begin with own. The text value is passed to an internal definition query on the layer that mimics a SQL LIKE operator, such as LIKE '%text%'.
	     */
		public static final String TEXt = "text";
		/**
		 *  The geometry to apply as the spatial filter. The structure of the geometry is the same as the structure of the JSON geometry objects returned by the ArcGIS REST API. In addition to the JSON structures, you can specify the geometry parameters using a simplified comma syntax.
		 *  Geometry must be in XY format without any comma separators if passed in a simplified comma syntax. The spatial reference of the input geometry is assumed to be the spatial reference of the layer/map unless the inSR parameter is specified.
		 *  If a field is specified for the geometry parameter, the geometryType parameter must be specified.
		 */
		public static final String GEOMETRY = "geometry";
		/**
		 *  The type of geometry specified by the geometry parameter. The geometry type can be a point, multipoint, a polygon, a polyline, or an envelope.	Values: esriGeometryPoint | esriGeometryMultipoint | esriGeometryPolygon | esriGeometryPolyline | esriGeometryEnvelope
		 */
		public static final String GEOMETRYTYPE = "geometryType";
		/**
		 *  The well-known ID (WKID) of the spatial reference of the input geometry while performing the spatial query. If this parameter is not specified or applied, it is assumed that the input geometry spatial reference is the same as the map spatial reference.
		 */
		public static final String INSR = "inSR";
	    /**
	     *  The spatial relationship to be applied on the input geometry while performing the spatial query. The supported spatial relationships include intersects, contains, envelope intersects, within, etc. The default spatial relationship is intersects (esriSpatialRelIntersects).	Values: esriSpatialRelIntersects | esriSpatialRelContains | esriSpatialRelCrosses | esriSpatialRelEnvelopeIntersects | esriSpatialRelIndexIntersects | esriSpatialRelOverlaps | esriSpatialRelTouches | esriSpatialRelWithin | esriSpatialRelRelation
	     */
		public static final String SPATIALREL = "spatialRel";
	    /**
	     *  When spatialRel is set to be esriSpatialRelRelation, the spatial filter type is specified in relationParam using the Intersection-Based Model (DE-9IM).
	     *  The spatial filter type can be defined using one of the following methods:
	     *  Setting the bit values in the intersection matrix (a nine-character DE-9IM string) as defined in the DE-9IM specification.
	     *  A concise one-character string that represents a set of predefined matrix patterns (equivalent to the above bit values). For example,  T represents a T*******, F represents FF*FF****, 0 represents FF*F0****, 1 represents FF*F1****, and 2 represents FF*F2****.	Values: intersection matrix (nine-character DE-9IM string)
	     */
		public static final String RELATIONPARAM = "relationParam";
	    /**
	     *  The definition expression to be applied to the result records.
	     *  For multiple version geodatabase data, the definition expression is applied to the result records only when querying Versioned view.
	     */
		public static final String WHERE = "where";
	    /**
	     *  The object IDs of this layer or table to be queried. The object IDs should exist in the layer or table, otherwise a server error with code 500 is returned. The list of object IDs is applied to the query result as an additional filter.
	     */
		public static final String OBJECTIDS = "objectIds";
	    /**
	     *  The time instant or the time extent of the features to be queried. The value is the  timestamp in milliseconds (time instant) since January 1, 1970, 00:00:00.000 UTC, or a time extent, which is represented by two time instants separated by a comma. If only a single time is specified, the features that are exactly at that time instant are returned. A null value for either time instant represents an infinite time bound.
	     */
		public static final String TIME = "time";
	    /**
	     * The list of fields to be included in the returned resultset. This list is a comma delimited list of field names. If you specify the shape field in the list of return fields, it is ignored. For non-spatial tables, add  AS shape at the end of the outFields option to omit the shape field from the output fields. You have to add a unique field if you have more than two tables.
	     */
		public static final String OUTFIELDS = "outFields";
	    /**
	     *  If true, the geometry is returned with the features. The default is false.
	     */
		public static final String RETURNGEOMETRY = "returnGeometry";
	    /**
	     *  This option can be used to specify the maximum allowable offset to be used for generalizing geometries returned by the query operation. The maximum allowable offset is in the units of the outSR. If outSR is not specified, maxAllowableOffset is assumed to be in the unit of the spatial reference of the service.
	     */
		public static final String MAXALLOWABLEOFFSET = "maxAllowableOffset";
		
	    /**
	     *  This option can be used to specify the number of decimal places in the response geometries returned by the query operation. This applies to x- and y-values only (not m- or z-values).
	     */
		public static final String	GEOMETRYPRECISION = "geometryPrecision";
	    /**
	     *  The well-known ID (WKID) of the spatial reference for the geometry field in each returned feature. This is commonly used for projecting the returned geometry to a different spatial reference system. The default is the spatial reference WKID of the map.
	     */
		public static final String OUTSR = "outSR";
		
	    /**
	     *  If true, an array of object IDs is returned instead of the standard JSON representation of the features. The default is false.
	     */
		public static final String RETURNIDSONLY = "returnIdsOnly";
	    /**
	     *  If true, the response only includes the count (i.e., the number of features that satisfy the query). The actual array of features is not returned. The default is false. If true, any value set for the outFields, geometry, orderByFields or outSR parameter is ignored.
	     */
		public static final String RETURNCOUNTONLY = "returnCountOnly";
	    /**
	     *  One or more field names, delimited by comma that are used to sort features before they are returned. Optionally, you can specify ASC or DESC keywords for each field to indicate whether the order is ascending or descending.
	     */
		public static final String ORDERBYFIELDS = "orderByFields";
	    /**
	     * one or more field names, delimited by comma on which data is grouped together for statistics.
	     */
		public static final String GROUPBYFIELDSFORSTATISTICS = "groupByFieldsForStatistics";
	    /**
	     *  The definitions for one or more field-based statistics to be calculated.
	     */
		public static final String OUTSTATISTICS = "outStatistics";
	    /**
	     *  If true, Z values are included in the results if the features have Z values. Otherwise, Z values are not returned. The default is false.
	     */
		public static final String RETURNZ = "returnZ";
	    /**
	     * If true, M values are included in the results if the features have M values. Otherwise, M values are not returned. The default is false.
	     */
		public static final String RETURNM = "returnM";
	    /**
	     *  The geodatabase version to query. This parameter applies only if the isDataVersioned property of the layer is true. If this is not specified, features are returned from the published map which represents the common ancestor of all versions and edit sessions.
	     */
		public static final String GDBVERSION = "gdbVersion";
	    /**
	     *  If true, it returns distinct values based on the fields specified in outFields. This parameter applies only if the supportsAdvancedQueries property of the layer is true.
	     */
		public static final String RETURNDISTINCTVALUES = "returnDistinctValues";
	}									

}
