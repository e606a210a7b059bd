package com.qualara.datamodel.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/** NLS Message Ids of the data model. The texts are in Messages.properties beside this class.
 */
public enum Messages implements LocMsgId {

    AEQJL0002E( "AEQJL0002E" ),   /* (msg) {0} could not be written as XML. */
    AEQJL0003E( "AEQJL0003E" ),   /* (msg) {0} could not be read from XML. */
    ;

    private String code;

    private Messages( String c )
    {
        code = c;
    }

    public String getCode()
    {
        return code;
    }

    /* No message of this enum has a sub code.
     */
    public String getSubCode()
    {
        return null;
    }

    /* The properties bundle shares the enum's fully qualified name.
     */
    public String getBundleName()
    {
        return this.getClass().getName();
    }
}
