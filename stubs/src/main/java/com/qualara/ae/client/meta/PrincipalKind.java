// Stand-in for the analytic server's client library (com.qualara.ae.client): kind of a principal (owner) on the server.
package com.qualara.ae.client.meta;

public enum PrincipalKind {
    USER, GROUP
}
