// Stands in for the vendor projection engine (outside code, not on Maven Central): a unit of angle or length.
package com.esri.sde.sdk.pe.engine;

public class PeUnit {

    private final String name;
    private final double unitFactor;

    PeUnit(String name, double unitFactor) {
        this.name = name;
        this.unitFactor = unitFactor;
    }

    public String getName() {
        return name;
    }

    public double getUnitFactor() {
        return unitFactor;
    }
}
