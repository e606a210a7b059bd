// Stands in for the platform's geometry library (outside code): a point in the plane.
package com.qualara.geometry;

public class Point implements Shape {

    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public ShapeType getType() {
        return ShapeType.POINT;
    }
}
