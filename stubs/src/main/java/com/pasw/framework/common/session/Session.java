// Stand-in for the desktop client's extension API (com.pasw): the client session a node lives in.
package com.pasw.framework.common.session;

import com.pasw.framework.common.application.Application;

public interface Session {
    /** Answers a request into the response object; false when the request is not handled. */
    boolean handleCallback(SessionCallbackRequest request, Object response);
    Application getApplication();
}
