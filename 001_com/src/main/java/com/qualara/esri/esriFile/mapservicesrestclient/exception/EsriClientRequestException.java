/*
 * Signals a failed request to a remote map service, carrying a localized message given either as a
 * message id with format parameters or as a prebuilt LocMsg. Every constructor only forwards its
 * arguments to the matching LocException constructor.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

public class EsriClientRequestException extends LocException {

    public EsriClientRequestException(LocMsgId msgId, Object...params) {
        super(msgId, params);
    }

    public EsriClientRequestException(LocMsgId msgId, Throwable cause, Object...params) {
        super(msgId, cause, params);
    }

    /**
     * Takes a plain message string alongside the id, cause and parameters.
     */
    public EsriClientRequestException(LocMsgId msgId, String message, Throwable cause, Object...params) {
        super(msgId, message, cause, params);
    }

    /**
     * The LocMsg forms take a message already built, such as one with its parameters filled in.
     */
    public EsriClientRequestException(LocMsg msg) {
        super(msg);
    }

    public EsriClientRequestException(LocMsg locMsg, String message, Throwable cause) {
        super(locMsg, message, cause);
    }

    public EsriClientRequestException(LocMsg locMsg, String message) {
        super(locMsg, message);
    }

    public EsriClientRequestException(LocMsg locMsg, Throwable cause) {
        super(locMsg, cause);
    }

}
