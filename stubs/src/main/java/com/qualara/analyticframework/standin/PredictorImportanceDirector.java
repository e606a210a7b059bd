// Stands in for the analytic engine (outside code): the director of predictorimportance:predictorimportance.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.Director;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.Fields;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/**
 * Rates the predictors of the input PMML model (its active mining fields) on the data: the share of
 * the variance of its (numeric) target that each one explains alone (r squared for a numeric
 * predictor, eta squared for a categorical one), scaled to sum to 1. Gives the PMML and the
 * importances as StatXML, and the data passed through.
 */
public class PredictorImportanceDirector implements Director {

    private final DirectorDescriptor descriptor = new DirectorDescriptor("predictorimportance",
            "predictorimportance");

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
        List<String[]> models = StandIn.entries(work.getInputContainers(), GenericDirector.PMML_MIME_TYPE);
        if (models.isEmpty()) {
            throw new IllegalArgumentException("No PMML model to rate the predictors of");
        }
        String pmml = models.get(0)[1];
        String target = null;
        List<String> predictors = new ArrayList<String>();
        NodeList fields = StandIn.parse(pmml).getElementsByTagNameNS("*", "MiningField");
        for (int i = 0; i < fields.getLength(); i++) {
            Element f = (Element) fields.item(i);
            String usage = f.getAttribute("usageType");
            if (usage.equals("predicted") || usage.equals("target")) {
                target = f.getAttribute("name");
            } else if (usage.isEmpty() || usage.equals("active")) {
                predictors.add(f.getAttribute("name"));
            }
        }
        Result data = null;
        for (Result r : work.getData()) {
            if (data == null && r.getType() == Result.ResultType.DATA) {
                data = r;
            }
        }
        if (target == null || data == null) {
            throw new IllegalArgumentException("Predictor importance needs a model with a target and data");
        }
        RecordChannel channel = data.asRecordChannel();
        Fields dm = channel.getDataModel().getFields();
        List<Record> records = new ArrayList<Record>();
        for (RecordIterator it = channel.getRecordIterator(); it.hasNext();) {
            records.add(it.next());
        }
        Map<String, Double> importance = new LinkedHashMap<String, Double>();
        double total = 0;
        for (String p : predictors) {
            double share = explained(records, dm.getFieldPos(p), dm.getFieldPos(target));
            importance.put(p, share);
            total += share;
        }
        StringBuilder stat = new StringBuilder("<StatXML><PredictorImportance target=\"" + target + "\">");
        for (Map.Entry<String, Double> e : importance.entrySet()) {
            double value = total > 0 ? e.getValue() / total : 1.0 / importance.size();
            stat.append("<Predictor name=\"").append(e.getKey()).append("\" importance=\"").append(value)
                    .append("\"/>");
        }
        stat.append("</PredictorImportance></StatXML>");
        String dir = work.getContextPath().asString();
        List<Result> results = new ArrayList<Result>();
        results.add(new ContainersResult("containers", Arrays.asList(
                GenericDirector.container(dir, "model", GenericDirector.PMML_MIME_TYPE, "PMML.xml", pmml),
                GenericDirector.container(dir, "statistics", GenericDirector.STAT_MIME_TYPE, "StatXML.xml",
                        stat.toString()))));
        results.add(data);
        return new DirectorExecutionResults(results);
    }

    /** The share of the target's variance explained by the group means (or the line) of the predictor. */
    private static double explained(List<Record> records, int x, int y) {
        boolean numeric = true;
        List<double[]> pairs = new ArrayList<double[]>();
        List<Object> keys = new ArrayList<Object>();
        for (Record r : records) {
            DataVal xv = r.getField(x);
            DataVal yv = r.getField(y);
            if (xv != null && !xv.isNull() && yv != null && !yv.isNull()) {
                Object k = xv.getUnderlyingValue();
                numeric &= k instanceof Number;
                keys.add(k);
                pairs.add(new double[] { k instanceof Number ? ((Number) k).doubleValue() : 0,
                        ((Number) yv.getUnderlyingValue()).doubleValue() });
            }
        }
        double n = pairs.size(), sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        Map<Object, double[]> groups = new HashMap<Object, double[]>();
        for (int i = 0; i < pairs.size(); i++) {
            double[] p = pairs.get(i);
            sx += p[0];
            sy += p[1];
            sxx += p[0] * p[0];
            syy += p[1] * p[1];
            sxy += p[0] * p[1];
            double[] g = groups.get(keys.get(i));
            if (g == null) {
                groups.put(keys.get(i), g = new double[2]);
            }
            g[0]++;
            g[1] += p[1];
        }
        double totalSS = syy - sy * sy / n;
        if (n == 0 || totalSS <= 0) {
            return 0;
        }
        if (numeric) {
            double vx = sxx - sx * sx / n;
            double cov = sxy - sx * sy / n;
            return vx <= 0 ? 0 : cov * cov / (vx * totalSS);
        }
        double between = 0;
        for (double[] g : groups.values()) {
            between += g[1] * g[1] / g[0];
        }
        return (between - sy * sy / n) / totalSS;
    }
}
