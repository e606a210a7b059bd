// Stand-in for the desktop client's extension API (com.pasw): request for a session attribute.
package com.pasw.core.application.callback;

import com.pasw.framework.common.session.SessionCallbackRequest;
import com.pasw.framework.common.session.SessionCallbackType;

public class GetAttributeCallbackRequest implements SessionCallbackRequest {
    private final String attributeName;

    public GetAttributeCallbackRequest(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public Object getRequest() {
        return attributeName;
    }

    public SessionCallbackType getCallbackType() {
        return SessionCallbackType.get_attribute;
    }
}
