package com.qualara.ac.tse.i18n;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

/** NLS Message Ids for the AnalyticEngines project.
 */
public enum Messages implements LocMsgId {

    NULL_VAR_NAME( "AEQTS0001E" ),   /* (msg) Null variable name or variable ID. */
    NO_METHOD( "AEQTS0002E" ),   /* (msg) No method specification.. */
    INVALID_SERIES_NUM( "AEQTS0003E" ),   /* (msg) Invalid number of series numbers.. */
    INVALID_SERIES_NUM_FOR_CCF( "AEQTS0004E" ),   /* (msg) Invalid number of series or subset lag number for cross-correlation function calculation.. */
    JSON_PARSE_ERROR( "AEQTS0006E" ),   /* (msg) JSON file parsing error.. */
    NULL_CONTAINER( "AEQTS0007E" ),   /* (msg) Null container in sequential processing. */

    INVALID_INTERESTINGNESS_WEIGHT_SIZE( "AEQTS0008E" ),   /* (msg) Invalid number of interestingness weights.. */
    INVALID_INTERESTINGNESS_WEIGHT_SUM( "AEQTS0009E" ),   /* (msg) Invalid sum of interestingness weights.. */

    /**
     * The E/W suffix is part of the code, so this shares its number with an error code above yet
     * stays a distinct key.
     */
    INVALID_STANDARD_DEVIATION( "AEQTS0008W" ),   /* (msg) Invalid standard deviation for normalization.. */
    INVALID_SERIES_LENGTH( "AEQTS0009W" ),   /* (msg) Invalid series length. */
    INVALID_MAX_LAG( "AEQTS0010W" ),   /* (msg) Invalid series length for a specified maximum lag number. */

    MISMATCH_NUM_OF_SERIES( "AEQTS0015W" ),   /* (msg) Unexpected number of series specifications in a context model. */
    RERUN_WITH_CORRECT_NUM_OF_SERIES( "AEQTS0016E" ),   /* (msg) Re-run is needed with a correct number of series. */
    NULL_SERIES_ID_LIST( "AEQTS0017E" ),   /* (msg) Null series id list. */
    INVALID_SERIES_ID( "AEQTS0018E" ),   /* (msg) Invalid series id. */
    SERIES_SIZE_TOO_SMALL_E( "AEQTS0019E" ),   /* (msg) Series size is too small for analysis. */
    SERIES_SIZE_TOO_SMALL_W( "AEQTS0020W" ),   /* (msg) Series size is too small for analysis. */
    SERIES_NOT_EXIST_IN_DATA( "AEQTS0021W" ),   /* (msg) input data doesn't include series. */
    NO_DECOMPOSITION_DONE( "AEQTS0022W" ),   /* (msg) No decomposition done. */
    CLUSTER_NUM_SPECIFY_IMPROPER( "AEQTS0024W" ),   /* (msg) Improper method specification to request at most number of clusters for analysis. */
    CLUSTER_INVALID_SERIES_NUM( "AEQTS0025W" ),   /* (msg) Invalid series number to request at most number of clusters for analysis. */
    SEASONAL_ANALYSIS_NO_ONE_SERIES( "AEQTS0026W" ),   /* (msg) Could not find any single series for seasonal analysis. */
    SEASONAL_ANALYSIS_NO_TIME_POINTS( "AEQTS0027W" ),   /* (msg) Not enough observations for seasonal analysis. */
    ;

    public static final String COPYRIGHT =
        "Contoso Confidential OCO Source Materials" + //$NON-NLS-1$
        " Contoso " + "Example Products: Analytic Engine " + //$NON-NLS-1$ //$NON-NLS-2$
        "(C) Copyright " + "Contoso Corp. 2013" + //$NON-NLS-1$ //$NON-NLS-2$
        " The source code for this program is not published or otherwise"
            + " divested of its trade secrets, irrespective of what has been"
            + " deposited with the U.S. Copyright Office." ;

    private String code;
    private String subCode;

    /* Hide constructor.
     */
    private Messages( String c )
    {
        // Every constant uses this form, so getSubCode always returns null here.
        this( c, null );
    }

    /* Hide constructor.
     */
    private Messages( String c, String s )
    {
        code = c;
        subCode = s;
        // Each constant registers itself, so the map is complete once the enum is loaded. A
        // duplicate code would silently replace the earlier constant.
        CodesCache.code2Enum.put( c, this );
    }

    /* (non-Javadoc)
     * @see com.qualara.utilities.i18n.LocMsgId#getCode()
     */
    public String getCode()
    {
        return code;
    }

    /* (non-Javadoc)
     * @see com.qualara.utilities.i18n.LocMsgId#getSubCode()
     */
    public String getSubCode()
    {
        return subCode;
    }

    /* Get fully qualified class name of the resource bundle class containing messages
     * to be localized.
     *
     * @return the name of the resource bundle class for localization.
     */
    public String getBundleName()
    {
        // This is the enum's own fully qualified class name.
        return this.getClass().getName();
    }

    /** Perform a lookup of the message using the given code. If no value found for type in this class, return null.
     * @param code Value of the code.
     * @return Messages object or null if not found.
     */
    public static Messages fromCode( String code )
    {
        // Unknown codes return null, with no exception.
        return CodesCache.code2Enum.get( code );
    }

    /**
     * Enum constructors may not touch the enum's own static fields, so the map lives in this
     * nested holder; it is initialized on first use from the constructor, before the first
     * constant registers.
     */
    private static final class CodesCache {
        static { code2Enum = new HashMap< String,Messages >(); }
        /**
         * No initializer here: one on this declaration would run after the static block above and
         * replace its map.
         */
        static HashMap< String,Messages > code2Enum;
    }

}
