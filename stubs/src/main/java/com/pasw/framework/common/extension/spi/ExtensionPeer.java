// Stand-in for the desktop client's extension API (com.pasw): extension-level peer.
package com.pasw.framework.common.extension.spi;

import com.pasw.framework.common.application.Application;
import com.pasw.framework.common.core.Properties;
import com.pasw.framework.common.extension.Extension;
import com.pasw.framework.common.extension.ExtensionContext;
import com.pasw.framework.common.extension.ExtensionEvent;

public interface ExtensionPeer {
    void initExtension(Extension extension, Application application, Properties properties, ExtensionContext extensionContext);
    void disposeExtension();
    void onExtensionEvent(ExtensionEvent event);
}
