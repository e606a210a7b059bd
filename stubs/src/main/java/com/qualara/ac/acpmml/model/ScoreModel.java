// Stands in for the analytic-components library (outside code): a model read from PMML, as far as its variables go.
package com.qualara.ac.acpmml.model;

import java.util.List;

import com.qualara.ac.acmetadata.Variable;

public class ScoreModel {

    private final Variable target;
    private final List<Variable> varList;
    private final String predictedName;

    public ScoreModel(Variable target, List<Variable> varList, String predictedName) {
        this.target = target;
        this.varList = varList;
        this.predictedName = predictedName;
    }

    /** The target variable, or null. */
    public Variable getTarget() {
        return target;
    }

    /** The variables of the mining schema, target included, in model order. */
    public List<Variable> getVarList() {
        return varList;
    }

    /** The name of the output field holding the predicted value, or null. */
    public String getPredictedName() {
        return predictedName;
    }
}
