// Stand-in for the desktop client's extension API (com.pasw): a dialog action handed to the client.
package com.pasw.framework.ui.common;

public class UICallbackRequest {
    private final String actionName;
    private final String parameter;

    public UICallbackRequest(String actionName, String parameter) {
        this.actionName = actionName;
        this.parameter = parameter;
    }

    public String getActionName() {
        return actionName;
    }

    public String getParameter() {
        return parameter;
    }
}
