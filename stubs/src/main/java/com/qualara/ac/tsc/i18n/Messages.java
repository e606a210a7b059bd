// Stands in for the analytic-components library's time-series messages (outside code), like com/qualara/ac/tse/i18n/Messages.java.
package com.qualara.ac.tsc.i18n;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

/** Message ids; the texts are in the properties bundle of the same name. */
public enum Messages implements LocMsgId {

    NO_VALID_TARGET( "AEQTC0001E" ),
    NOT_INTERMITTENT( "AEQTC0002W" ),
    INVALID_INPUT_CONTAINER( "AEQTC0003E" ),
    ATLEAST_ONE_CONV_SPEC( "AEQTC0004E" ),
    DUPLICATE_TARGET( "AEQTC0005W" ),
    NO_ENOUGH_TIME_POINTS( "AEQTC0006E" ),
    ORDER_INVALID_NOEXPERT( "AEQTC0007E" ),
    NOT_CONVERGED( "AEQTC0008W" ),
    ;

    private String code;

    private Messages( String c )
    {
        code = c;
        CodesCache.code2Enum.put( c, this );
    }

    public String getCode()
    {
        return code;
    }

    public String getSubCode()
    {
        return null;
    }

    public String getBundleName()
    {
        return this.getClass().getName();
    }

    /** The message of that code; null when there is none. */
    public static Messages fromCode( String code )
    {
        return CodesCache.code2Enum.get( code );
    }

    /** Enum constructors may not touch the enum's own static fields, so the map lives here. */
    private static final class CodesCache {
        static HashMap< String,Messages > code2Enum = new HashMap< String,Messages >();
    }
}
