// Stand-in for the desktop client's extension API (com.pasw): the client application.
package com.pasw.core;

import com.pasw.framework.common.application.Application;

public class ApplicationImpl implements Application {
    private final FrameworkApplicationSupportImpl support = new FrameworkApplicationSupportImpl();

    public Object getFrameworkApplicationSupport() {
        return support;
    }
}
