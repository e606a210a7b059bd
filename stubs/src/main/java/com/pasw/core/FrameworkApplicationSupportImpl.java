// Stand-in for the desktop client's extension API (com.pasw): the application's support object.
package com.pasw.core;

import com.pasw.core.extension.manager.ExtensionManager;

public class FrameworkApplicationSupportImpl {
    private final ExtensionManager extensionManager = new ExtensionManager();

    public ExtensionManager getExtensionManager() {
        return extensionManager;
    }
}
