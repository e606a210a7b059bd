// Stand-in for the analytic server's client library (com.qualara.ae.client): connection settings of a client (server, port, root.context, consumer, user.name, password,
// use-kerberos-auth and the kerberos-* keys, context).
package com.qualara.ae.client.remote;

import java.util.Locale;
import java.util.Properties;

public class ApiContext {
    private final Properties properties;
    private final Locale locale;

    public ApiContext(Properties properties, Locale locale) {
        this.properties = properties;
        this.locale = locale;
    }

    public Properties getProperties() {
        return properties;
    }

    public Locale getLocale() {
        return locale;
    }
}
