// Stand-in for the desktop client's extension API (com.pasw): event sent to an extension object peer.
package com.pasw.framework.common.extension;

public class ExtensionObjectEvent {
    private final ExtensionObjectEventType eventType;
    private final Object eventData;

    public ExtensionObjectEvent(ExtensionObjectEventType eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public ExtensionObjectEventType getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }
}
