// Stands in for the analytic-components library's intermittent-demand model builder (outside
// code). The smoothing constants are the ones of a grid (0.01 to 0.99 by 0.01) whose one-step-
// ahead errors give the least SSE, MAE or MSE; with the same constant the size and the interval
// share one.
package com.qualara.ac.tsc.model.croston;

import java.util.Arrays;
import java.util.List;

import com.qualara.ac.tsc.forecast.TSFModel;

public class TSMCBuilder {

    private static final List<String> METHODS = Arrays.asList("REGULAR", "SBA", "SBJ", "LOG");

    public static TSFModel BuildModel(String name, double[] y, String method, String objFunction,
            boolean sameSmoothing) {
        if (!METHODS.contains(method)) {
            throw new IllegalArgumentException("unknown method " + method);
        }
        double best = Double.POSITIVE_INFINITY;
        double bestAlpha = 0;
        double bestBeta = 0;
        for (int a = 1; a < 100; a++) {
            for (int b = sameSmoothing ? a : 1; b < (sameSmoothing ? a + 1 : 100); b++) {
                double[] f = CrostonTSFModel.smooth(y, y.length, method, a / 100.0, b / 100.0, null);
                double value = objective(objFunction, errors(y, f));
                if (value < best) {
                    best = value;
                    bestAlpha = a / 100.0;
                    bestBeta = b / 100.0;
                }
            }
        }
        double[] f = CrostonTSFModel.smooth(y, y.length, method, bestAlpha, bestBeta, null);
        double[] e = errors(y, f);
        double mse = objective("MSE", e);
        CrostonTSFModel model = new CrostonTSFModel(name, method, bestAlpha, bestBeta, sizeVariance(y),
                Math.sqrt(mse));
        model.getOutputStats().getFitStatistics().put("SSE", objective("SSE", e));
        model.getOutputStats().getFitStatistics().put("MSE", mse);
        model.getOutputStats().getFitStatistics().put("MAE", objective("MAE", e));
        model.getOutputStats().getFitStatistics().put("N", (double) e.length);
        return model;
    }

    /** The one-step-ahead errors at the points that have a value and a forecast. */
    private static double[] errors(double[] y, double[] f) {
        double[] e = new double[y.length];
        int m = 0;
        for (int t = 0; t < y.length; t++) {
            if (!Double.isNaN(y[t]) && !Double.isNaN(f[t])) {
                e[m++] = y[t] - f[t];
            }
        }
        return Arrays.copyOf(e, m);
    }

    private static double objective(String objFunction, double[] e) {
        double sum = 0;
        for (double v : e) {
            sum += "MAE".equals(objFunction) ? Math.abs(v) : v * v;
        }
        if ("SSE".equals(objFunction)) {
            return sum;
        }
        if ("MSE".equals(objFunction) || "MAE".equals(objFunction)) {
            return e.length == 0 ? 0 : sum / e.length;
        }
        throw new IllegalArgumentException("unknown objective function " + objFunction);
    }

    /** The sample variance of the demand sizes; 0 with fewer than two demands. */
    private static double sizeVariance(double[] y) {
        double sum = 0;
        double sumSq = 0;
        int n = 0;
        for (double v : y) {
            if (!Double.isNaN(v) && v > 0) {
                sum += v;
                sumSq += v * v;
                n++;
            }
        }
        return n < 2 ? 0 : (sumSq - sum * sum / n) / (n - 1);
    }
}
