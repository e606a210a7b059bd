package com.qualara.esri.shapefile.parser;

import com.qualara.esri.esriFile.parser.type.EsriFieldType;

/**
 * DBF field type letters and the Esri field types they map to.
 */
public class DBFConstants {

    /**
     * Number columns are split into Integer or Double by their decimal count afterwards, so they
     * get this placeholder name first.
     */
    static final String NUMBER = "esriFieldTypeNumber";

    /**
     * C (character) and L (logical) are read as text, F and O as Double, I as Integer, D as Date;
     * any other letter (memo, binary, general) gives Blob.
     */
    static String getEsriFieldType(int dbfFieldType) {
        switch (dbfFieldType) {
        case 'C':
        case 'L':
            return EsriFieldType.esriFieldTypeString.getValue();
        case 'N':
            return NUMBER;
        case 'F':
        case 'O':
            return EsriFieldType.esriFieldTypeDouble.getValue();
        case 'I':
            return EsriFieldType.esriFieldTypeInteger.getValue();
        case 'D':
            return EsriFieldType.esriFieldTypeDate.getValue();
        default:
            return EsriFieldType.esriFieldTypeBlob.getValue();
        }
    }
}
