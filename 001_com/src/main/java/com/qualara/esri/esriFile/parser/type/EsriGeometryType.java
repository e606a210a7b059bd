/*
 * Names the Esri geometry types and maps text or a ShapeType onto them. Each constant's text
 * equals its name, so toString gives back the text that formString accepts.
 */
package com.qualara.esri.esriFile.parser.type;

import com.qualara.geometry.ShapeType;

public enum EsriGeometryType {
	esriGeometryPoint("esriGeometryPoint"), 
	esriGeometryMultipoint("esriGeometryMultipoint"), 
	esriGeometryPolyline("esriGeometryPolyline"), 
	esriGeometryLine("esriGeometryLine"), 
	esriGeometryPolygon("esriGeometryPolygon"), 
	esriGeometryEnvelope("esriGeometryEnvelope");

	private String esriVal;

	private EsriGeometryType(String value) {
		this.esriVal = value;
	}
	
	/**
	 * Case-insensitive scan of the six constants; null or unknown text gives null, since
	 * equalsIgnoreCase(null) is false.
	 */
	public static EsriGeometryType formString(String value) {
		for(EsriGeometryType p : EsriGeometryType.values()) {
			if(p.getValue().equalsIgnoreCase(value)) {
				return p;
			}
		}
		
		return null;
	}
	
	public static EsriGeometryType formShapeType(ShapeType type) {
		// A null type throws NullPointerException here, because a Java switch on an enum reads its
		// ordinal.
		switch (type) {
		case LINE:
			return esriGeometryLine;
		case MULTIPOINT:
			return esriGeometryMultipoint;
		case POINT:
			return esriGeometryPoint;
		case POLYGON:
			return esriGeometryPolygon;
		case POLYLINE:
			return esriGeometryPolyline;
		// Any other ShapeType value gives null; esriGeometryEnvelope is never returned by this
		// mapping.
		default:
			return null;
		}
	}
	

	public String getValue() {
		return this.esriVal;
	}
	
	@Override
	public String toString() {
		return this.esriVal;
	}

}
