// Stands in for the platform's geometry library (outside code): paths of points kept in one flat list.
package com.qualara.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class PolyShape implements Shape {

    /** One path (a ring of a polygon, a part of a line) while it is built. */
    public static class Path {
        private final List<Point> points = new ArrayList<Point>();

        public void addPoint(Point p) {
            points.add(p);
        }
    }

    private final List<Point> points = new ArrayList<Point>();
    private final List<Integer> pathStarts = new ArrayList<Integer>();

    public void addPath(Path path) {
        pathStarts.add(points.size());
        points.addAll(path.points);
    }

    public int getPathCount() {
        return pathStarts.size();
    }

    /** Index of the first point of path i. */
    public int getPathStart(int i) {
        return pathStarts.get(i);
    }

    /** Index of the last point of path i (inclusive); start - 1 for an empty path. */
    public int getPathEnd(int i) {
        return (i + 1 < pathStarts.size() ? pathStarts.get(i + 1) : points.size()) - 1;
    }

    public Point getPoint(int idx) {
        return points.get(idx);
    }
}
