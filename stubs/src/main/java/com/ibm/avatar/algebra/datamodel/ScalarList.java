// Stands in for the text extraction engine's tuple data model (outside code): a list value of a tuple.
package com.ibm.avatar.algebra.datamodel;

import java.util.ArrayList;

public class ScalarList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;
}
