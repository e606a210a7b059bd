// Stands in for the platform's geometry library (outside code): a line of one or more paths.
package com.qualara.geometry;

public class Polyline extends PolyShape {

    @Override
    public ShapeType getType() {
        return ShapeType.POLYLINE;
    }
}
