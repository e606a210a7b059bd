package com.qualara.datamodel;

/** The part of a rule a model field holds. The values equal the names of ml.attribute.RuleFeature. */
public enum RuleFeature {

    ANTECEDENT("antecedent"),
    CONSEQUENT("consequent"),
    RULE("rule"),
    RULE_ID("ruleId"),
    CONFIDENCE("confidence"),
    SUPPORT("support"),
    LIFT("lift");

    private final String value;

    private RuleFeature(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static RuleFeature fromString(String value) {
        return XmlSupport.fromValue(values(), value);
    }
}
