// Stands in for the platform's geometry library (outside code): the kinds of shape.
package com.qualara.geometry;

public enum ShapeType {
    POINT, LINE, POLYLINE, POLYGON, MULTIPOINT, MULTIPOLYGON
}
