// Stands in for the vendor projection engine (outside code, not on Maven Central): a map projection.
package com.esri.sde.sdk.pe.engine;

public class PeProjection {

    private final String name;

    PeProjection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
