// Stand-in for the analytic server's client library (com.qualara.ae.client): a failed server call.
package com.qualara.ae.client.exception;

public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
