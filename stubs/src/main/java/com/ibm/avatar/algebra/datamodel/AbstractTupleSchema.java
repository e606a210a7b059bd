// Stands in for the text extraction engine's tuple data model (outside code): the field names of the tuples of a
// result, with typed getters of the fields.
package com.ibm.avatar.algebra.datamodel;

import com.ibm.avatar.algebra.exceptions.FieldNotFoundException;

import java.util.Arrays;
import java.util.List;

public class AbstractTupleSchema {

    private final List<String> fieldNames;

    /** The fields of the tuples, in the order of their values. */
    public AbstractTupleSchema(String... fieldNames) {
        this.fieldNames = Arrays.asList(fieldNames);
    }

    private <T> FieldGetter<T> acc(String fieldName) {
        int index = fieldNames.indexOf(fieldName);
        if (index < 0)
            throw new FieldNotFoundException(fieldName);
        return new FieldGetter<T>(index);
    }

    public FieldGetter<Text> textAcc(String fieldName) {
        return acc(fieldName);
    }

    public FieldGetter<Integer> intAcc(String fieldName) {
        return acc(fieldName);
    }

    @SuppressWarnings("rawtypes")
    public FieldGetter<ScalarList> scalarListAcc(String fieldName) {
        return acc(fieldName);
    }
}
