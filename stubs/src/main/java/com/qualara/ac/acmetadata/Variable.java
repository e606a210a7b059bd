// Stands in for the analytic-components library (outside code): one variable of a model.
package com.qualara.ac.acmetadata;

public class Variable {

    private final String name;
    private final VariableStorage storage;

    public Variable(String name, VariableStorage storage) {
        this.name = name;
        this.storage = storage;
    }

    public String getName() {
        return name;
    }

    public VariableStorage getStorage() {
        return storage;
    }
}
