// Stands in for the analytic-components library (outside code): the insight levels written to
// StatXML by their ordinal. The orders are fixed: they match the label lists of the CART insights
// (UNKNOWN first), so both trees write the same codes.
package com.qualara.ac.acmath.output;

public final class DataInterestInsights {

    private DataInterestInsights() {
    }

    /** Strength of an insight: 1 weak, 2 moderate, 3 strong. */
    public enum Insight {
        UNKNOWN, WEAK, MODERATE, STRONG
    }

    /** How a node or category stands out: 2 unusually low, 3 unusually high. */
    public enum UnusualInsight {
        UNKNOWN, NORMAL, UNUSUALLOW, UNUSUALHIGH, UNUSUAL
    }
}
