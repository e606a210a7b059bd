// Stand-in for the desktop client's extension API (com.pasw): string attribute the client stores encrypted.
package com.pasw.core.property.descriptor;

public class EncryptedStringProperty extends StringProperty {
    public EncryptedStringProperty(String name) {
        super(name);
    }
}
