// Stands in for the analytic engine (outside code): the cluster:twostep director.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.Director;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/**
 * Splits the records into two clusters at the mean of the first continuous input field. The model
 * is a PMML tree whose two leaves give the cluster membership field "cluster" (cluster-1 up to the
 * mean, cluster-2 above it), with a StatXML container of the number of clusters and their sizes.
 */
public class TwoStepDirector implements Director {

    private final DirectorDescriptor descriptor = new DirectorDescriptor("cluster", "twostep");

    @Override
    public DirectorDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public ExecutionPlan nextPlan(DirectorWork work, DirectorExecutionResults lastResults) {
        return null;
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        DataModel dm = work.getInputDataModel();
        List<String> inputs = GenericDirector.strings(params, "inputFieldList");
        String split = null;
        for (Field f : dm.getFields()) {
            if (split == null && GenericDirector.isContinuous(f) && (inputs == null || inputs.contains(f.getName()))) {
                split = f.getName();
            }
        }
        if (split == null) {
            throw new IllegalArgumentException("No continuous input field to cluster on");
        }
        Result data = null;
        if (work.getData() != null) {
            for (Result r : work.getData()) {
                if (data == null && r.getType() == Result.ResultType.DATA) {
                    data = r;
                }
            }
        }
        List<Double> values = new ArrayList<Double>();
        if (data != null) {
            RecordChannel channel = data.asRecordChannel();
            int pos = channel.getDataModel().getFields().getFieldPos(split);
            for (RecordIterator it = channel.getRecordIterator(); it.hasNext();) {
                Record record = it.next();
                DataVal v = record.getField(pos);
                if (v != null && !v.isNull()) {
                    values.add(((Number) v.getUnderlyingValue()).doubleValue());
                }
            }
        }
        double mean = 0;
        for (double v : values) {
            mean += v / values.size();
        }
        long first = 0;
        for (double v : values) {
            first += v <= mean ? 1 : 0;
        }
        long second = values.size() - first;
        StringBuilder pmml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<PMML xmlns=\"http://www.dmg.org/PMML-4_2\" version=\"4.2\"><DataDictionary>");
        StringBuilder mining = new StringBuilder("<MiningSchema><MiningField name=\"cluster\" usageType=\"predicted\"/>");
        for (Field f : dm.getFields()) {
            boolean continuous = GenericDirector.isContinuous(f);
            pmml.append("<DataField name=\"").append(f.getName()).append("\" optype=\"")
                    .append(continuous ? "continuous\" dataType=\"double\"/>" : "categorical\" dataType=\"string\"/>");
            if (inputs == null || inputs.contains(f.getName())) {
                mining.append("<MiningField name=\"").append(f.getName()).append("\"/>");
            }
        }
        pmml.append("<DataField name=\"cluster\" optype=\"categorical\" dataType=\"string\">")
                .append("<Value value=\"cluster-1\"/><Value value=\"cluster-2\"/></DataField></DataDictionary>")
                .append("<TreeModel modelName=\"twostep\" functionName=\"classification\">").append(mining)
                .append("</MiningSchema><Node recordCount=\"").append(values.size()).append("\"><True/>")
                .append("<Node score=\"cluster-1\" recordCount=\"").append(first).append("\"><SimplePredicate field=\"")
                .append(split).append("\" operator=\"lessOrEqual\" value=\"").append(mean).append("\"/></Node>")
                .append("<Node score=\"cluster-2\" recordCount=\"").append(second).append("\"><True/></Node>")
                .append("</Node></TreeModel></PMML>");
        String stat = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><StatXML module=\"cluster\" component=\"twostep\">"
                + "<PMMLModel><ModelDiagnostics><Statistic name=\"Number of clusters\" value=\"2\"/>"
                + "<Statistic name=\"Size of cluster-1\" value=\"" + first + "\"/>"
                + "<Statistic name=\"Size of cluster-2\" value=\"" + second + "\"/>"
                + "</ModelDiagnostics></PMMLModel></StatXML>";
        String dir = work.getContextPath().asString();
        List<ReadableContainer> containers = Arrays.asList(
                GenericDirector.container(dir, "model", GenericDirector.PMML_MIME_TYPE, "PMML.xml", pmml.toString()),
                GenericDirector.container(dir, "statistics", GenericDirector.STAT_MIME_TYPE, "StatXML.xml", stat));
        List<Result> results = new ArrayList<Result>();
        results.add(new ContainersResult("containers", containers));
        if (data != null) {
            results.add(data);
        }
        return new DirectorExecutionResults(results);
    }
}
