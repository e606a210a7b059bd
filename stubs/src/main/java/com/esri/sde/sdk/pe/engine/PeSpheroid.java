// Stands in for the vendor projection engine (outside code, not on Maven Central): an ellipsoid given by its semi-major axis and inverse flattening.
package com.esri.sde.sdk.pe.engine;

public class PeSpheroid {

    private final double axis;
    private final double flattening;

    PeSpheroid(double axis, double inverseFlattening) {
        this.axis = axis;
        this.flattening = inverseFlattening == 0 ? 0 : 1 / inverseFlattening;
    }

    public double getAxis() {
        return axis;
    }

    public double getFlattening() {
        return flattening;
    }

    /** Square of the eccentricity: 2f - f^2. */
    public double getESquared() {
        return 2 * flattening - flattening * flattening;
    }

    public double getSemiminorAxis() {
        return axis * (1 - flattening);
    }
}
