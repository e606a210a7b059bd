// Stand-in for the desktop client's extension API (com.pasw): failure to give an output data model.
package com.pasw.framework.common.extension.spi;

public class PaswDataModelException extends Exception {
    public PaswDataModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
