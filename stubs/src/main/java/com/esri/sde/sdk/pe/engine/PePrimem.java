// Stands in for the vendor projection engine (outside code, not on Maven Central): a prime meridian.
package com.esri.sde.sdk.pe.engine;

public class PePrimem {

    private final String name;
    private final double longitude;

    PePrimem(String name, double longitude) {
        this.name = name;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public double getLongitude() {
        return longitude;
    }
}
