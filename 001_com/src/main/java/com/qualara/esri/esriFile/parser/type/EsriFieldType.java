/*
 * Names the field types of Esri service metadata as constants, each holding the same text as its
 * constant name, so toString and name() print the same value. fromString turns that text back into
 * a constant.
 */
package com.qualara.esri.esriFile.parser.type;

public enum EsriFieldType {
	esriFieldTypeBlob("esriFieldTypeBlob"),
	esriFieldTypeDate("esriFieldTypeDate"),
	esriFieldTypeDouble("esriFieldTypeDouble"),
	esriFieldTypeGeometry("esriFieldTypeGeometry"),
	esriFieldTypeGlobalID("esriFieldTypeGlobalID"),
	esriFieldTypeGUID("esriFieldTypeGUID"),
	esriFieldTypeInteger("esriFieldTypeInteger"),
	esriFieldTypeOID("esriFieldTypeOID"),
	esriFieldTypeRaster("esriFieldTypeRaster"),
	esriFieldTypeSingle("esriFieldTypeSingle"),
	esriFieldTypeSmallInteger("esriFieldTypeSmallInteger"),
	esriFieldTypeString("esriFieldTypeString"),
	esriFieldTypeXML("esriFieldTypeXML");
	
	/**
	 * Same text as the constant name; toString and getValue return it.
	 */
	private String value;
	
	private EsriFieldType(String value) {
		this.value = value;
	}
	
	/**
	 * Case-insensitive match on the value; unknown text or null gives null.
	 */
	public static EsriFieldType fromString(String value) {
		// Scans all thirteen constants in declaration order, so "esrifieldtypestring" finds
		// esriFieldTypeString on the twelfth check.
		for (EsriFieldType p : EsriFieldType.values()) {
			if (p.getValue().equalsIgnoreCase(value)) {
				return p;
			}
		}
		return null;
	}

	public String getValue() {
		return this.value;
	}
	
	@Override
	public String toString() {
		return this.value;
	}
	
	

}
