// Stands in for the analytic-components library (outside code): one variable of a model or of the
// data, with its storage and the encoder of its values.
package com.qualara.ac.acmetadata;

import java.io.Serializable;

import com.qualara.ac.acmetadata.encoder.Encoder;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;

public class Variable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final VariableStorage storage;
    private final Measure measure;
    private final Role role;
    private final Encoder encoder;
    private int valueIndex = -1;

    public Variable(String name, VariableStorage storage) {
        this(name, storage, null, null, new Encoder());
    }

    public Variable(String name, VariableStorage storage, Measure measure, Role role, Encoder encoder) {
        this.name = name;
        this.storage = storage;
        this.measure = measure;
        this.role = role;
        this.encoder = encoder;
    }

    public String getName() {
        return name;
    }

    public VariableStorage getStorage() {
        return storage;
    }

    /** The position of this variable's value in a data record; -1 until a VarList holds it. */
    public int getValueIndex() {
        return valueIndex;
    }

    void setValueIndex(int valueIndex) {
        this.valueIndex = valueIndex;
    }

    public Encoder getEncoder() {
        return encoder;
    }

    public Measure getMeasure() {
        return measure;
    }

    public Role getRole() {
        return role;
    }
}
