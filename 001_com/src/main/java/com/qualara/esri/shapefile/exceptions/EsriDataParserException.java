/*
 * Defines an exception subtype of LocException that adds no state or logic. Each constructor
 * passes its arguments unchanged to the LocException constructor with the same parameter list, so
 * message handling comes entirely from that superclass.
 */
package com.qualara.esri.shapefile.exceptions;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

public class EsriDataParserException extends LocException {


    /**
     * Fixed serial id; changing it stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = -7640206199376989650L;

    public EsriDataParserException(LocMsg locInfo, String message, Throwable cause) {
        super(locInfo, message, cause);
    }

    public EsriDataParserException(LocMsg locInfo, String message) {
        super(locInfo, message);
    }

    public EsriDataParserException(LocMsg locInfo, Throwable cause) {
        super(locInfo, cause);
    }

    public EsriDataParserException(LocMsg locInfo) {
        super(locInfo);
    }

    /**
     * The variadic params reach LocException with the id as given, and nothing is checked here.
     */
    public EsriDataParserException(LocMsgId locMsgId, Object... params) {
        super(locMsgId, params);
    }

    public EsriDataParserException(LocMsgId locMsgId, String message,
                                   Throwable cause, Object... params) {
        super(locMsgId, message, cause, params);
    }

    public EsriDataParserException(LocMsgId locMsgId, Throwable cause,
                                   Object... params) {
        super(locMsgId, cause, params);
    }

}
