// Stands in for the text extraction engine's tuple data model (outside code): a text value of a tuple.
package com.ibm.avatar.algebra.datamodel;

public class Text {

    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
