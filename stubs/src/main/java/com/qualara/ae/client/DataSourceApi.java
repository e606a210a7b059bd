// Stand-in for the analytic server's client library (com.qualara.ae.client): the data-source calls of a signed-on user.
package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.DataSourceInfo;
import com.qualara.ae.client.meta.PrincipalKind;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DataSourceApi {
    private final Catalog catalog;
    private final String user;

    public DataSourceApi(Catalog catalog, String user) {
        this.catalog = catalog;
        this.user = user;
    }

    /** Every data source with the access modes (read, overwrite, append) the user has on it. */
    public Map<String, Set<String>> getDataSourceAndAccessModesList() {
        Map<String, Set<String>> result = new LinkedHashMap<String, Set<String>>();
        for (Catalog.DataSource ds : catalog.getDataSources().values()) {
            Set<String> modes = ds.accessModes.get(user);
            result.put(ds.name, modes == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(modes));
        }
        return result;
    }

    /** Names and descriptions of the data sources whose name contains the filter (all for null). */
    public Map<String, String> getDataSourceList(String filter) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Catalog.DataSource ds : catalog.getDataSources().values()) {
            if (filter == null || ds.name.contains(filter)) {
                result.put(ds.name, ds.description);
            }
        }
        return result;
    }

    public Map<String, String> getDataSourceByOwner(String owner, PrincipalKind kind) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (kind == PrincipalKind.USER) {
            for (Catalog.DataSource ds : catalog.getDataSources().values()) {
                if (ds.owners.contains(owner)) {
                    result.put(ds.name, ds.description);
                }
            }
        }
        return result;
    }

    public DataSourceInfo getDataSourceAttributes(String name) {
        Catalog.DataSource ds = catalog.getDataSource(name);
        return new DataSourceInfo(ds.name, ds.description);
    }

    /** The catalog's owners are users; there are no group owners. */
    public Collection<String> getDataSourceOwners(String name, PrincipalKind kind) {
        Catalog.DataSource ds = catalog.getDataSource(name);
        return kind == PrincipalKind.USER ? Collections.unmodifiableList(ds.owners) : Collections.<String>emptyList();
    }

    /** The data-model XML of a data source the user may read. */
    public String getDataModelXml(String name) {
        Catalog.DataSource ds = catalog.getDataSource(name);
        Set<String> modes = ds.accessModes.get(user);
        if (modes == null || !modes.contains("read")) {
            throw new ApiException("User " + user + " may not read data source " + name);
        }
        if (ds.dataModelXml == null) {
            throw new ApiException("Data source " + name + " has no data model");
        }
        return ds.dataModelXml;
    }
}
