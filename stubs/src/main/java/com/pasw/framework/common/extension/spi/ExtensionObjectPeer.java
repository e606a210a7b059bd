// Stand-in for the desktop client's extension API (com.pasw): node peer.
package com.pasw.framework.common.extension.spi;

import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.extension.ExtensionObject;
import com.pasw.framework.common.extension.ExtensionObjectContext;
import com.pasw.framework.common.extension.ExtensionObjectEvent;

public interface ExtensionObjectPeer {
    void initExtensionObject(ExtensionObject extensionObject, Properties description, ExtensionObjectContext peerContext);
    void disposeExtensionObject();
    void onExtensionObjectEvent(ExtensionObjectEvent event);
}
