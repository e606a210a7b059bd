// Stand-in for the analytic server's client library (com.qualara.ae.client): attributes of a data source.
package com.qualara.ae.client.meta;

public class DataSourceInfo {
    private final String dsDescription;

    public DataSourceInfo(String dsName, String dsDescription) {
        this.dsDescription = dsDescription;
    }

    public String getDsDescription() {
        return dsDescription;
    }
}
