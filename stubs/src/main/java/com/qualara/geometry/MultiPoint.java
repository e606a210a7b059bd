// Stands in for the platform's geometry library (outside code): a set of points.
package com.qualara.geometry;

import java.util.ArrayList;
import java.util.List;

public class MultiPoint implements Shape {

    private final List<Point> points = new ArrayList<Point>();

    public void addPoint(Point p) {
        points.add(p);
    }

    public int getPointCount() {
        return points.size();
    }

    public Point getPoint(int idx) {
        return points.get(idx);
    }

    @Override
    public ShapeType getType() {
        return ShapeType.MULTIPOINT;
    }
}
