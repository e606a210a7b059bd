// Stands in for the vendor projection engine (outside code, not on Maven Central): the area a coordinate system is used for, in degrees.
package com.esri.sde.sdk.pe.engine;

public class PeGCSExtent {

    private final double lLon;
    private final double sLat;
    private final double rLon;
    private final double nLat;

    public PeGCSExtent(double lLon, double sLat, double rLon, double nLat) {
        this.lLon = lLon;
        this.sLat = sLat;
        this.rLon = rLon;
        this.nLat = nLat;
    }

    public double getLLon() {
        return lLon;
    }

    public double getSLat() {
        return sLat;
    }

    public double getRLon() {
        return rLon;
    }

    public double getNLat() {
        return nLat;
    }
}
