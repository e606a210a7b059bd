// Stands in for the analytic-components library (outside code): groups categories (tree leaves) of
// a continuous target by their means, and finds the ones whose mean is an outlier.
package com.qualara.ac.acmath.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.math3.distribution.TDistribution;

/**
 * Each category's mean is compared with the grand (count-weighted) mean by a t-test on the pooled
 * within-category variance, df = total count - categories; p-values are two-sided and
 * Bonferroni-adjusted by the number of categories. A significant category is HIGH or LOW, any other
 * MIDDLE; each group is listed by ascending mean. A category is unusual when its mean lies more than
 * 3 robust standard deviations (1.4826 * median absolute deviation of the means from their median,
 * or 1.253314 * mean absolute deviation when that is zero) from the median of the means.
 */
public class ACCategGrouping {

    private static final double UNUSUAL_STRENGTH = 3.0;

    private final double[] means;
    private final double df;
    private final double[] tValues;
    private final double[] pValues;
    private final double sigLevel;
    private final double medianOfMeans;
    private final double mad;
    private final double meanAD;

    public ACCategGrouping(double[] variances, double[] means, double[] counts, double sigLevel) {
        this.means = means;
        this.sigLevel = sigLevel;
        int k = means.length;
        double n = 0;
        double sum = 0;
        double within = 0;
        for (int i = 0; i < k; i++) {
            n += counts[i];
            sum += counts[i] * means[i];
            within += Math.max(counts[i] - 1, 0) * variances[i];
        }
        df = n - k;
        double grandMean = n > 0 ? sum / n : Double.NaN;
        double pooledVar = df > 0 ? within / df : Double.NaN;
        tValues = new double[k];
        pValues = new double[k];
        TDistribution t = df > 0 ? new TDistribution(null, df) : null;
        for (int i = 0; i < k; i++) {
            double se = Math.sqrt(pooledVar / counts[i]);
            tValues[i] = (means[i] - grandMean) / se;
            pValues[i] = t == null || Double.isNaN(tValues[i]) ? Double.NaN
                    : Math.min(1.0, 2 * (1 - t.cumulativeProbability(Math.abs(tValues[i]))) * k);
        }
        medianOfMeans = median(means.clone());
        double[] deviations = new double[k];
        double devSum = 0;
        for (int i = 0; i < k; i++) {
            deviations[i] = Math.abs(means[i] - medianOfMeans);
            devSum += deviations[i];
        }
        mad = median(deviations);
        meanAD = k > 0 ? devSum / k : Double.NaN;
    }

    /** Fills the lists with the category indices of each group, by ascending mean. */
    public void getCategGroups(ArrayList<Integer> high, ArrayList<Integer> low, ArrayList<Integer> middle) {
        for (int i : byMean()) {
            if (pValues[i] < sigLevel) {
                (tValues[i] > 0 ? high : low).add(i);
            } else {
                middle.add(i);
            }
        }
    }

    /** The t values of the HIGH and LOW groups, in the order of getCategGroups. */
    public void getTValues(ArrayList<Double> high, ArrayList<Double> low) {
        fill(tValues, high, low);
    }

    /** The adjusted p-values of the HIGH and LOW groups, in the order of getCategGroups. */
    public void getPValues(ArrayList<Double> high, ArrayList<Double> low) {
        fill(pValues, high, low);
    }

    /** Fills the lists with the categories whose mean is unusually high or low. */
    public void getUnusualCategs(ArrayList<Integer> high, ArrayList<Integer> low) {
        double scale = Math.abs(mad) <= 1.0e-12 ? 1.253314 * meanAD : 1.4826 * mad;
        for (int i : byMean()) {
            double strength = (means[i] - medianOfMeans) / scale;
            if (strength > UNUSUAL_STRENGTH) {
                high.add(i);
            } else if (strength < -UNUSUAL_STRENGTH) {
                low.add(i);
            }
        }
    }

    public double getDF() {
        return df;
    }

    public double getMedianOfMeans() {
        return medianOfMeans;
    }

    public double getMedianOfAbsoluteDeviation() {
        return mad;
    }

    public double getMeanAD() {
        return meanAD;
    }

    private void fill(double[] values, List<Double> high, List<Double> low) {
        for (int i : byMean()) {
            if (pValues[i] < sigLevel) {
                (tValues[i] > 0 ? high : low).add(values[i]);
            }
        }
    }

    private Integer[] byMean() {
        Integer[] order = new Integer[means.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return Double.compare(means[a], means[b]);
            }
        });
        return order;
    }

    private static double median(double[] values) {
        if (values.length == 0) {
            return Double.NaN;
        }
        Arrays.sort(values);
        int m = values.length / 2;
        return values.length % 2 == 1 ? values[m] : (values[m - 1] + values[m]) / 2;
    }
}
