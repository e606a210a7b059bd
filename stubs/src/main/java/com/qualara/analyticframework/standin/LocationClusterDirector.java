// Stands in for the analytic engine (outside code): the stc:stc director, which clusters locations by their target values.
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
 * Groups the records by their locationFieldList values and clusters the locations by the mean of
 * targetField into numClusters clusters (k-means on the means). Gives the container "clusters"
 * with the entry clusters.json: each location with its mean and cluster (numbered from 1 by
 * rising mean).
 */
public class LocationClusterDirector extends DataDirector {

    public LocationClusterDirector() {
        super("stc", "stc");
    }

    @Override
    public DirectorExecutionResults getResults(DirectorWork work, DirectorExecutionResults lastResults) {
        Parameters params = work.getParameters();
        int target = pos(work, string(params, "targetField"));
        List<String> locations = strings(params, "locationFieldList");
        Map<List<String>, double[]> sums = new LinkedHashMap<List<String>, double[]>();
        for (Record r : records(work)) {
            DataVal v = r.getField(target);
            if (v == null || v.isNull()) {
                continue;
            }
            List<String> key = new ArrayList<String>();
            for (String l : locations) {
                key.add(String.valueOf(r.getField(pos(work, l)).getUnderlyingValue()));
            }
            double[] s = sums.get(key);
            if (s == null) {
                sums.put(key, s = new double[2]);
            }
            s[0] += number(v);
            s[1]++;
        }
        double[] means = new double[sums.size()];
        int i = 0;
        for (double[] s : sums.values()) {
            means[i++] = s[0] / s[1];
        }
        int[] cluster = kMeans(means, Math.max(1, Math.min(integer(params, "numClusters", 2), means.length)));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        i = 0;
        for (List<String> key : sums.keySet()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("location", key);
            m.put("mean", means[i]);
            m.put("cluster", cluster[i++] + 1);
            out.add(m);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("locationFields", locations);
        result.put("locations", out);
        return new DirectorExecutionResults(
                new ContainersResult("containers", Arrays.asList(jsonContainer(work, "clusters", result))));
    }

    /** The cluster of each value, the centres starting at evenly spaced ranks and kept in rising order. */
    private static int[] kMeans(double[] values, int k) {
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        double[] centres = new double[k];
        for (int c = 0; c < k; c++) {
            centres[c] = sorted.length == 0 ? 0 : sorted[(int) ((c + 0.5) * sorted.length / k)];
        }
        int[] cluster = new int[values.length];
        for (int iter = 0; iter < 100; iter++) {
            for (int v = 0; v < values.length; v++) {
                for (int c = 0; c < k; c++) {
                    if (Math.abs(values[v] - centres[c]) < Math.abs(values[v] - centres[cluster[v]])) {
                        cluster[v] = c;
                    }
                }
            }
            double[] sum = new double[k];
            int[] count = new int[k];
            for (int v = 0; v < values.length; v++) {
                sum[cluster[v]] += values[v];
                count[cluster[v]]++;
            }
            for (int c = 0; c < k; c++) {
                if (count[c] > 0) {
                    centres[c] = sum[c] / count[c];
                }
            }
        }
        return cluster;
    }
}
