/*
 * Holds the four corner coordinates of a shape file's bounding box as final doubles, set once by
 * the constructor and read back through getters; the constructor does not check that each minimum
 * lies below its maximum.
 */
package com.qualara.esri.shapefile.parser;

/**
 * The bounding box of a shape file, from its header.
 */
public class Envelope {

    private final double xMin;
    private final double yMin;
    private final double xMax;
    private final double yMax;

    public Envelope(double xMin, double yMin, double xMax, double yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    public double getXMin() {
        return xMin;
    }

    public double getYMin() {
        return yMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMax() {
        return yMax;
    }
}
