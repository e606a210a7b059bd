// Stands in for the vendor projection engine (outside code, not on Maven Central): a datum.
package com.esri.sde.sdk.pe.engine;

public class PeDatum {

    private final String name;
    private final PeSpheroid spheroid;

    PeDatum(String name, PeSpheroid spheroid) {
        this.name = name;
        this.spheroid = spheroid;
    }

    public String getName() {
        return name;
    }

    public PeSpheroid getSpheroid() {
        return spheroid;
    }
}
