// Stands in for the platform's geometry library (outside code): a polygon of one or more rings.
package com.qualara.geometry;

public class Polygon extends PolyShape {

    @Override
    public ShapeType getType() {
        return ShapeType.POLYGON;
    }
}
