/*
 * Maps Esri source kinds to short codes. fromString matches a code ignoring case and returns null
 * when none matches, while toString returns the code.
 */
package com.qualara.esri.esriFile.parser;

public enum EsriSourceType {
	MAPSERVICE("mps"), MAPPACKAGE ("mpk"), SHAPEFILE("shp"); 
	private String value;
	
	private EsriSourceType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	public static EsriSourceType fromString(String value) {
		for (EsriSourceType p : EsriSourceType.values()) {
			if (p.getValue().equalsIgnoreCase(value))
				return p;
		}
		return null;
	}
	@Override
	public String toString() {
		return value;
	}
}
