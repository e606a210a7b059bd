// Stand-in for the desktop client's extension API (com.pasw): context handed to an extension object peer.
package com.pasw.framework.common.extension;

public interface ExtensionObjectContext {
}
