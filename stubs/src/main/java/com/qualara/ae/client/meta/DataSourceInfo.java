// Stand-in for the analytic server's client library (com.qualara.ae.client): attributes of a data source.
package com.qualara.ae.client.meta;

public class DataSourceInfo {
    private final String dsName;
    private final String dsDescription;

    public DataSourceInfo(String dsName, String dsDescription) {
        this.dsName = dsName;
        this.dsDescription = dsDescription;
    }

    public String getDsName() {
        return dsName;
    }

    public String getDsDescription() {
        return dsDescription;
    }
}
