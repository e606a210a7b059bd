// Stand-in for the desktop client's extension API (com.pasw): a node (extension object) of the client.
package com.pasw.framework.common.extension;

public interface ExtensionObject {
    Object getProperty(String name);
    void setProperty(String name, Object value);
}
