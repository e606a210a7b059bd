// Stands in for the analytic-components library's univariate time-series statistics (outside code):
// the automatic anomaly detection of one series.
package com.qualara.ac.tse.exploration;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.qualara.ac.accode.ACException;
import com.qualara.ac.tse.i18n.Messages;
import com.qualara.ac.tse.output.AutoTSExplorationResult;

public class TSEUnivariateStatistics {

    /**
     * Finds the anomalies of the series y (NaN where a value is missing) and puts them into result.
     * <ul>
     * <li>Level shifts (levelShift): at each time index t, the mean of the levelShiftWindowSize values
     * from t on minus the mean of as many values before t, divided by its standard error from the two
     * windows' variances; a |z| of at least zScoreThreshold that is the largest within a window is a
     * shift to a new level at t. The shifts found are taken out of the series before the next steps.</li>
     * <li>Irregular component: each value minus the mean of the movingSize / 2 values on each side of
     * it (after the seasonal means of the seasonPeriod positions are taken out when seasonPeriod &gt; 1).</li>
     * <li>Additive outliers (additiveOutlier): the largest irregular z-score (irregular divided by the
     * standard deviation of the irregular component) of at least zScoreThreshold is an outlier; it
     * leaves the moving means and the standard deviation, and the search repeats.</li>
     * <li>Variance change (varianceChange): at each time index, the irregular component's variance over
     * the windowSize values up to it, the additive outliers left out.</li>
     * </ul>
     * Turning points (turningPoint, relativeChange, preDuration, postDuration) and sigLevel are not
     * computed by this replacement.
     */
    public void processAutoAnomaly(double[] y, int seasonPeriod, int movingSize, boolean additiveOutlier,
            boolean levelShift, int levelShiftWindowSize, double zScoreThreshold, boolean turningPoint,
            double relativeChange, int preDuration, int postDuration, boolean varianceChange, int windowSize,
            double sigLevel, AutoTSExplorationResult result) {
        int n = y.length;
        int valid = 0;
        for (double v : y) {
            valid += Double.isNaN(v) ? 0 : 1;
        }
        if (valid < 3) {
            throw new ACException(Messages.SERIES_SIZE_TOO_SMALL_E);
        }
        double[] x = y.clone();
        int w = levelShiftWindowSize;
        if (levelShift && w > 1) {
            double[] z = new double[n];
            for (int t = w; t + w <= n; t++) {
                double[] before = stats(y, t - w, t);
                double[] after = stats(y, t, t + w);
                double se = Math.sqrt(before[1] / before[2] + after[1] / after[2]);
                double d = after[0] - before[0];
                if (before[2] > 1 && after[2] > 1 && d != 0) {
                    z[t] = se > 0 ? d / se : Math.copySign(Double.POSITIVE_INFINITY, d);
                }
            }
            for (int t = w; t + w <= n; t++) {
                boolean largest = Math.abs(z[t]) >= zScoreThreshold;
                for (int u = Math.max(w, t - w + 1); largest && u < Math.min(n - w + 1, t + w); u++) {
                    largest = Math.abs(z[t]) > Math.abs(z[u]) || (Math.abs(z[t]) == Math.abs(z[u]) && t <= u);
                }
                if (largest) {
                    double before = stats(y, t - w, t)[0];
                    double after = stats(y, t, t + w)[0];
                    result.addTcdLevelShift(t, z[t], before, after);
                    for (int u = t; u < n; u++) {
                        x[u] -= after - before;
                    }
                }
            }
        }
        if (seasonPeriod > 1) {
            double overall = stats(x, 0, n)[0];
            for (int phase = 0; phase < seasonPeriod; phase++) {
                double sum = 0;
                int count = 0;
                for (int t = phase; t < n; t += seasonPeriod) {
                    if (!Double.isNaN(x[t])) {
                        sum += x[t];
                        count++;
                    }
                }
                for (int t = phase; t < n && count > 0; t += seasonPeriod) {
                    x[t] -= sum / count - overall;
                }
            }
        }
        int h = Math.max(1, movingSize / 2);
        boolean[] outlier = new boolean[n];
        TreeSet<Integer> found = new TreeSet<Integer>();
        double[] zScore = new double[n];
        while (additiveOutlier) {
            double[] rest = irregular(x, outlier, h, false);
            double sd = Math.sqrt(stats(rest, 0, n)[1]);
            int worst = -1;
            for (int t = 0; t < n; t++) {
                if (!Double.isNaN(rest[t]) && (worst < 0 || Math.abs(rest[t]) > Math.abs(rest[worst]))) {
                    worst = t;
                }
            }
            if (worst < 0 || !(sd > 0) || Math.abs(rest[worst]) / sd < zScoreThreshold) {
                break;
            }
            zScore[worst] = rest[worst] / sd;
            found.add(worst);
            outlier[worst] = true;
        }
        double[] withOutliers = irregular(x, outlier, h, true);
        int[] time = new int[found.size()];
        double[] z = new double[found.size()];
        double[] original = new double[found.size()];
        double[] irr = new double[found.size()];
        int i = 0;
        for (int t : found) {
            time[i] = t;
            z[i] = zScore[t];
            original[i] = y[t];
            irr[i++] = withOutliers[t];
        }
        result.setIrdOutliers(time, z, original, irr);
        if (varianceChange) {
            double[] rest = irregular(x, outlier, h, false);
            double[] variance = new double[n];
            for (int t = 0; t < n; t++) {
                double v = stats(rest, Math.max(0, t - windowSize + 1), t + 1)[1];
                variance[t] = Double.isNaN(v) ? 0 : v;
            }
            result.setIrdVariance(variance);
        }
    }

    /**
     * Each value minus the mean of the values within h on each side of it; values marked as outliers
     * or missing take no part in the means; an outlier's own irregular value is given when ofOutliers is
     * set, else NaN.
     */
    private static double[] irregular(double[] x, boolean[] outlier, int h, boolean ofOutliers) {
        double[] irregular = new double[x.length];
        for (int t = 0; t < x.length; t++) {
            List<Double> around = new ArrayList<Double>();
            for (int u = Math.max(0, t - h); u <= Math.min(x.length - 1, t + h); u++) {
                if (u != t && !outlier[u] && !Double.isNaN(x[u])) {
                    around.add(x[u]);
                }
            }
            double sum = 0;
            for (double v : around) {
                sum += v;
            }
            irregular[t] = around.isEmpty() || (outlier[t] && !ofOutliers) ? Double.NaN : x[t] - sum / around.size();
        }
        return irregular;
    }

    /** The mean, the variance (n - 1) and the count of the values of x[from, to) that are not NaN. */
    private static double[] stats(double[] x, int from, int to) {
        double sum = 0;
        double sumSq = 0;
        int n = 0;
        for (int t = from; t < to; t++) {
            if (!Double.isNaN(x[t])) {
                sum += x[t];
                sumSq += x[t] * x[t];
                n++;
            }
        }
        double mean = n == 0 ? Double.NaN : sum / n;
        double variance = n < 2 ? Double.NaN : Math.max(0, (sumSq - n * mean * mean) / (n - 1));
        return new double[] { mean, variance, n };
    }
}
