/*
 * Exception subtype of LocException with no added fields or behaviour. Every constructor hands its
 * arguments straight to the matching LocException constructor, taking either a LocMsg or a
 * LocMsgId with an optional message, cause and, for the id forms, variadic params.
 */
package com.qualara.esri.shapefile.exceptions;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

public class ShapeFileParserException extends LocException {

    /**
     * Explicit serial id, so serialized instances stay readable only while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public ShapeFileParserException(LocMsg locMsg, String message,
                                     Throwable cause) {
        super(locMsg, message, cause);
    }

    public ShapeFileParserException(LocMsg locMsg, String message) {
        super(locMsg, message);
    }

    public ShapeFileParserException(LocMsg locMsg, Throwable cause) {
        super(locMsg, cause);
    }

    public ShapeFileParserException(LocMsg locMsg) {
        super(locMsg);
    }

    public ShapeFileParserException(LocMsgId locMsgId, Object... params) {
        super(locMsgId, params);
    }

    public ShapeFileParserException(LocMsgId locMsgId, String message,
                                     Throwable cause, Object... params) {
        super(locMsgId, message, cause, params);
    }

    public ShapeFileParserException(LocMsgId locMsgId, Throwable cause,
                                     Object... params) {
        super(locMsgId, cause, params);
    }

}
