// Stands in for the analytic-components library's common messages (outside code).
package com.qualara.ac.accode.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/** Message ids; the texts are in the properties bundle of the same name. */
public enum ACMessages implements LocMsgId {

    INTERNAL_ERROR( "AEQAC0001E" ),
    PMML_EXPORT_ERROR( "AEQAC0002E" ),
    STATXML_EXPORT_ERROR( "AEQAC0003E" ),
    ;

    private String code;

    private ACMessages( String c )
    {
        code = c;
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
}
