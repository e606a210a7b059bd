// Stands in for the vendor projection engine (outside code, not on Maven Central): a geographic coordinate system.
package com.esri.sde.sdk.pe.engine;

public class PeGeogcs extends PeCoordsys {

    public static final int TYPE = 1;

    public PeGeogcs(int code, String wkt) {
        super(code, wkt);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public PeDatum getDatum() {
        Wkt datum = wkt.child("DATUM");
        if (datum == null) {
            return null;
        }
        Wkt sph = datum.child("SPHEROID");
        return new PeDatum(datum.name, sph == null ? null : new PeSpheroid(sph.number(0), sph.number(1)));
    }

    public PePrimem getPrimem() {
        Wkt primem = wkt.child("PRIMEM");
        return primem == null ? null : new PePrimem(primem.name, primem.number(0));
    }
}
