// Stands in for the vendor projection engine (outside code, not on Maven Central): the metadata of a coordinate system.
package com.esri.sde.sdk.pe.engine;

public class PeMetadata {

    private final PeGCSExtent extent;

    public PeMetadata(PeGCSExtent extent) {
        this.extent = extent;
    }

    public PeGCSExtent getGCSExtent() {
        return extent;
    }
}
