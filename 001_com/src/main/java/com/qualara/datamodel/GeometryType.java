/*
 * Names the six geometries a geo field can have. Each constant writes as its value, and fromString
 * matches that value ignoring case; null gives null and unknown text throws
 * IllegalArgumentException.
 */
package com.qualara.datamodel;

/** Geometry of a geo field. The values equal the names of ml.attribute.GeoTypeResult. */
public enum GeometryType {

    POINT("Point"),
    MULTIPOINT("MultiPoint"),
    LINESTRING("LineString"),
    MULTILINESTRING("MultiLineString"),
    POLYGON("Polygon"),
    MULTIPOLYGON("MultiPolygon");

    private final String value;

    private GeometryType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static GeometryType fromString(String value) {
        return XmlSupport.fromValue(values(), value);
    }
}
