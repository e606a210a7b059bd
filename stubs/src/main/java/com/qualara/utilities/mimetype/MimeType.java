// Stands in for the platform's mime type constants (outside code): the types the callers name.
package com.qualara.utilities.mimetype;

public enum MimeType {
    APPLICATION_VND_SPSS_PMML_XML("application/vnd.pmml+xml"),
    APPLICATION_VND_SPSS_DATAMODEL_XML("application/vnd.datamodel+xml"),
    APPLICATION_VND_SPSS_DATA_BIN("application/octet-stream");

    private final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
