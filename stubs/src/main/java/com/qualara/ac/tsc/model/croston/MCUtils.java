// Stands in for the analytic-components library's loader of intermittent-demand models (outside
// code): the model again from the PMML its exporter wrote.
package com.qualara.ac.tsc.model.croston;

import java.io.InputStream;
import java.util.Map;

import com.qualara.ac.tsc.forecast.TSFModel;
import com.qualara.ac.tsc.forecast.TSFModel.OutputStats;
import com.qualara.ac.tsc.output.PMMLExporter;

public class MCUtils {

    public static TSFModel loadTSFModel(String path) {
        return load(PMMLExporter.readStats(path));
    }

    public static TSFModel loadTSFModel(InputStream in) {
        return load(PMMLExporter.readStats(in));
    }

    private static TSFModel load(OutputStats stats) {
        Map<String, double[]> e = stats.getEstimates();
        return new CrostonTSFModel(stats.getTarget(), stats.getMethod(), e.get("alpha")[0], e.get("beta")[0],
                e.get("sizeVariance")[0], e.get("rmse")[0]);
    }
}
