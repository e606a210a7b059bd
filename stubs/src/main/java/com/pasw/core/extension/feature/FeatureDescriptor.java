// Stand-in for the desktop client's extension API (com.pasw): declaration of a node type: its extension and peer class.
package com.pasw.core.extension.feature;

import com.pasw.core.extension.manager.ExtensionDescriptor;

public class FeatureDescriptor {
    private final ExtensionDescriptor extension;
    private final String id;
    private final String peerClassName;

    public FeatureDescriptor(ExtensionDescriptor extension, String id, String peerClassName) {
        this.extension = extension;
        this.id = id;
        this.peerClassName = peerClassName;
    }

    public ExtensionDescriptor getExtension() {
        return extension;
    }

    public String getId() {
        return id;
    }

    public String getPeerClassName() {
        return peerClassName;
    }
}
