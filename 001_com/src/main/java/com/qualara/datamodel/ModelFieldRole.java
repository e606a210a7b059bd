/*
 * Lists what a model-computed field can hold. Each constant's value is what toString returns and
 * what ModelField writes as its role attribute.
 */
package com.qualara.datamodel;

/** What a field computed by a model holds. The values equal the names of ml.attribute.ResultFeature. */
public enum ModelFieldRole {

    UNKNOWN("unknown"),
    PREDICTED_VALUE("predictedValue"),
    PROBABILITY("probability"),
    CONFIDENCE("confidence"),
    RESIDUAL("residual"),
    STANDARD_ERROR("standardError"),
    CLUSTER_ID("clusterId"),
    CLUSTER_AFFINITY("clusterAffinity"),
    ENTITY_ID("entityId"),
    ENTITY_AFFINITY("entityAffinity"),
    UPPER_CONFIDENCE_LIMIT("upperConfidenceLimit"),
    LOWER_CONFIDENCE_LIMIT("lowerConfidenceLimit"),
    PROPENSITY("propensity"),
    RECORD_ID("recordId"),
    CUMULATIVE_HAZARD("cumulativeHazard"),
    WARNING("warning"),
    RULE_VALUE("ruleValue"),
    EXTENDED("extended");

    private final String value;

    private ModelFieldRole(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Matches ignoring case, so "PredictedValue" gives PREDICTED_VALUE. Null gives null, and text
     * matching no value throws IllegalArgumentException.
     */
    public static ModelFieldRole fromString(String value) {
        return XmlSupport.fromValue(values(), value);
    }
}
