// Stands in for the analytic-components library's variable list (outside code): the fields of
// the data in data-model order.
package com.qualara.ac.acmetadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VarList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Variable> vars;

    public VarList(List<Variable> vars) {
        this.vars = new ArrayList<Variable>(vars);
        for (int i = 0; i < this.vars.size(); i++) {
            this.vars.get(i).setValueIndex(i);
        }
    }

    public int size() {
        return vars.size();
    }

    public Variable getVar(int index) {
        return vars.get(index);
    }

    /** The variable of that name; null when there is none. */
    public Variable getVar(String name) {
        int index = indexOf(name);
        return index < 0 ? null : vars.get(index);
    }

    /** The position of the variable of that name; -1 when there is none. */
    public int indexOf(String name) {
        for (int i = 0; i < vars.size(); i++) {
            if (vars.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
