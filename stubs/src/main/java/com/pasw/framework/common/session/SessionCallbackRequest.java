// Stand-in for the desktop client's extension API (com.pasw): request a peer makes to the session.
package com.pasw.framework.common.session;

public interface SessionCallbackRequest {
    SessionCallbackType getCallbackType();
    Object getRequest();
}
