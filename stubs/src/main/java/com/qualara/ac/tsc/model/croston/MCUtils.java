// Stands in for the analytic-components library's loader of intermittent-demand models (outside
// code): the model again from the PMML its exporter wrote.
package com.qualara.ac.tsc.model.croston;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import com.qualara.ac.tsc.forecast.TSFModel;
import com.qualara.ac.tsc.forecast.TSFModel.OutputStats;
import com.qualara.ac.tsc.output.PMMLExporter;

public class MCUtils {

    public static TSFModel loadTSFModel(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return loadTSFModel(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static TSFModel loadTSFModel(InputStream in) {
        OutputStats stats = PMMLExporter.readStats(in);
        Map<String, double[]> e = stats.getEstimates();
        return new CrostonTSFModel(stats.getTarget(), stats.getMethod(), e.get("alpha")[0], e.get("beta")[0],
                e.get("sizeVariance")[0], e.get("rmse")[0]);
    }
}
