// Stands in for the analytic framework's director API (outside code): an equi-join of the director's inputs.
package com.qualara.analyticframework.directorapi.plans;

import java.util.List;
import java.util.Map;

import com.qualara.analyticframework.api.stream.ExecutionStream;

public class JoinExecutionPlan implements ExecutionPlan {

    /** A field of one input: the input's location and the field's name. */
    public static class JoinField {
        private final String sourceName;
        private final String fieldName;

        public JoinField(String sourceName, String fieldName) {
            this.sourceName = sourceName;
            this.fieldName = fieldName;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    /** Two fields whose values must be equal in joined records. */
    public static class MatchingFields {
        private final JoinField leftField;
        private final JoinField rightField;

        public MatchingFields(JoinField leftField, JoinField rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
        }

        public JoinField getLeftField() {
            return leftField;
        }

        public JoinField getRightField() {
            return rightField;
        }
    }

    private final List<ExecutionStream> mapStreams;
    private final List<MatchingFields> matchingFields;
    private final Map<String, List<String>> outputFields;

    /** outputFields: the fields to keep, by input location; null keeps all. */
    public JoinExecutionPlan(List<ExecutionStream> mapStreams, List<MatchingFields> matchingFields,
            Map<String, List<String>> outputFields) {
        this.mapStreams = mapStreams;
        this.matchingFields = matchingFields;
        this.outputFields = outputFields;
    }

    public List<ExecutionStream> getMapStreams() {
        return mapStreams;
    }

    public List<MatchingFields> getMatchingFields() {
        return matchingFields;
    }

    public Map<String, List<String>> getOutputFields() {
        return outputFields;
    }
}
