// Stands in for the text extraction engine's tuple data model (outside code): a field a schema does not hold.
package com.ibm.avatar.algebra.exceptions;

public class FieldNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FieldNotFoundException(String fieldName) {
        super("no field " + fieldName);
    }
}
