// Stand-in for the desktop client's extension API (com.pasw): answer to a session attribute request.
package com.pasw.core.application.callback;

public class GetAttributeCallbackResponse {
    private Object attribute;
    private String errorMessage;

    public Object getAtrribute() {
        return attribute;
    }

    public void setAttribute(Object attribute) {
        this.attribute = attribute;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
