package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

/**
 * The bounding box of a layer with its coordinate system.
 */
public class Extent {

	private double xmin;

	private double ymin;

	private double xmax;

	private double ymax;

	private SpatialReference spatialReference;

	Extent(JSONObject obj) {
		// Each bound must be present and numeric; otherwise a NullPointerException or
		// ClassCastException is thrown.
		xmin = ((Number) obj.get("xmin")).doubleValue();
		ymin = ((Number) obj.get("ymin")).doubleValue();
		xmax = ((Number) obj.get("xmax")).doubleValue();
		ymax = ((Number) obj.get("ymax")).doubleValue();
		JSONObject sr = (JSONObject) obj.get("spatialReference");
		// A missing spatialReference becomes an empty object, so wkid, latestWkid and the text all
		// read as null instead of failing.
		spatialReference = new SpatialReference(sr == null ? new JSONObject() : sr);
	}

	public double getXmin() {
		return xmin;
	}

	public double getYmin() {
		return ymin;
	}

	public double getXmax() {
		return xmax;
	}

	public double getYmax() {
		return ymax;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}
}
