// Stands in for the vendor projection engine (outside code, not on Maven Central): a parameter of a projection.
package com.esri.sde.sdk.pe.engine;

public class PeParameter {

    private final String name;
    private final double value;

    PeParameter(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
