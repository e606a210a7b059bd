// Stand-in for the desktop client's extension API (com.pasw): the client application.
package com.pasw.framework.common.application;

public interface Application {
    /** The host's support object; this host returns a com.pasw.core.FrameworkApplicationSupportImpl. */
    Object getFrameworkApplicationSupport();
}
