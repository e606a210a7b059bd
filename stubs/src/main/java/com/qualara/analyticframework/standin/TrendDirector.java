// Stands in for the analytic engine (outside code): the ppm:ppm and stp:stp directors, a linear trend in time of the target at each location.
package com.qualara.analyticframework.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/**
 * Groups the records by their locationFieldList values and fits, by least squares, targetField =
 * intercept + slope * timeIndexField at each location. Gives the container "model" with the entry
 * model.json: the field names, and per location its intercept, slope, residual standard deviation
 * and last time index. The point-process model (ppm) counts events, so its forecasts never fall
 * below 0.
 */
public class TrendDirector extends DataDirector {

    public TrendDirector(String moduleId) {
        super(moduleId, moduleId);
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        String targetName = string(params, "targetField");
        int target = pos(work, targetName);
        int time = pos(work, string(params, "timeIndexField"));
        List<String> locations = strings(params, "locationFieldList");
        Map<List<String>, List<double[]>> points = new LinkedHashMap<List<String>, List<double[]>>();
        for (Record r : records(work)) {
            DataVal y = r.getField(target);
            DataVal t = r.getField(time);
            if (y == null || y.isNull() || t == null || t.isNull()) {
                continue;
            }
            List<String> key = new ArrayList<String>();
            for (String l : locations) {
                key.add(String.valueOf(r.getField(pos(work, l)).getUnderlyingValue()));
            }
            if (!points.containsKey(key)) {
                points.put(key, new ArrayList<double[]>());
            }
            points.get(key).add(new double[] { number(t), number(y) });
        }
        List<Map<String, Object>> fits = new ArrayList<Map<String, Object>>();
        for (Map.Entry<List<String>, List<double[]>> e : points.entrySet()) {
            double n = e.getValue().size(), st = 0, sy = 0, stt = 0, sty = 0, last = Double.NEGATIVE_INFINITY;
            for (double[] p : e.getValue()) {
                st += p[0];
                sy += p[1];
                stt += p[0] * p[0];
                sty += p[0] * p[1];
                last = Math.max(last, p[0]);
            }
            double denominator = n * stt - st * st;
            double slope = denominator == 0 ? 0 : (n * sty - st * sy) / denominator;
            double intercept = (sy - slope * st) / n;
            double sse = 0;
            for (double[] p : e.getValue()) {
                double r = p[1] - intercept - slope * p[0];
                sse += r * r;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("location", e.getKey());
            m.put("intercept", intercept);
            m.put("slope", slope);
            m.put("sd", n > 2 ? Math.sqrt(sse / (n - 2)) : 0.0);
            m.put("lastTime", last);
            fits.add(m);
        }
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        model.put("targetField", targetName);
        model.put("timeIndexField", string(params, "timeIndexField"));
        model.put("locationFields", locations);
        model.put("nonNegative", "ppm".equals(getDescriptor().getModuleId()));
        model.put("locations", fits);
        return new DirectorExecutionResults(
                new ContainersResult("containers", Arrays.asList(jsonContainer(work, "model", model))));
    }
}
