// Stand-in for the desktop client's extension API (com.pasw): kinds of extension object events.
package com.pasw.framework.common.extension;

public enum ExtensionObjectEventType {
    inputDataModelChanged, reset, serverNeedDisconnect, serverPreExecution
}
