// Stands in for the analytic-components library (outside code): how a computation ended. The
// models here end normally or throw, so it carries nothing.
package com.qualara.ac.tsc.model;

import java.io.Serializable;

public class CompStatus implements Serializable {

    private static final long serialVersionUID = 1L;
}
