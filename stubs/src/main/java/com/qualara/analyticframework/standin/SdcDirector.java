// Stands in for the analytic engine (outside code): the sdc:sdc director, which summarises how sparse the input fields are.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.Fields;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/**
 * Counts, for each input field (inputFieldList, else all), the records holding a value other than
 * null or zero, and gives them as a JSON container (mime type application/json, entry
 * statistics.json: recordCount and, per field, nonZeroCount and density) with the input data
 * passed through.
 */
public class SdcDirector extends GenericDirector {

    public static final String JSON_MIME_TYPE = "application/json";

    public SdcDirector() {
        super("sdc", "sdc");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Fields in = work.getInputDataModel().getFields();
        List<String> inputs = strings(work.getParameters(), "inputFieldList");
        int n = in.getNumberOfFields();
        long[] nonZero = new long[n];
        long records = 0;
        Result data = dataOf(work);
        if (data != null) {
            for (RecordIterator it = data.asRecordChannel().getRecordIterator(); it.hasNext();) {
                Record record = it.next();
                records++;
                for (int i = 0; i < n; i++) {
                    DataVal v = record.getField(i);
                    Object u = v == null || v.isNull() ? null : v.getUnderlyingValue();
                    if (u != null && !(u instanceof Number && ((Number) u).doubleValue() == 0)) {
                        nonZero[i]++;
                    }
                }
            }
        }
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode json = mapper.createObjectNode();
        json.put("recordCount", records);
        ObjectNode fields = json.putObject("fields");
        for (int i = 0; i < n; i++) {
            String name = in.getField(i).getName();
            if (inputs == null || inputs.contains(name)) {
                ObjectNode field = fields.putObject(name);
                field.put("nonZeroCount", nonZero[i]);
                field.put("density", records == 0 ? 0 : (double) nonZero[i] / records);
            }
        }
        List<Result> results = new ArrayList<Result>();
        results.add(new ContainersResult("containers", Collections.singletonList(container(
                work.getContextPath().asString(), "statistics", JSON_MIME_TYPE, "statistics.json", json.toString()))));
        if (data != null) {
            results.add(data);
        }
        return new DirectorExecutionResults(results);
    }
}
