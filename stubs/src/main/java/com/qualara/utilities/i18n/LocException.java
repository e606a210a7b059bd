// Stands in for the platform's localization utilities (outside code): an unchecked exception carrying a LocMsg.
package com.qualara.utilities.i18n;

import java.util.Locale;

public class LocException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final LocMsg locMsg;

    public LocException(LocMsg locMsg, String message, Throwable cause) {
        super(message == null ? locMsg.getLocalizedMessage(Locale.getDefault()) : message, cause);
        this.locMsg = locMsg;
    }

    public LocException(LocMsg locMsg) {
        this(locMsg, (String) null, (Throwable) null);
    }

    public LocException(LocMsg locMsg, String message) {
        this(locMsg, message, (Throwable) null);
    }

    public LocException(LocMsg locMsg, Throwable cause) {
        this(locMsg, (String) null, cause);
    }

    public LocException(LocMsgId id, Object... params) {
        this(new LocMsg(id, params));
    }

    public LocException(LocMsgId id, Throwable cause, Object... params) {
        this(new LocMsg(id, params), cause);
    }

    public LocException(LocMsgId id, String message, Throwable cause, Object... params) {
        this(new LocMsg(id, params), message, cause);
    }

    public LocMsg getLocMsg() {
        return locMsg;
    }
}
