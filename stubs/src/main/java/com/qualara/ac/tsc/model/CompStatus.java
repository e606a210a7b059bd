// Stands in for the analytic-components library (outside code): how a computation ended.
package com.qualara.ac.tsc.model;

import java.io.Serializable;

public class CompStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean ok = true;
    private String message;

    public boolean isOK() {
        return ok;
    }

    public String getMessage() {
        return message;
    }

    /** Marks the computation failed, with the reason. */
    public void fail(String reason) {
        ok = false;
        message = reason;
    }
}
