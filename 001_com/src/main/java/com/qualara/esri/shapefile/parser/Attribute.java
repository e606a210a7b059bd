package com.qualara.esri.shapefile.parser;

/**
 * One DBF field: its name, alias, Esri field type name and width in bytes.
 */
public class Attribute {

    private String name;
    private String alias;
    private String esriType;
    private int length;

    public Attribute(String name, String alias, String esriType, int length) {
        this.name = name;
        this.alias = alias;
        this.esriType = esriType;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public String getEsriType() {
        return esriType;
    }

    public void setEsriType(String esriType) {
        this.esriType = esriType;
    }

    public int getLength() {
        return length;
    }
}
