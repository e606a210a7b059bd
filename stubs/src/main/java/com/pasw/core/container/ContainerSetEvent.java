// Stand-in for the desktop client's extension API (com.pasw): change of a node's containers.
package com.pasw.core.container;

import java.util.EventObject;

public class ContainerSetEvent extends EventObject {
    public ContainerSetEvent(Object source) {
        super(source);
    }
}
