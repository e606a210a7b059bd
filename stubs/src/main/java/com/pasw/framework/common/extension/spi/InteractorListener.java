// Stand-in for the desktop client's extension API (com.pasw): listener of interactor events.
package com.pasw.framework.common.extension.spi;

import com.pasw.framework.common.extension.interaction.InteractorEvent;

public interface InteractorListener {
    void onInteractorEvent(InteractorEvent event);
}
