// Stands in for the vendor projection engine (outside code, not on Maven Central): a projected coordinate system.
package com.esri.sde.sdk.pe.engine;

import java.util.ArrayList;
import java.util.List;

public class PeProjcs extends PeCoordsys {

    public static final int TYPE = 2;

    public PeProjcs(int code, String wkt) {
        super(code, wkt);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public PeProjection getProjection() {
        Wkt projection = wkt.child("PROJECTION");
        return projection == null ? null : new PeProjection(projection.name);
    }

    public PeParameter[] getParameters() {
        List<PeParameter> params = new ArrayList<PeParameter>();
        for (Wkt c : wkt.children) {
            if (c.keyword.equals("PARAMETER")) {
                params.add(new PeParameter(c.name, c.number(0)));
            }
        }
        return params.toArray(new PeParameter[0]);
    }
}
