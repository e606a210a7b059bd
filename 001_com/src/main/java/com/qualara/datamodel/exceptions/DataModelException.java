package com.qualara.datamodel.exceptions;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * Unchecked, so write and read of the data model can raise it through interfaces that declare no
 * exceptions.
 */
public class DataModelException extends LocException {

    private static final long serialVersionUID = 1L;

    public DataModelException(LocMsg msg, Throwable cause) {
        super(msg, cause);
    }
}
