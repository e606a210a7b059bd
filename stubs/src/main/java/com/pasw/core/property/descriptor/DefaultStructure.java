// Stand-in for the desktop client's extension API (com.pasw): structure value: values by position of its definition's attributes.
package com.pasw.core.property.descriptor;

import com.pasw.framework.common.core.Structure;

public class DefaultStructure implements Structure {
    private final DefaultStructureDefinition definition;
    private final Object[] values;

    public DefaultStructure(DefaultStructureDefinition definition, Object[] values) {
        this.definition = definition;
        this.values = values.clone();
    }

    public Object getAttributeValue(String attributeName) {
        int i = definition.indexOf(attributeName);
        return i < 0 || i >= values.length ? null : values[i];
    }

    /** Its values as name=value in attribute order, an encrypted one that is set as ****. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length && i < definition.size(); i++) {
            PropertyDefinition attribute = definition.getAttribute(i);
            text.append(text.length() == 0 ? "" : ", ").append(attribute.getName()).append('=')
                .append(attribute instanceof EncryptedStringProperty && !"".equals(values[i]) ? "****" : values[i]);
        }
        return "{" + text + "}";
    }
}
