// Stands in for the analytic framework API (outside code): a localized message a run reports.
package com.qualara.analyticframework.api;

import java.io.Serializable;

import com.qualara.utilities.i18n.LocMsg;

public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MsgType msgType;
    private final LocMsg locMsg;

    public Message(MsgType msgType, LocMsg locMsg) {
        this.msgType = msgType;
        this.locMsg = locMsg;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public LocMsg getLocMsg() {
        return locMsg;
    }
}
