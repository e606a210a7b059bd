// Stand-in for the desktop client's extension API (com.pasw): a loaded extension: creates and starts its extension peer.
package com.pasw.core.extension.manager;

import com.pasw.core.property.DefaultProperties;
import com.pasw.framework.common.application.Application;
import com.pasw.framework.common.extension.Extension;
import com.pasw.framework.common.extension.spi.ExtensionPeer;

public class ExtensionDescriptor implements Extension {
    private final ExtensionPeer extensionPeer;

    public ExtensionDescriptor(String extensionPeerClassName, Application application) throws ReflectiveOperationException {
        extensionPeer = (ExtensionPeer) Class.forName(extensionPeerClassName).newInstance();
        extensionPeer.initExtension(this, application, new DefaultProperties(), null);
    }

    public ExtensionPeer getExtensionPeer() {
        return extensionPeer;
    }
}
