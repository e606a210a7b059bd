// Stand-in for the desktop client's extension API (com.pasw): listener of container changes.
package com.pasw.core.container;

public interface ContainerSetListener {
    void containerChanged(ContainerSetEvent event);
}
