// Stand-in for the desktop client's extension API (com.pasw): event sent to an extension peer.
package com.pasw.framework.common.extension;

public interface ExtensionEvent {
}
