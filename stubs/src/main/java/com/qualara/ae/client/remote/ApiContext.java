// Stand-in for the analytic server's client library (com.qualara.ae.client): connection settings of a client (server, port, root.context, consumer, user.name, password,
// use-kerberos-auth and the kerberos-* keys, context).
package com.qualara.ae.client.remote;

import java.util.Locale;
import java.util.Properties;

public class ApiContext {
    private final Properties properties;

    /** The replacement answers in one language, so the locale is not kept. */
    public ApiContext(Properties properties, Locale locale) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
