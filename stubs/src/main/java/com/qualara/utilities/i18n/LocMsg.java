// Stands in for the platform's localization utilities (outside code): a message id with its parameters.
package com.qualara.utilities.i18n;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocMsg implements LocMsgId, Serializable {

    private static final long serialVersionUID = 1L;

    private final LocMsgId id;
    private final Object[] params;

    public LocMsg(LocMsgId id, Object... params) {
        this.id = id;
        this.params = params == null ? new Object[0] : params;
    }

    @Override
    public String getCode() {
        return id.getCode();
    }

    @Override
    public String getSubCode() {
        return id.getSubCode();
    }

    @Override
    public String getBundleName() {
        return id.getBundleName();
    }

    /**
     * The text of the code in the id's properties bundle, formatted with the parameters; without
     * such a text, the code followed by the parameters.
     */
    public String getLocalizedMessage(Locale locale) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(getBundleName(), locale,
                    ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            return new MessageFormat(bundle.getString(getCode()), locale).format(params);
        } catch (MissingResourceException e) {
            return params.length == 0 ? getCode() : getCode() + " " + Arrays.toString(params);
        }
    }
}
