// Stand-in for the desktop client's extension API (com.pasw): dialog peer of a node.
package com.pasw.framework.ui.swing.spi;

import com.pasw.framework.common.core.Properties;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUI;
import com.pasw.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.pasw.framework.ui.swing.SwingUIEvent;

public interface ExtensionObjectSwingUIPeer {
    void initSwingUI(ExtensionObjectSwingUI ui, Properties properties, ExtensionObjectSwingUIContext peerContext);
    void disposeSwingUI();
    void onSwingUIEvent(SwingUIEvent event);
    void handleAction(String actionName, String parameter, Properties properties);
}
