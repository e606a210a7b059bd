// Stands in for the analytic-components library's intermittent-demand model (outside code).
// Croston's method smooths the sizes of the demands (points with a value above zero) and the
// intervals between them apart; the forecast per period is size / interval. SBA and SBJ scale it
// down by (1 - beta/2) and (1 - beta/(2 - beta)) against Croston's bias; LOG smooths the logs of
// the sizes and forecasts exp(level) / interval.
package com.qualara.ac.tsc.model.croston;

import java.util.Arrays;

import org.apache.commons.math3.distribution.NormalDistribution;

import com.qualara.ac.tsc.forecast.TSFModel;
import com.qualara.ac.tsc.model.CompStatus;
import com.qualara.ac.tsc.model.TSDataSeries;
import com.qualara.ac.tsc.model.TSDataSeriesArray;
import com.qualara.ac.tsc.model.TSSpan;

class CrostonTSFModel extends TSFModel {

    private static final long serialVersionUID = 1L;

    private final String method;
    private final double alpha;
    private final double beta;
    private final double sizeVariance;
    private final double rmse;
    private final OutputStats stats;

    CrostonTSFModel(String target, String method, double alpha, double beta, double sizeVariance, double rmse) {
        super(target);
        this.method = method;
        this.alpha = alpha;
        this.beta = beta;
        this.sizeVariance = sizeVariance;
        this.rmse = rmse;
        stats = new OutputStats(target, method);
        stats.getEstimates().put("alpha", new double[] { alpha });
        stats.getEstimates().put("beta", new double[] { beta });
        stats.getEstimates().put("sizeVariance", new double[] { sizeVariance });
        stats.getEstimates().put("rmse", new double[] { rmse });
    }

    @Override
    public OutputStats getOutputStats() {
        return stats;
    }

    /**
     * The forecasts made before each of the first n points of y (NaN before the first demand, 0
     * when y has no demand) and, at position n, the forecast after them; state holds the last
     * size level and interval.
     */
    static double[] smooth(double[] y, int n, String method, double alpha, double beta, double[] state) {
        double[] f = new double[n + 1];
        double level = Double.NaN;
        double interval = Double.NaN;
        int sinceLast = 0;
        for (int t = 0; t <= n; t++) {
            f[t] = Double.isNaN(level) ? Double.NaN : estimate(method, level, interval, beta);
            if (t == n) {
                break;
            }
            sinceLast++;
            double v = t < y.length ? y[t] : Double.NaN;
            if (!Double.isNaN(v) && v > 0) {
                double size = "LOG".equals(method) ? Math.log(v) : v;
                if (Double.isNaN(level)) {
                    level = size;
                    interval = sinceLast;
                } else {
                    level += alpha * (size - level);
                    interval += beta * (sinceLast - interval);
                }
                sinceLast = 0;
            }
        }
        if (Double.isNaN(level)) {
            Arrays.fill(f, 0.0);
        }
        if (state != null) {
            state[0] = level;
            state[1] = interval;
        }
        return f;
    }

    private static double estimate(String method, double level, double interval, double beta) {
        if ("LOG".equals(method)) {
            return Math.exp(level) / interval;
        }
        double f = level / interval;
        if ("SBA".equals(method)) {
            return f * (1 - beta / 2);
        }
        if ("SBJ".equals(method)) {
            return f * (1 - beta / (2 - beta));
        }
        return f;
    }

    @Override
    public void Forecast(TSDataSeries y, TSSpan buildSpan, TSSpan scoreSpan, boolean outFit, boolean outForecast,
            boolean outCI, boolean outResidual, TSDataSeries forecasts, TSDataSeriesArray intervals,
            TSDataSeries residuals, double ciLevel, CompStatus status) {
        double[] values = y.get();
        int n = scoreSpan.getEnd();
        int total = n + scoreSpan.getForecastLength();
        double[] state = new double[2];
        double[] f = smooth(values, n, method, alpha, beta, state);
        double[] point = nan(total);
        double[] res = nan(total);
        for (int t = Math.max(0, scoreSpan.getStart()); t < total; t++) {
            boolean fit = t < n;
            point[t] = fit ? f[t] : f[n];
            if (fit && t < values.length) {
                res[t] = values[t] - f[t];
            }
        }
        double[] shown = point.clone();
        for (int t = 0; t < total; t++) {
            if (t < n ? !outFit : !outForecast) {
                shown[t] = Double.NaN;
            }
        }
        forecasts.set(shown);
        residuals.set(outResidual ? res : nan(total));
        intervals.clear();
        if (outCI) {
            double z = new NormalDistribution().inverseCumulativeProbability(0.5 + ciLevel / 2);
            // the variance of a period's demand when a demand of mean size level and variance
            // sizeVariance comes with probability 1 / interval
            double p = Double.isNaN(state[1]) ? 0 : 1 / state[1];
            double size = Double.isNaN(state[0]) ? 0 : ("LOG".equals(method) ? Math.exp(state[0]) : state[0]);
            double sd = Math.sqrt(p * sizeVariance + p * (1 - p) * size * size);
            double[][] bounds = { nan(total), nan(total), nan(total), nan(total) };
            for (int t = 0; t < total; t++) {
                if (!Double.isNaN(point[t])) {
                    bounds[0][t] = point[t] - z * rmse;
                    bounds[1][t] = point[t] + z * rmse;
                    bounds[2][t] = Math.max(0, point[t] - z * sd);
                    bounds[3][t] = point[t] + z * sd;
                }
            }
            for (double[] b : bounds) {
                intervals.add(new TSDataSeries(b));
            }
        }
    }

    private static double[] nan(int n) {
        double[] a = new double[n];
        Arrays.fill(a, Double.NaN);
        return a;
    }
}
