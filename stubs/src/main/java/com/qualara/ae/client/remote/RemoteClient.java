// Stand-in for the analytic server's client library (com.qualara.ae.client): a client session with the server, answered from the catalog file (see Catalog).
package com.qualara.ae.client.remote;

import com.qualara.ae.client.Catalog;
import com.qualara.ae.client.DataSourceApi;
import com.qualara.ae.client.exception.ApiException;

import java.util.Properties;
import java.util.UUID;

public class RemoteClient {
    private final ApiContext apiContext;
    private Catalog catalog;
    private String user;
    private String context;

    public RemoteClient(ApiContext apiContext) {
        this.apiContext = apiContext;
    }

    /** Signs on with the context's user name and password; a continued context keeps its id. */
    public void login() {
        Properties p = apiContext.getProperties();
        Catalog loaded = Catalog.load();
        if (!loaded.serves(p.getProperty("server"), p.getProperty("port"))) {
            throw new ApiException("Cannot connect to server " + p.getProperty("server") + ":" + p.getProperty("port"));
        }
        if ("true".equalsIgnoreCase(p.getProperty("use-kerberos-auth"))) {
            throw new ApiException("Kerberos sign-on is not available on this server");
        }
        String userName = p.getProperty("user.name");
        if (!loaded.checkPassword(userName, p.getProperty("password"))) {
            throw new ApiException("Login failed for user " + userName);
        }
        catalog = loaded;
        user = userName;
        context = p.getProperty("context", UUID.randomUUID().toString());
    }

    public String getContext() {
        return context;
    }

    public void logout() {
        catalog = null;
        user = null;
    }

    public DataSourceApi getDataSourceApi() {
        if (catalog == null) {
            throw new ApiException("Not logged in");
        }
        return new DataSourceApi(catalog, user);
    }
}
