// Stand-in for the desktop client's extension API (com.pasw): event sent to a dialog peer.
package com.pasw.framework.ui.swing;

public class SwingUIEvent {
    private final SwingUIEventType eventType;
    private final Object eventData;

    public SwingUIEvent(SwingUIEventType eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public SwingUIEventType getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }
}
