// Stand-in for the desktop client's extension API (com.pasw): message event of an interactor.
package com.pasw.framework.common.extension.interaction;

public class InteractorEvent {
    private final byte[] message;

    public InteractorEvent(byte[] message) {
        this.message = message;
    }

    public byte[] getMessage() {
        return message;
    }
}
