// Stands in for the analytic-components library's exception (outside code): a localized message
// id with its parameters, and the cause when there is one.
package com.qualara.ac.accode;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsgId;

public class ACException extends LocException {

    private static final long serialVersionUID = 1L;

    public ACException(LocMsgId id, Object... params) {
        super(id, params);
    }

    public ACException(Throwable cause, LocMsgId id, Object... params) {
        super(id, cause, params);
    }
}
