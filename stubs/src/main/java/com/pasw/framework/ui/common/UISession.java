// Stand-in for the desktop client's extension API (com.pasw): the client session as dialogs see it.
package com.pasw.framework.ui.common;

import com.pasw.framework.common.session.SessionCallbackRequest;

public interface UISession {
    boolean handleCallback(SessionCallbackRequest request, Object response);
    /** The host's UI support; in a Swing client a com.pasw.framework.ui.swing.FrameworkSwingSupport. */
    Object getFrameworkUISupport();
}
