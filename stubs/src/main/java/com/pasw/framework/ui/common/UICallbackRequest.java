// Stand-in for the desktop client's extension API (com.pasw): a dialog action handed to the client.
package com.pasw.framework.ui.common;

public class UICallbackRequest {
    private final String actionName;

    public UICallbackRequest(String actionName, String parameter) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
