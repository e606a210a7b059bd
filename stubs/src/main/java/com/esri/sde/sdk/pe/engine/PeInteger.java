// Stands in for the vendor projection engine (outside code, not on Maven Central): an int out-parameter (no caller reads it).
package com.esri.sde.sdk.pe.engine;

public class PeInteger {
}
