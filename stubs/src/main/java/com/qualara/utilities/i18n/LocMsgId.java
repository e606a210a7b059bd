// Stands in for the platform's localization utilities (outside code): the id of a localized message.
package com.qualara.utilities.i18n;

public interface LocMsgId {

    String getCode();

    String getSubCode();

    /** Base name of the properties bundle holding the message texts, keyed by code. */
    String getBundleName();
}
