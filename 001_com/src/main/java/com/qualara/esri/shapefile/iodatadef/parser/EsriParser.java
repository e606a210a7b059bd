package com.qualara.esri.shapefile.iodatadef.parser;

/**
 * A parser of geo data that carries a coordinate system.
 */
public interface EsriParser {

    /**
     * True when the source names a coordinate system that is not known.
     */
    Boolean isInvalidWKT();
}
