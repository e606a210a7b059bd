// Stands in for the analytic-components library's description of a prepared time-series table
// (outside code): the TSDPOutput.json that time-series data preparation writes beside its rows.
// The rows hold one series each: split fields, dimension fields and the metric field name the
// series, and the value field holds its values as a list. The JSON reads:
//   { "splitFields": ["store"], "dimensionFields": ["region"], "metricField": "metric",
//     "valueField": "values", "encoded": false,
//     "timeVariable": { "name": "date", "values": [16801.0, 16802.0, 16803.0] } }
// "encoded" is true when the split, dimension and metric columns hold the codes of their values
// (positions among the data model's valid values) instead of the values themselves. The time
// variable's values are the time points of the list positions (days since the epoch for dates,
// seconds for timestamps). The tsdp engine stand-in also gives the time field's storage there
// ("storage": "date"), by which the reverse preparation rebuilds the time field.
package com.qualara.ac.actimeseries.meta;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qualara.ac.accode.ACException;
import com.qualara.ac.tsc.i18n.Messages;

public class TSDPOutput implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> splitFields;
    private final List<String> dimFields;
    private final String metricField;
    private final String valueField;
    private final boolean encodeFlag;
    private final double[] timeVariable;

    /**
     * Reads the JSON; the time points are kept only when parseTimeVar is set. This replacement
     * holds no date-time convertor, so parseDateTimeConvertor changes nothing.
     */
    public TSDPOutput(InputStream in, boolean parseDateTimeConvertor, boolean parseTimeVar) {
        JsonNode root;
        try {
            root = new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new ACException(e, Messages.INVALID_INPUT_CONTAINER);
        }
        if (root == null || !root.has("valueField") || !root.has("metricField")) {
            throw new ACException(Messages.INVALID_INPUT_CONTAINER);
        }
        splitFields = strings(root.get("splitFields"));
        dimFields = strings(root.get("dimensionFields"));
        metricField = root.get("metricField").asText();
        valueField = root.get("valueField").asText();
        encodeFlag = root.path("encoded").asBoolean(false);
        JsonNode time = root.path("timeVariable");
        if (parseTimeVar && time.has("values")) {
            JsonNode values = time.get("values");
            timeVariable = new double[values.size()];
            for (int i = 0; i < values.size(); i++) {
                timeVariable[i] = values.get(i).asDouble();
            }
        } else {
            timeVariable = null;
        }
    }

    private static List<String> strings(JsonNode array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (JsonNode n : array) {
                list.add(n.asText());
            }
        }
        return list;
    }

    public List<String> getSplitFieldList() {
        return splitFields;
    }

    public List<String> getDimFields() {
        return dimFields;
    }

    public String getMetricField() {
        return metricField;
    }

    public String getValueField() {
        return valueField;
    }

    public boolean getEncodeFlag() {
        return encodeFlag;
    }

    /** The time points of the series' positions; null unless read with parseTimeVar. */
    public double[] getTimeVariable() {
        return timeVariable;
    }
}
